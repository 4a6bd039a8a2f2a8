/*
 * Exercises PatientScanManager's prompt rule and the hand-off between a screen's
 * ForwardingPatientScanManager and a shared manager. A fresh open prompts, and a matching scan or
 * an override with a non-empty second value clears the prompt. A scan of another patient brings
 * the prompt back. State moves between managers only when both hold the same patient; otherwise
 * applyStateFrom throws, or scans stay with the screen.
 */
package com.brivitra.haiku.android.solberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The scan state of the opened patient: which scans match, when a scan prompt is still needed, and state copied only within the same patient. */
public class PatientScanManagerTest {
    @Test
    public void scanOfTheOpenedPatientMatchesAndAnEmptyOverrideStillPrompts() {
        PatientScanManager manager = new PatientScanManager();
        manager.onPatientOpened("P1", "");
        assertTrue(manager.needsPatientScanPrompt());

        // An empty stored encounter accepts any encounter.
        manager.onPatientScan("P1", "E9");
        assertTrue(manager.getLastScanMatchedPatient());
        assertFalse(manager.needsPatientScanPrompt());

        // P2 differs from the opened P1, so the prompt is needed again.
        manager.onPatientScan("P2", "E9");
        assertTrue(manager.needsPatientScanPrompt());
        // An override with both values empty keeps the prompt, while a non-empty second value
        // clears it even with an empty first.
        manager.onPatientScanOverridden("", "");
        assertTrue(manager.needsPatientScanPrompt());
        manager.onPatientScanOverridden("", "X");
        assertFalse(manager.needsPatientScanPrompt());

        PatientScanManager other = new PatientScanManager();
        other.onPatientOpened("P2", "");
        assertThrows(ScanManagerException.class, () -> manager.applyStateFrom(other));
    }

    @Test
    public void aScreenManagerStartsFromTheSharedStateAndHandsItsScansBackOnlyForTheSamePatient() {
        PatientScanManager shared = new PatientScanManager();
        shared.onPatientOpened("P1", "E1");
        shared.onPatientScanOverridden("A1", "X");

        ForwardingPatientScanManager screen = new LabPatientScanManager();
        screen.onPatientOpened("P1", "E1");
        // Linking after opening the same patient copies the shared override into the screen
        // manager.
        screen.setManager(shared);
        assertTrue(screen.getLastScanWasOverridden());

        // The three-argument scan is handed back, so the shared manager records the match and
        // returns A2 from getLastScanAltID.
        screen.onPatientScan("P1", "E1", "A2");
        assertTrue(shared.getLastScanMatchedPatient());
        assertEquals("A2", shared.getLastScanAltID());

        PatientScanManager otherPatient = new PatientScanManager();
        otherPatient.onPatientOpened("P2", "");
        ForwardingPatientScanManager other = new ForwardingPatientScanManager();
        other.onPatientOpened("P1", "");
        // The screen holds P1 but its linked manager holds P2, so the scan stays with the screen
        // and otherPatient records no match.
        other.setManager(otherPatient);
        other.onPatientScan("P1", "");
        assertFalse(otherPatient.getLastScanMatchedPatient());
    }
}
