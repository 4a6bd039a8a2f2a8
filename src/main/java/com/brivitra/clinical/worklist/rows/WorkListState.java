/*
 * Holds all the settings and data the worklist screen needs as one Serializable bean, so the whole
 * state can be saved and restored as a single object. Callers fill it through setters and read it
 * back through getters. No method works out one field from another, so callers must keep fields
 * that describe the same data consistent. Only addSpecimen does more than assign a value: it
 * creates the specimen map the first time it is used. Lists and maps are kept by reference, so
 * changes a caller makes after setting them show up here too.
 */
package com.brivitra.clinical.worklist.rows;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.worklist.Order;
import com.brivitra.clinical.model.worklist.OrderCollectionData;
import com.brivitra.clinical.model.worklist.PatientScanRequirement;
import com.brivitra.clinical.model.worklist.WorkListCollection;
import com.brivitra.clinical.model.worklist.WorkListSpecimen;
import com.brivitra.model.CategoryList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializable model holding the worklist's data.
 */

public class WorkListState implements Serializable{
    /**
     * Every object field starts null and every boolean starts false until its setter runs. Nothing
     * here fills in defaults, so code that reads this state must allow for null.
     */
    private OrderCollectionData orderCollection;
    /**
     * Java serialization writes every non-transient field, and none here is transient. Every
     * object stored in these fields must therefore be serializable for the state to be written
     * out.
     */
    private ArrayList<DataRequirement> requirements;
    private boolean includeAll;
    private String specimenName;
    private boolean selectAll;
    private String searchText;
    private boolean multipleSelect;
    private boolean showCounts;
    private boolean showBlank;
    private String headerTitle;
    /**
     * Created lazily by addSpecimen, so this stays null until the first specimen is added rather
     * than starting as an empty map.
     */
    private HashMap<String, WorkListSpecimen> specimens;
    private CategoryList typeCategories;
    private CategoryList sourceCategories;
    private CategoryList printerCategories;
    private CategoryList collectionCategories;
    private CategoryList dateCategories;
    private Order order;
    private boolean expanded;
    private boolean collectionEnabled;
    private boolean barcodeEnabled;
    private PatientScanRequirement scanRequirement;
    private boolean labelRequired;
    private boolean autoPrint;
    /**
     * Holds the list setSelectedIds was given, not a copy, so later edits the caller makes to that
     * list change this state too.
     */
    private ArrayList<String> selectedIds;
    private String subtitle;
    private String barcode;
    private String collectionId;
    private CategoryList moreCategories;
    /**
     * collections and collectionsByType are set separately and never derived from each other here,
     * so a caller that changes one must set the other to match.
     */
    private HashMap<String, WorkListCollection> collections;
    private HashMap<String, ArrayList<WorkListCollection>> collectionsByType;
    /**
     * Like the two collection maps, these category maps are stored by reference, exactly as they
     * were passed to their setters.
     */
    private HashMap<String, CategoryList> typeCategoryMap;
    private HashMap<String, CategoryList> sourceCategoryMap;

    private String printerName;
    private String searchKey;

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isMultipleSelect() {
        return multipleSelect;
    }

    public boolean isShowCounts() {
        return showCounts;
    }

    public boolean isShowBlank() {
        return showBlank;
    }

    public boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    public boolean isBarcodeEnabled() {
        return barcodeEnabled;
    }

    public PatientScanRequirement getScanRequirement() {
        return scanRequirement;
    }

    public boolean isLabelRequired() {
        return labelRequired;
    }

