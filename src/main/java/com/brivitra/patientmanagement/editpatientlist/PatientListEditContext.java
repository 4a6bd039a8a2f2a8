/*
 * Hands a patient list node to the add and remove activities and back: the list screen's node is
 * put here under its list key when an edit activity starts, the activity edits that same node, and
 * the list screen takes it back (removing it) when the activity returns.
 */
package com.brivitra.patientmanagement.editpatientlist;

import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

import java.util.HashMap;
import java.util.Map;

public class PatientListEditContext {
    private final Map<String, PatientListModel> nodes = new HashMap<>();

    public synchronized void putNode(String listKey, PatientListModel node) {
        nodes.put(listKey, node);
    }

    public synchronized PatientListModel getNode(String listKey) {
        return nodes.get(listKey);
    }

    public synchronized PatientListModel removeNode(String listKey) {
        return nodes.remove(listKey);
    }
}
