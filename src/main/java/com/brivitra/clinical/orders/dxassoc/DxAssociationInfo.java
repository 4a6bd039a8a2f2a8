/*
 * The diagnosis association screen's cache: the encounter diagnoses in list order, the orders they
 * can be associated with, which diagnoses are associated (with at least one order) and which
 * diagnosis is selected. A swap moves a diagnosis between associated and unassociated and selects
 * it. Kept across recreation as a Parcelable.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.model.clinical.diagnosis.AssociableDiagnosisItem;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Each diagnosis that goes through addDiagnosis or insertDiagnosis puts its unique id into exactly
 * one of associatedIds and unassociatedIds. removeDiagnosis takes the id out of both sets, and
 * swapAssociation moves it from one set to the other.
 */
public class DxAssociationInfo<T extends AssociableDiagnosisItem> implements DxAssociationData, Parcelable {

    private final ArrayList<EncounterDiagnosis> diagnoses;
    private final ArrayList<T> orders;
    private final LinkedHashSet<String> associatedIds = new LinkedHashSet<>();
    private final LinkedHashSet<String> unassociatedIds = new LinkedHashSet<>();
    /**
     * This is an index into diagnoses, or -1 when nothing is selected. insertDiagnosis and
     * removeDiagnosis shift it so that it keeps pointing at the same diagnosis.
     */
    private int selectedPosition = -1;

    public DxAssociationInfo(List<EncounterDiagnosis> diagnoses, List<T> orders) {
        this.diagnoses = new ArrayList<>();
        // Orders must be copied before the loop below, because track reads them to sort each
        // diagnosis. The loop goes through addDiagnosis, so equal diagnoses are listed only once.
        this.orders = new ArrayList<>(orders);
        for (EncounterDiagnosis diagnosis : diagnoses) {
            addDiagnosis(diagnosis);
        }
    }

    /**
     * Both getters return the field itself. A diagnosis added or removed through the returned list
     * skips the id sets and the selection shift.
     */
    public List<EncounterDiagnosis> getEncounterDiagnoses() {
        return diagnoses;
    }

    public List<EncounterDiagnosis> getDiagnoses() {
        return diagnoses;
    }

    public List<T> getOrders() {
        return orders;
    }

    /**
     * This returns the set itself, not a copy, so a caller's changes alter the cache.
     */
    public Set<String> getAssociatedIds() {
        return associatedIds;
    }

    public Set<String> getUnassociatedIds() {
        return unassociatedIds;
    }

    /**
     * This is a linear scan that returns the first order whose ID equals id. Orders with a null ID
     * never match, and a null id finds nothing.
     */
    public T findOrder(String id) {
        for (T order : orders) {
            if (order.getID() != null && order.getID().equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** Appends a diagnosis not yet in the list; it is associated when an order already has it. */
    public void addDiagnosis(EncounterDiagnosis diagnosis) {
        if (!diagnoses.contains(diagnosis)) {
            diagnoses.add(diagnosis);
            track(diagnosis);
        }
    }

    /** Puts a diagnosis not yet in the list at its top. */
    public void insertDiagnosis(EncounterDiagnosis diagnosis) {
        if (!diagnoses.contains(diagnosis)) {
            diagnoses.add(0, diagnosis);
            track(diagnosis);
            // A selection follows its diagnosis down one row. For example, selected 2 becomes 3
            // after an insert at the top, and -1 stays -1.
            if (selectedPosition >= 0) {
                selectedPosition++;
            }
        }
    }

    public void removeDiagnosis(EncounterDiagnosis diagnosis) {
        int index = diagnoses.indexOf(diagnosis);
        if (index < 0) {
            return;
        }
        diagnoses.remove(index);
        associatedIds.remove(diagnosis.getUniqueID());
        unassociatedIds.remove(diagnosis.getUniqueID());
        // For example, with four diagnoses and position 3 selected, removing index 1 leaves the
        // selection at 2. Removing the selected row itself clears the selection.
        if (selectedPosition == index) {
            selectedPosition = -1;
        } else if (selectedPosition > index) {
            selectedPosition--;
        }
    }

    /**
     * Moves the diagnosis to the other set and selects it; returns the previously selected position
     * and the diagnosis's position.
     */
    public int[] swapAssociation(String uniqueId) {
        // The loop does not stop at the first match, so with repeated ids the last one wins. An
        // unknown id leaves -1, which the swap below then stores as the selection.
        int index = -1;
        for (int i = 0; i < diagnoses.size(); i++) {
            if (diagnoses.get(i).getUniqueID().equals(uniqueId)) {
                index = i;
            }
        }
        // An id that is in neither set stays in neither, but it is still selected.
        if (associatedIds.remove(uniqueId)) {
            unassociatedIds.add(uniqueId);
        } else if (unassociatedIds.remove(uniqueId)) {
            associatedIds.add(uniqueId);
        }
        int previous = selectedPosition;
        selectedPosition = index;
        return new int[]{previous, index};
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void clearSelection() {
        selectedPosition = -1;
    }

    private void track(EncounterDiagnosis diagnosis) {
        boolean associated = false;
        for (T order : orders) {
            // The |= runs isDxAssociated on every order with no short-circuit. With no orders,
            // every diagnosis ends up unassociated.
            associated |= order.isDxAssociated(diagnosis);
        }
        (associated ? associatedIds : unassociatedIds).add(diagnosis.getUniqueID());
    }

    /**
     * Fields are read in the same order writeToParcel writes them: diagnoses, orders, associated
     * ids, unassociated ids, then the selection.
     */
    @SuppressWarnings("unchecked")
    protected DxAssociationInfo(Parcel in) {
        diagnoses = (ArrayList<EncounterDiagnosis>) in.readSerializable();
        orders = (ArrayList<T>) in.readSerializable();
        associatedIds.addAll((ArrayList<String>) in.readSerializable());
        unassociatedIds.addAll((ArrayList<String>) in.readSerializable());
        selectedPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(diagnoses);
        dest.writeSerializable((Serializable) orders);
        // The sets are written as ArrayLists built in the LinkedHashSet's iteration order. That
        // order comes back when the constructor adds them with addAll.
        dest.writeSerializable(new ArrayList<>(associatedIds));
        dest.writeSerializable(new ArrayList<>(unassociatedIds));
        dest.writeInt(selectedPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DxAssociationInfo> CREATOR = new Creator<DxAssociationInfo>() {
        @Override
        public DxAssociationInfo createFromParcel(Parcel in) {
            return new DxAssociationInfo(in);
        }

        @Override
        public DxAssociationInfo[] newArray(int size) {
            return new DxAssociationInfo[size];
        }
    };
}
