/*
 * Holds one patient-list node: either a list of patients or, for folder-like nodes, a list of
 * child lists, along with its title, item count, editability and node type. The response
 * constructor uses isListNode on the node type to decide which collection to fill. Legacy data
 * goes through convertLists and convertPatients, which build PLList and PLPatient objects without
 * touching this model's own collections. Lookups, sorting, change detection and removal all work
 * on the list that getPatients returns, so callers that modify that list change this model
 * directly.
 */
package com.brivitra.patientmanagement.patientlist.model;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.infrastructure.PhotoStatus;
import com.brivitra.haiku.android.infrastructure.PatientTooltipFormatter;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.patientmanagement.PatientManagementStrings;
import com.brivitra.patientmanagement.PatientMatchInfo;
import com.brivitra.patientmanagement.patientlist.command.GetPatientListData;
import com.brivitra.patientmanagement.patientlist.legacy.model.LegacyPatient;
import com.brivitra.patientmanagement.patientlist.legacy.model.PatientList;
import com.brivitra.patientmanagement.sort.PatientListDisplayMetadata;
import com.brivitra.patientmanagement.sort.PatientListFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PatientListModel implements Serializable {

    private String _listKey;
    private String _itemTitle;
    private int _totalNumberOfItems;
    private boolean _isReadOnly;
    private PLNodeType _nodeType;

    /**
     * Holds the status icon keys of the first patient only; updateStatusIconKeys refreshes it,
     * setPatients does not.
     */
    private HashSet<String> statusIconKeys = new HashSet<>();

    private final List<PLList> _lists;
    private final List<PLPatient> _patients;
    private PatientMatchInfo _matchInfo;

    public PatientListModel(String listKey) {
        this._lists = new ArrayList<PLList>();
        this._patients = new ArrayList<PLPatient>();
        this._listKey = listKey;
    }

    /**
     * Null means read-only. Otherwise the level is parsed as an integer and only values above 2
     * are editable, so "3" gives false and "2" gives true. A non-numeric level throws
     * NumberFormatException.
     */
    private boolean isReadOnlyAccessLevel(String accessLevel) {
        if (accessLevel == null) {
            return true;
        }

        return Integer.parseInt(accessLevel) > 2 ? false : true;
    }

    /**
     * Classifies a legacy list by its id, prefix and parent id, and falls back to PLNodeNone. The
     * top-level check runs first. For example, parent "EOH_TOP" with prefix "" and id "260" gives
     * PLNodeSystemListGrouper, parent "257" gives PLNodeUserList whatever the prefix, and any
     * other parent with prefix "PAC" gives PLNodeSystemList. The ids 257, 258 and 260 match those
     * that addFolderNodes assigns. parentId is always dereferenced, so it must be non-null.
     */
    private PLNodeType getLegacyListType(String listId, String prefix, String parentId) {
        PLNodeType type = PLNodeType.PLNodeNone;

        if (parentId.equals("EOH_TOP")) {
            if (prefix.equals("ERS") || (prefix.equals("") && listId.equals("260"))) {
                type = PLNodeType.PLNodeSystemListGrouper;
            } else if (listId.equals("257")) {
                type = PLNodeType.PLNodeUserListFolder;
            } else if (listId.equals("258")) {
                type = PLNodeType.PLNodeSharedListFolder;
            }
        } else if (parentId.equals("257")) {
            type = PLNodeType.PLNodeUserList;
        } else if (parentId.equals("258")) {
            type = PLNodeType.PLNodeSharedList;
        } else if (prefix.equals("ERS")) {
            type = PLNodeType.PLNodeSystemListFolder;
        } else if (prefix.equals("PAC")) {
            type = PLNodeType.PLNodeSystemList;
        }

        return type;
    }

    /**
     * Top-level items get parent "256". Every other item gets its prefix as its parent, not its
     * parent id, so prefix "PAC" with parent "X" yields "PAC".
     */
    private String resolveParentId(String parentId, String prefix) {
        if (parentId.equals("EOH_TOP")) {
            return "256";
        } else {
            return prefix;
        }
    }

    public void setNodeType(PLNodeType nodeType) {
        _nodeType = nodeType;
    }

    /**
     * Replaces the contents, and a null array leaves the list empty. Status icon keys are not
     * refreshed here, so call updateStatusIconKeys afterward when they are needed.
     */
    public void setPatients(PLPatient[] patients) {
        _patients.clear();

        if(patients != null) {
            _patients.addAll(Arrays.asList(patients));
        }
    }

    public void setReadOnly(boolean isReadOnly) {
        _isReadOnly = isReadOnly;
    }

    /**
     * Takes keys from the first patient alone, so keys that only other patients have are left out.
     * An empty list, or a first patient without flags, leaves the set empty.
     */
    public void updateStatusIconKeys() {
        statusIconKeys.clear();
        if (!_patients.isEmpty()) {
            if (_patients.get(0).getStatusIconFlags() != null) {
                statusIconKeys.addAll(_patients.get(0).getStatusIconFlags().keySet());
            }
        }
    }

    public void setItemTitle(String itemTitle) {
        this._itemTitle = itemTitle;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this._totalNumberOfItems = totalNumberOfItems;
    }


    /**
     * Sort the patients specified using the specified sort method.
     */
    public void sortPatients(PatientListFilter sortMethod, DateFormatter dateFormatter, PatientListDisplayMetadata displayMetadata){
        if(sortMethod == null){
            throw new IllegalArgumentException("The sort method cannot be null.");
        }

        //   Always sort by name first, then by the selected sort method
        if(sortMethod != PatientListFilter.ByName) {
            // Collections.sort is stable, so this name pass leaves items that tie in the later
            // pass in name order.
            Collections.sort(getPatients(), PatientListFilter.ByName.instantiateComparator(dateFormatter, displayMetadata));
        }
        // Reverse the sort for grouping location first and then sort the secondary grouping
        if (sortMethod == PatientListFilter.ByLocation && displayMetadata.ascending) {
            displayMetadata.ascending = false;
            Collections.sort(getPatients(), sortMethod.instantiateComparator(dateFormatter, displayMetadata));
            displayMetadata.ascending = true;
        }
        // Final pass in the caller's direction; for ByName this is the only pass.
        Collections.sort(getPatients(), sortMethod.instantiateComparator(dateFormatter, displayMetadata));
    }

    /**
     * Appends to the receiver and never clears it. It adds the user and shared list folders with
     * ids 257 and 258, then the system grouper 260 unless shouldHideSystemList is true. Each node
     * has an empty parent id and a name taken from the context's strings.
     */
    public void addFolderNodes(Context context, ArrayList<PLList> receiver, boolean shouldHideSystemList) {
        PLList userListFolder = new PLList();
        userListFolder.setListID("257");
        userListFolder.setListName(context.getString(PatientManagementStrings.user_lists_folder));
        userListFolder.setParentID("");
        userListFolder.setLegacyListType(PLNodeType.PLNodeUserListFolder);
        receiver.add(userListFolder);

        PLList sharedListFolder = new PLList();
        sharedListFolder.setListID("258");
        sharedListFolder.setListName(context.getString(PatientManagementStrings.shared_lists_folder));
        sharedListFolder.setParentID("");
        sharedListFolder.setLegacyListType(PLNodeType.PLNodeSharedListFolder);
        receiver.add(sharedListFolder);

        if (!shouldHideSystemList) {
            PLList systemListGrouper = new PLList();
            systemListGrouper.setListID("260");
            systemListGrouper.setListName(context.getString(PatientManagementStrings.system_lists_folder));
            systemListGrouper.setParentID("");
            systemListGrouper.setLegacyListType(PLNodeType.PLNodeSystemListGrouper);
            receiver.add(systemListGrouper);
        }
    }

    /**
     * Retrieve the patient with the specified ID and an empty DAT, or null if none is found.
     *
     * @param id The id of the patient to retrieve.
     */
    public PLPatient getPatientById(String id) {
        // Passes an empty DAT, so a patient whose DAT is anything other than "" is not found.
        return getPatientByIdAndDat(id, "");
    }

    /**
     * Retrieve the patient by the specified ID and DAT or null if the patient cannot be found.
     *
     * @param id The id of the patient to retrieve.
     */
    public PLPatient getPatientByIdAndDat(String id, String dat) {
        // A linear scan that returns the first match. Both fields are compared with equals, so
        // every patient in the list needs a non-null ID and DAT.
        for (PLPatient patient : getPatients()) {
            if (patient.getID().equals(id) && patient.getDAT().equals(dat)) {
                return patient;
            }
        }
        return null;
    }
    public List<PLList> getLists() {
        return _lists;
    }

    public String getListKey() {
        return _listKey;
    }

    /**
     * Builds new PLList objects without adding them to this model, then sorts them by PLList's
     * natural ordering; the lists field is left unchanged.
     */
    public ArrayList<PLList> convertLists(ArrayList<PatientList> lists) {
        final ArrayList<PLList> converted = new ArrayList<PLList>(lists.size());

        for (PatientList item : lists) {
            PLList list = new PLList();
            list.setListID(item.getId());
            list.setListName(item.getName());
            list.setParentID(resolveParentId(item.getParentId(), item.getPrefix()));
            list.setLegacyListType(getLegacyListType(item.getId(), item.getPrefix(), item.getParentId()));
            list.setLegacyIsReadOnly(isReadOnlyAccessLevel(item.getAccLevel()));
            converted.add(list);
        }

        Collections.sort(converted);
        return converted;
    }

    /**
     * Builds one PLPatient per legacy patient, in input order, without adding them to this model.
     * Restricted patients get the formatter's restricted name as both name and tooltip title.
     * Other patients get their own name and a tooltip title of name and demographics joined by " -
     * ".
     */
    public ArrayList<PLPatient> convertPatients(ArrayList<LegacyPatient> patients, Context context, DateFormatter dateFormatter) {
        final PatientBannerFormatter patientBannerFormatter = new PatientBannerFormatter(context);
        final ArrayList<PLPatient> converted = new ArrayList<PLPatient>(patients.size());

        for (LegacyPatient patient : patients) {
            final PLPatient item = new PLPatient();
            item.setID(patient.getID());
            item.setDAT(patient.getDAT());
            if (patient.isRestricted()) {
                item.setName(patientBannerFormatter.getRestrictedPatientName().toString());
            } else {
                item.setName(patient.getName());
            }
            item.setDOB(patient.getDateOfBirth());
            item.setFromSystemList(patient.isFromPAC());
            item.setAttendingProviderTitle(patient.getAttendingPhysician());
            item.setDemographics(patientBannerFormatter.formatDemographics(patient, true, true).toString());
            // Room/bed and service unit are joined when both are non-empty, so "12A" and "ICU"
            // give "12A - ICU". When only one is present it is used alone, and when neither is
            // present the location is empty.
            String location = !TextUtils.isEmpty(patient.getRoomBed()) ?
                    !TextUtils.isEmpty(patient.getServiceUnit()) ?
                            String.format("%s - %s", patient.getRoomBed(), patient.getServiceUnit()) :
                            patient.getRoomBed() :
                    !TextUtils.isEmpty(patient.getServiceUnit()) ?
                            patient.getServiceUnit() :
                            "";
            item.setLocation(location);

            if (patient.isOnLOA()) {
                item.setIsOnLeaveOfAbsence(true);
                item.setLeaveOfAbsenceMessage(patient.getLoaString());
            } else {
                item.setIsOnLeaveOfAbsence(false);
                // Patients who are not on leave get an empty message, not null.
                item.setLeaveOfAbsenceMessage("");
            }

            if (patient.getPhotoStatus() == PhotoStatus.HasPhoto) {
                item.setHasPhoto(true);
            } else {
                item.setHasPhoto(false);
            }
            if (patient.isRestricted()) {
                item.setTooltipTitle(patientBannerFormatter.getRestrictedPatientName().toString());
            } else {
                item.setTooltipTitle(String.format("%s - %s", item.getName(), item.getDemographics()));
            }

            // A new builder for each patient keeps one patient's details out of the next patient's
            // tooltip.
            final TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
            PatientTooltipFormatter.appendDetails(tooltipBuilder, context, patient, dateFormatter);
            item.setTooltipDetails(tooltipBuilder.toString());
            converted.add(item);
        }

        return converted;
    }

    public PatientMatchInfo getMatchInfo() {
        return _matchInfo;
    }

    public PLNodeType getNodeType() {
        return _nodeType;
    }

    /**
     * Retrieve the non-system patient by the specified id.
     * A system patient is a patient that was loaded from a system list.
     *
     * @param id The id of the non-system patient to retrieve.
     */
    public PLPatient getNonSystemPatient(String id) {
        // Returns the first patient with a matching ID that did not come from a system list, or
        // null when there is none or the list is empty.
        if (_patients.isEmpty()) {
            return null;
        }
        PLPatient result = null;
        for (PLPatient patient : _patients) {
            if (patient.getID().equals(id) && !patient.getFromSystemList()) {
                result = patient;
                break;
            }
        }
        return result;
    }

    /**
     * Retrieves the index of the non-system patient by the specified id.
     * A system patient is a patient that was loaded from a system list.
     *
     * @param id The id of the non-system patient to retrieve.
     * @return The index of the non-system patient with the specified id OR -1 if the patient could not be found.
     */
    public int indexOfNonSystemPatient(String id) {
        // indexOf finds the first element equal to the matched patient. PLPatient does not
        // override equals, so this is the index of that same object.
        for (PLPatient patient : _patients) {
            if (patient.getID().equals(id) && !patient.getFromSystemList()) {
                return _patients.indexOf(patient);
            }
        }
        return -1;
    }

    /**
     * Returns the ID of the PLPatient at currentSelectedPatientIndex
     *
     * @return ID of the PLPatient object at the specified index.
     */
    public String getPatientIdAt(int currentSelectedPatientIndex) {
        // Throws IndexOutOfBoundsException when the index is outside the current patient list.
        return this._patients.get(currentSelectedPatientIndex).getID();
    }

    public List<PLPatient> getPatients() {
        return _patients;
    }

    /**
     * Checks if a patient with the specified ID exists within the list
     *
     * @param id The id of the patient to find
     * @return The index of the patient with the specified id OR -1 if the patient could not be found.
     */
    public int indexOfPatient(String id) {
        // Unlike indexOfNonSystemPatient, this also matches patients from system lists.
        for (PLPatient patient : _patients) {
            if (patient.getID().equals(id)) {
                return _patients.indexOf(patient);
            }
        }
        return -1;
    }
    public HashSet<String> getStatusIconKeys() {
        return statusIconKeys;
    }

    public String getItemTitle() {
        return _itemTitle;
    }

    public int getTotalNumberOfItems() {
        return _totalNumberOfItems;
    }

    /**
     * Determines if the specified patient list model differs from this one.
     * Returns true if the total number of items differs, if the specified model is missing any patient of this model,
     * or if the status icon flags of any patient of this model have changed.
     * The order of the patients is not compared.
     *
     * @param other The other patient list to compare with.
     * @return true if the specified patient list model differs from this patient list model.
     */
    public boolean isDifferentFrom(PatientListModel other) {
        // Compares item counts first, then looks up each of this model's patients in other by ID
        // and DAT. Only keys in this patient's own flags are checked, and TextUtils.equals treats
        // two nulls as equal. A key that only the other patient has is therefore not a difference,
        // and patients that exist only in other are caught only through the item count. Every
        // patient of this model must have non-null status icon flags.
        if (getTotalNumberOfItems() != other.getTotalNumberOfItems()) {
            return true;
        }
        for (PLPatient patient : _patients) {
            PLPatient otherPatient = other.getPatientByIdAndDat(patient.getID(), patient.getDAT());
            // If null, then could not find patient, different
            if (otherPatient == null) {
                return true;
            }
            Map<String, String> statusFlags = patient.getStatusIconFlags();

            for (String key : statusFlags.keySet()) {
                String currVal = statusFlags.get(key);
                String otherVal = otherPatient.getStatusIconFlags().get(key);
                if( !TextUtils.equals(currVal, otherVal)){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isListNode() {
        // Only user, shared, system and brain lists count. Folders, groupers, templates,
        // PLNodeNone and a null node type do not.
        return (_nodeType == PLNodeType.PLNodeUserList) ||
                (_nodeType == PLNodeType.PLNodeSharedList) ||
                (_nodeType == PLNodeType.PLNodeSystemList) ||
                (_nodeType == PLNodeType.PLNodeBrainList);
    }

    public boolean isEditable() {
        return !_isReadOnly;
    }

    public void removePatient(String patientId) {
        // When no non-system patient matches, null is passed to remove, which changes nothing
        // unless the list holds a null entry.
        _patients.remove(getNonSystemPatient(patientId));
    }

    /**
     * Replaces the contents, and null leaves the child list empty.
     */
    public void setLists(PLList[] lists) {
        _lists.clear();
        if(lists != null) {
            _lists.addAll(Arrays.asList(lists));
        }
    }

    public void setListKey(String listKey) {
        // No-op: the list key is only set by the constructors.
    }

    public void setMatchInfo(PatientMatchInfo matchInfo) {
        _matchInfo = matchInfo;
    }

    /**
     * The node type from the response decides which collection is filled, so it is set before
     * isListNode runs. List nodes take patients, match info and the item count, then refresh the
     * status icon keys. Other nodes take child lists, which the response must supply as non-null
     * because the array goes straight to Arrays.asList.
     */
    public PatientListModel(GetPatientListData.Response result, String listKey) {
        this._lists = new ArrayList<PLList>();
        this._patients = new ArrayList<PLPatient>();

        this._listKey = listKey;
        this._itemTitle = result.getItemTitle();
        this._isReadOnly = result.getIsReadOnly();

        result.getParentID();
        this._nodeType = result.getNodeType();
        if (isListNode()) {
            this._matchInfo = result.getMatchInfo();
            this._totalNumberOfItems = result.getTotalNumberOfItems();

            if (result.getPatients() != null)
            {
                this._patients.addAll(Arrays.asList(result.getPatients()));
            }
            updateStatusIconKeys();
        } else {
            this._lists.addAll(Arrays.asList(result.getLists()));
        }
    }
    }
