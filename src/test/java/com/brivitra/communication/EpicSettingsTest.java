/*
 * The session's settings levels: objects shared at the level they bind to, settings read through
 * from the parent level.
 */
package com.brivitra.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.clinical.lab.model.LabCollectionNeedsUpdate;

import org.junit.Test;

import java.util.ArrayList;

public class EpicSettingsTest {
    @Test
    public void sharedObjectsLiveAtTheLevelTheyBindTo() {
        EpicSettings root = new EpicSettings(null);
        EpicSettings department = new EpicSettings(root);
        EpicSettings patient = new EpicSettings(department);
        EpicSettings otherPatient = new EpicSettings(department);

        // Bound to the patient: one per patient, the same for everything under that patient.
        LabCollectionNeedsUpdate flag = patient.sharedObject(LabCollectionNeedsUpdate.class);
        assertSame(flag, new EpicSettings(patient).sharedObject(LabCollectionNeedsUpdate.class));
        assertNotSame(flag, otherPatient.sharedObject(LabCollectionNeedsUpdate.class));
        assertNotSame(flag, department.sharedObject(LabCollectionNeedsUpdate.class));
        assertSame(patient, patient.getSettingsOfType(ContextType.PATIENT));
        assertSame(department, patient.getSettingsOfType(ContextType.DEPARTMENT));

        // Not bound: kept where asked, seen below.
        ArrayList<?> list = department.sharedObject(ArrayList.class);
        assertSame(list, patient.sharedObject(ArrayList.class));

        // updateSharedObjectsOfType reaches every patient's instance.
        department.updateSharedObjectsOfType(LabCollectionNeedsUpdate.class, o -> o.setNeedsUpdate(true));
        assertTrue(flag.isNeedsUpdate());
        assertTrue(otherPatient.sharedObject(LabCollectionNeedsUpdate.class).isNeedsUpdate());

        root.setSessionToken("token");
        department.putSetting("Theme", "2");
        assertEquals("token", patient.getSessionToken());
        assertEquals("2", patient.getSetting("Theme"));
        assertEquals(null, root.getSetting("Theme"));
    }
}
