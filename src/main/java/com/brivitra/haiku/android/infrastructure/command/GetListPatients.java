/*
 * The legacy patient service asked for given patients (GetListPatients with patient IDs instead
 * of a list): the patients as seen from a department.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.haiku.android.infrastructure.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public final class GetListPatients {
    private GetListPatients() {
    }

    public static final class Request implements Serializable {
        private final ArrayList<String> _patientIDs = new ArrayList<>();
        private String _deptID;

        public void addPatientID(String patientID) {
            _patientIDs.add(patientID);
        }

        public void setDeptID(String deptID) {
            _deptID = deptID;
        }
    }

    public static final class Response implements Serializable {
        private Patient[] _patients;

        public Patient[] getPatients() {
            return _patients;
        }
    }
}
