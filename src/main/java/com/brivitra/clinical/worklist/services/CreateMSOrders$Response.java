/*
 * Carries the reply to TLCreateMSOrdersRequest: a session ID and session node, collection data for
 * the order, a list of DataRequirement fields with a flag for whether any field shows, and source
 * and type category lists, both as single lists and as string-keyed maps. sourceList and
 * procSrcLists have the same types and names as fields of CreateMSOrders$Request.
 * ClearMSOrders$Request also takes a session ID string.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.worklist.OrderCollectionData;
import com.brivitra.model.CategoryList;

import data.binding.core.api.TransportName;

import java.util.ArrayList;
import java.util.HashMap;

@TransportName(transportName = "TLCreateMSOrdersResponse")
public class CreateMSOrders$Response {
    /**
     * This is an independent primitive flag that is false until set. Nothing here derives it from
     * collectFields, so the two can disagree if they are set separately.
     */
    private boolean _anyFieldsShowing;
    private OrderCollectionData _collectData;
    private ArrayList<DataRequirement> _collectFields;
    /**
     * Per-entry source and type lists are kept in separate maps. Either map may be null, and the
     * getters return the stored maps themselves.
     */
    private HashMap<String, CategoryList> _procSrcLists;
    private HashMap<String, CategoryList> _procTypeLists;
    private String _sessionID;
    private String _sessionNode;
    private CategoryList _sourceList;
    private CategoryList _typeList;

    public boolean getAnyFieldsShowing() {
        return this._anyFieldsShowing;
    }

    public OrderCollectionData getCollectData() {
        return this._collectData;
    }

    public ArrayList<DataRequirement> getCollectFields() {
        return this._collectFields;
    }

    public HashMap<String, CategoryList> getProcSrcLists() {
        return this._procSrcLists;
    }

    public HashMap<String, CategoryList> getProcTypeLists() {
        return this._procTypeLists;
    }

    public String getSessionID() {
        return this._sessionID;
    }

    public String getSessionNode() {
        return this._sessionNode;
    }

    public CategoryList getSourceList() {
        return this._sourceList;
    }

    public CategoryList getTypeList() {
        return this._typeList;
    }

    public void setAnyFieldsShowing(boolean anyFieldsShowing) {
        this._anyFieldsShowing = anyFieldsShowing;
    }

    public void setCollectData(OrderCollectionData collectData) {
        this._collectData = collectData;
    }

    public void setCollectFields(ArrayList<DataRequirement> collectFields) {
        this._collectFields = collectFields;
    }

    public void setProcSrcLists(HashMap<String, CategoryList> procSrcLists) {
        this._procSrcLists = procSrcLists;
    }

    public void setProcTypeLists(HashMap<String, CategoryList> procTypeLists) {
        this._procTypeLists = procTypeLists;
    }

    public void setSessionID(String sessionID) {
        this._sessionID = sessionID;
    }

    public void setSessionNode(String sessionNode) {
        this._sessionNode = sessionNode;
    }

    public void setSourceList(CategoryList sourceList) {
        this._sourceList = sourceList;
    }

    public void setTypeList(CategoryList typeList) {
        this._typeList = typeList;
    }
}
