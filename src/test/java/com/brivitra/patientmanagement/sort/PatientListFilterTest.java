/*
 * The patient list's sort orders: each compares the rows the way its menu item says, in the
 * direction the display asks, with empty values last; the user's choice is kept on the device.
 */
package com.brivitra.patientmanagement.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.patientmanagement.ResourceIds;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Sorts copies of one three-patient list with each order's comparator and compares the resulting
 * name sequences. The saved choice is checked in the application context that Robolectric creates
 * for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientListFilterTest {
    /**
     * The same US-locale formatter is passed to every comparator these tests build.
     */
    private final DateFormatter formatter = new DateFormatter(Locale.US);

    /**
     * The results flag is stored under key "1" of the status icon flags, and ByNewResults orders
     * by it. Location and service unit may be empty to test that empty values sort last.
     */
    private static PLPatient patient(String name, String location, String serviceUnit, String resultsFlag) {
        PLPatient patient = new PLPatient();
        patient.setName(name);
        patient.setLocation(location);
        patient.setServiceUnitName(serviceUnit);
        HashMap<String, String> flags = new HashMap<>();
        flags.put("1", resultsFlag);
        patient.setStatusIconFlags(flags);
        return patient;
    }

    private List<String> names(List<PLPatient> patients, PatientListFilter filter, PatientListDisplayMetadata display) {
        // Sorting happens on a copy, so the input list keeps its order for the next check.
        List<PLPatient> sorted = new ArrayList<>(patients);
        Collections.sort(sorted, filter.instantiateComparator(formatter, display));
        List<String> names = new ArrayList<>();
        for (PLPatient patient : sorted) {
            names.add(patient.getName());
        }
        return names;
    }

    @Test
    public void eachOrderComparesItsOwnColumn() {
        List<PLPatient> patients = Arrays.asList(patient("carter", "3 - ICU", "ICU", "0"),
                patient("Abbott", "", "WARD", "2"), patient("Baker", "1 - WARD", "", "1"));
        PatientListDisplayMetadata display = new PatientListDisplayMetadata();

        assertEquals(Arrays.asList("Abbott", "Baker", "carter"), names(patients, PatientListFilter.ByName, display));
        // Locations "1 - WARD" and "3 - ICU" come first, and Abbott's empty location goes last.
        assertEquals(Arrays.asList("Baker", "carter", "Abbott"), names(patients, PatientListFilter.ByLocation, display));
        // The flags are Abbott 2, Baker 1, carter 0, so rows with the larger flag come first.
        assertEquals(Arrays.asList("Abbott", "Baker", "carter"), names(patients, PatientListFilter.ByNewResults, display));
        display.showServiceUnit = true;
        // With service units shown, ByLocation compares ICU, WARD and empty, giving carter,
        // Abbott, Baker with the empty one last.
        assertEquals(Arrays.asList("carter", "Abbott", "Baker"), names(patients, PatientListFilter.ByLocation, display));
        display.ascending = false;
        // The descending display reverses the name order to carter, Baker, Abbott.
        assertEquals(Arrays.asList("carter", "Baker", "Abbott"), names(patients, PatientListFilter.ByName, display));
    }

    @Test
    public void menuItemsAndTheSavedChoiceMapToOrders() {
        Application context = RuntimeEnvironment.getApplication();
        // With nothing saved yet, the stored choice reads as ByName.
        assertEquals(PatientListFilter.ByName, PatientListFilter.getValueOnDisc(context));
        PatientListFilter.setValueOnDisc(PatientListFilter.ByNewNotes, context);
        assertEquals(PatientListFilter.ByNewNotes, PatientListFilter.getValueOnDisc(context));
        assertEquals(PatientListFilter.ByLocation, PatientListFilter.fromMenuId(ResourceIds.sortByLocation));
        // sortGroup is the menu group, not an order, so it maps to null.
        assertNull(PatientListFilter.fromMenuId(ResourceIds.sortGroup));
    }
}
