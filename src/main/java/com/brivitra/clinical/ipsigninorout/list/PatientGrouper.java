/*
 * A department or team row of the sign-in list: its patients and what the user selected. A
 * placeholder grouper has no patients to show (departments-only sign-in), so it is only selected
 * or not.
 */
package com.brivitra.clinical.ipsigninorout.list;

import com.brivitra.clinical.ipsigninorout.communication.Patient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PatientGrouper {
    private final String id;
    private final String name;
    private final List<Patient> patients;
    private final boolean placeholder;
    private final boolean selectionAllowed;
    private final Set<String> selectedPatients = new LinkedHashSet<>();
    private boolean selected;

    public PatientGrouper(String id, String name, List<Patient> patients, boolean placeholder, boolean selectionAllowed, boolean selected) {
        this.id = id;
        this.name = name;
        this.patients = new ArrayList<>(patients);
        this.placeholder = placeholder;
        this.selectionAllowed = selectionAllowed;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Patient> getPatients() {
        return placeholder ? new ArrayList<Patient>() : patients;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /** Whether patients are picked one by one (sign-in with patients). */
    public boolean isSelectionAllowed() {
        return selectionAllowed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Set<String> getSelectedPatients() {
        return selectedPatients;
    }

    public int getTotalCount() {
        return getPatients().size();
    }
}
