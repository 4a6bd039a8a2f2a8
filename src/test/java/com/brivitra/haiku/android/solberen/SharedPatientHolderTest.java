/*
 * The open patient of a patient context: every screen of the context sees the same holder, closing
 * the patient is seen by all of them, and the next load opens it again.
 */
package com.brivitra.haiku.android.solberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import org.junit.Test;

public class SharedPatientHolderTest {

    @Test
    public void screensOfOnePatientContextShareTheOpenPatient() {
        // Four levels of settings, each built on its parent; otherPatientContext is a sibling of
        // patientContext under the same department.
        EpicSettings login = new EpicSettings(null);
        EpicSettings department = new EpicSettings(login);
        EpicSettings patientContext = new EpicSettings(department);
        EpicSettings screen = new EpicSettings(patientContext);
        EpicSettings otherPatientContext = new EpicSettings(department);

        SharedPatientHolder holder = patientContext.sharedObject(SharedPatientHolder.class);
        // A lookup from the screen below the context yields the holder created at the context,
        // while the sibling context gets an object of its own.
        assertSame(holder, screen.sharedObject(SharedPatientHolder.class));
        assertNotSame(holder, otherPatientContext.sharedObject(SharedPatientHolder.class));
        // A new holder starts with no patient and an Unspecified source.
        assertFalse(holder.isPatientOpen());
        assertEquals(OpenPatientSource.Unspecified, holder.getOriginalOpenPatientSource());

        Patient patient = new Patient();
        patient.setID("Z100");
        // Loading through the screen's lookup is visible through holder, since both are one
        // object.
        screen.sharedObject(SharedPatientHolder.class).onPatientLoaded(patient, new Encounter(), OpenPatientSource.PatientList);
        assertTrue(holder.isPatientOpen());
        assertSame(patient, holder.getPatient());
        assertEquals(OpenPatientSource.PatientList, holder.getOriginalOpenPatientSource());

        // The closing mark is seen through any lookup, and the patient then counts as not open.
        holder.markPatientClosing();
        assertTrue(screen.sharedObject(SharedPatientHolder.class).shouldClosePatient());
        assertFalse(holder.isPatientOpen());

        // A new load clears the closing mark, and a null source reads back as Unspecified rather
        // than keeping PatientList.
        holder.onPatientLoaded(patient, new Encounter(), null);
        assertFalse(holder.shouldClosePatient());
        assertEquals(OpenPatientSource.Unspecified, holder.getOriginalOpenPatientSource());
    }
}
