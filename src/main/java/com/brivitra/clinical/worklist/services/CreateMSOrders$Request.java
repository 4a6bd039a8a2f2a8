/*
 * Gathers the inputs of a TLCreateMSOrdersRequest: the order to create, the worklist State, a
 * string-keyed map of WorkListCollection entries, source and type CategoryLists, a string-keyed
 * map of per-entry source lists, and two flags. Everything is plain get/set storage, and the maps
 * and lists are returned as the same objects that were set.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.Order;
import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.WorkListCollection;
import com.brivitra.model.CategoryList;

import data.binding.core.api.TransportName;

import java.util.HashMap;

@TransportName(transportName = "TLCreateMSOrdersRequest")
public class CreateMSOrders$Request {
    /**
     * blockPopup and useProcSpecSource are primitives, so they read false when never set.
     */
    private boolean _blockPopup;
    private HashMap<String, WorkListCollection> _collections;
    private Order _MSOrder;
    /**
     * Keyed by string, like collections. CreateMSOrders$Response returns a map of the same type
     * under the same name, alongside a separate per-entry type map.
     */
    private HashMap<String, CategoryList> _procSrcLists;
    private CategoryList _sourceList;
    private State _state;
    private CategoryList _typeList;
    private boolean _useProcSpecSource;

    public boolean getBlockPopup() {
        return this._blockPopup;
    }

    public HashMap<String, WorkListCollection> getCollections() {
        return this._collections;
    }

    public Order getMSOrder() {
        return this._MSOrder;
    }

    public HashMap<String, CategoryList> getProcSrcLists() {
        return this._procSrcLists;
    }

    public CategoryList getSourceList() {
        return this._sourceList;
    }

    public State getState() {
        return this._state;
    }

    public CategoryList getTypeList() {
        return this._typeList;
    }

    public boolean getUseProcSpecSource() {
        return this._useProcSpecSource;
    }

    public void setBlockPopup(boolean blockPopup) {
        this._blockPopup = blockPopup;
    }

    public void setCollections(HashMap<String, WorkListCollection> collections) {
        this._collections = collections;
    }

    public void setMSOrder(Order msOrder) {
        this._MSOrder = msOrder;
    }

    public void setProcSrcLists(HashMap<String, CategoryList> procSrcLists) {
        this._procSrcLists = procSrcLists;
    }

    public void setSourceList(CategoryList sourceList) {
        this._sourceList = sourceList;
    }

    public void setState(State state) {
        this._state = state;
    }

    public void setTypeList(CategoryList typeList) {
        this._typeList = typeList;
    }

    public void setUseProcSpecSource(boolean useProcSpecSource) {
        this._useProcSpecSource = useProcSpecSource;
    }
}
