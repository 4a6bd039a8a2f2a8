/*
 * The session's settings levels: objects shared at the level they bind to, settings read through
 * from the parent level, security points and menu actions answered by a level's providers.
 */
package com.brivitra.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.clinical.lab.model.LabCollectionNeedsUpdate;
import com.brivitra.haiku.communication.model.HaikuMenuAction;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.BasicSettingsProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs as a plain JVM test with no Robolectric runner, building settings levels directly from
 * parents.
 */
public class EpicSettingsTest {
    @Test
    public void sharedObjectsLiveAtTheLevelTheyBindTo() {
        // Four levels: root, a department under it, and two sibling patients under the department.
        EpicSettings root = new EpicSettings(null);
        EpicSettings department = new EpicSettings(root);
        EpicSettings patient = new EpicSettings(department);
        EpicSettings otherPatient = new EpicSettings(department);

        // Bound to the patient: one per patient, the same for everything under that patient.
        LabCollectionNeedsUpdate flag = patient.sharedObject(LabCollectionNeedsUpdate.class);
        // A level made under patient resolves to patient's instance, while the sibling patient and
        // the department each get their own.
        assertSame(flag, new EpicSettings(patient).sharedObject(LabCollectionNeedsUpdate.class));
        assertNotSame(flag, otherPatient.sharedObject(LabCollectionNeedsUpdate.class));
        assertNotSame(flag, department.sharedObject(LabCollectionNeedsUpdate.class));
        // getSettingsOfType returns the nearest level of the given type, starting from patient:
        // patient itself for PATIENT and the department for DEPARTMENT.
        assertSame(patient, patient.getSettingsOfType(ContextType.PATIENT));
        assertSame(department, patient.getSettingsOfType(ContextType.DEPARTMENT));

        // Not bound: kept where asked, seen below.
        ArrayList<?> list = department.sharedObject(ArrayList.class);
        assertSame(list, patient.sharedObject(ArrayList.class));

        // updateSharedObjectsOfType reaches every patient's instance.
        department.updateSharedObjectsOfType(LabCollectionNeedsUpdate.class, o -> o.setNeedsUpdate(true));
        assertTrue(flag.isNeedsUpdate());
        assertTrue(otherPatient.sharedObject(LabCollectionNeedsUpdate.class).isNeedsUpdate());

        // Values flow downward only: patient reads the root's token and the department's "Theme",
        // while root sees no "Theme".
        root.setSessionToken("token");
        department.putSetting("Theme", "2");
        assertEquals("token", patient.getSessionToken());
        assertEquals("2", patient.getSetting("Theme"));
        assertEquals(null, root.getSetting("Theme"));
    }

    @Test
    public void departmentLevelAnswersFromItsProviders() {
        EpicSettings root = new EpicSettings(null);
        HashMap<String, String> result = new HashMap<>();
        result.put("SecurityPoint_Flowsheets", "Disabled");
        // The department level gets the context type, the settings map, the security point
        // provider built from that map, the menu action provider and a settings provider over the
        // same map.
        EpicSettings department = new EpicSettings(root, ContextType.DEPARTMENT, result,
                HaikuSecurityUtils.createSecurityPointProvider(result), new HaikuSecurityUtils.HaikuMenuActionProvider(),
                new BasicSettingsProvider(result, "8.4"), null);
        // Patient sits two levels below the department, so its answers must come through an
        // intermediate level.
        EpicSettings patient = new EpicSettings(new EpicSettings(department, root));

        // Flowsheets gives "Disabled" from the map; Blood has no entry and gives Unavailable;
        // ChangePin is Enabled by the menu action provider; root has no providers and gives
        // Unavailable.
        assertEquals(AccessLevel.Disabled, patient.getAccessibility(HaikuSecurityPoint.Flowsheets));
        assertEquals(AccessLevel.Unavailable, patient.getAccessibility(HaikuSecurityPoint.Blood));
        assertEquals(AccessLevel.Enabled, patient.getAccessibility(HaikuMenuAction.ChangePin));
        assertEquals(AccessLevel.Unavailable, root.getAccessibility(HaikuMenuAction.ChangePin));
    }
}
