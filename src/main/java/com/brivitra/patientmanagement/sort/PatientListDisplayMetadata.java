/*
 * How the patient list is shown: the sort direction, and whether the location column shows the
 * service unit (as the last list response asked).
 */
package com.brivitra.patientmanagement.sort;

import java.io.Serializable;

public class PatientListDisplayMetadata implements Serializable {
    public boolean ascending = true;
    public boolean showServiceUnit;
}