    public boolean isAutoPrint() {
        return autoPrint;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public void setTypeCategories(CategoryList typeCategories) {
        this.typeCategories = typeCategories;
    }

    public void setSourceCategories(CategoryList sourceCategories) {
        this.sourceCategories = sourceCategories;
    }

    public void setLegacyFlag(boolean legacyFlag) {
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOrderCollection(OrderCollectionData orderCollection) {
        this.orderCollection = orderCollection;
    }

    public void setRequirements(ArrayList<DataRequirement> requirements) {
        this.requirements = requirements;
    }

    public void setCollections(HashMap<String, WorkListCollection> collections) {
        this.collections = collections;
    }

    /**
     * Stores the given map itself. Nothing here checks that its lists hold the same
     * WorkListCollection objects as the collections map.
     */
    public void setCollectionsByType(HashMap<String, ArrayList<WorkListCollection>> collectionsByType) {
        this.collectionsByType = collectionsByType;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setMultipleSelect(boolean multipleSelect) {
        this.multipleSelect = multipleSelect;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setReserved(boolean reserved) {

    }

    public void setShowCounts(boolean showCounts) {
        this.showCounts = showCounts;
    }

    public void setShowBlank(boolean showBlank) {
        this.showBlank = showBlank;
    }

    /**
     * Example: on a fresh state, adding key A with specimen S1 creates the map and stores A mapped
     * to S1. Adding A again with S2 replaces S1, because a HashMap keeps one value per key.
     */
    public void addSpecimen(String key, WorkListSpecimen specimen) {
        // This check is needed because no constructor or field initializer creates the map.
        // Without it, the first put would throw a NullPointerException.
        if(specimens==null) {
            specimens = new HashMap<>();
        }
        // A null key is also accepted, since HashMap allows one null key.
        specimens.put(key, specimen);
    }

    public void setCollectionEnabled(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public CategoryList getTypeCategories() {
        return typeCategories;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public CategoryList getSourceCategories() {
        return sourceCategories;
    }

    public void setMoreCategories(CategoryList moreCategories) {
        this.moreCategories = moreCategories;
    }

    public OrderCollectionData getOrderCollection() {
        return orderCollection;
    }

    public void setBarcodeEnabled(boolean barcodeEnabled) {
        this.barcodeEnabled = barcodeEnabled;
    }

    public ArrayList<DataRequirement> getRequirements() {
        return requirements;
    }

    public void setSpecimenName(String specimenName) {
        this.specimenName = specimenName;
    }

    /**
     * Returns the map stored by setCollections itself, so changes made through it alter this
     * state.
     */
    public HashMap<String, WorkListCollection> getCollections() {
        return collections;
    }

    public void setScanRequirement(PatientScanRequirement scanRequirement) {
        this.scanRequirement = scanRequirement;
    }

    public HashMap<String, ArrayList<WorkListCollection>> getCollectionsByType() {
        return collectionsByType;
    }

    public void setTypeCategoryMap(HashMap<String, CategoryList> typeCategoryMap) {
        this.typeCategoryMap = typeCategoryMap;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSourceCategoryMap(HashMap<String, CategoryList> sourceCategoryMap) {
        this.sourceCategoryMap = sourceCategoryMap;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setObsoleteFlag(boolean obsoleteFlag) {
    }

    public Order getOrder() {
        return order;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public CategoryList getMoreCategories() {
        return moreCategories;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public String getSpecimenName() {
        return specimenName;
    }

    public void setPrinterCategories(CategoryList printerCategories) {
        this.printerCategories = printerCategories;
    }

    public HashMap<String, CategoryList> getTypeCategoryMap() {
        return typeCategoryMap;
    }

    public void setCollectionCategories(CategoryList collectionCategories) {
        this.collectionCategories = collectionCategories;
    }

    public HashMap<String, CategoryList> getSourceCategoryMap() {
        return sourceCategoryMap;
    }

    public void setDateCategories(CategoryList dateCategories) {
        this.dateCategories = dateCategories;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setLabelRequired(boolean labelRequired) {
        this.labelRequired = labelRequired;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Returns the stored list, or null when setSelectedIds has not been called.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    public CategoryList getPrinterCategories() {
        return printerCategories;
    }

    public CategoryList getCollectionCategories() {
        return collectionCategories;
    }

    public CategoryList getDateCategories() {
        return dateCategories;
    }

    /**
     * Returns null, not an empty map, until addSpecimen has run at least once.
     */
    public HashMap<String, WorkListSpecimen> getSpecimens() {
        return specimens;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    /**
     * The collection session the server opened for this screen (its ID and node), the type a new
     * specimen starts with, whether the source comes from the order's procedure and whether saving
     * needs the user to sign again; the collection screen sets and reads them.
     */
    private String sessionID;
    private String sessionNode;
    private String defaultSpecimenTypeID;
    private boolean useProcSpecSource;
    private boolean needAuthentication;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionNode() {
        return sessionNode;
    }

    public void setSessionNode(String sessionNode) {
        this.sessionNode = sessionNode;
    }

    public String getDefaultSpecimenTypeID() {
        return defaultSpecimenTypeID;
    }

    public void setDefaultSpecimenTypeID(String defaultSpecimenTypeID) {
        this.defaultSpecimenTypeID = defaultSpecimenTypeID;
    }

    public boolean isUseProcSpecSource() {
        return useProcSpecSource;
    }

    public void setUseProcSpecSource(boolean useProcSpecSource) {
        this.useProcSpecSource = useProcSpecSource;
    }

    public boolean needsAuthentication() {
        return needAuthentication;
    }

    public void setNeedAuthentication(boolean needAuthentication) {
        this.needAuthentication = needAuthentication;
    }
}
