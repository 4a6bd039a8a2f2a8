/*
 * Checks the patient context lifecycle under Robolectric. With a department context installed on
 * the application, a patient context made for a host activity gets a separate connection. Closing
 * it puts the department context back on the host and clears the patient connection's settings.
 * The App subclass leaves clearCollections empty, so the test application does nothing there.
 */
package com.brivitra.android;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;

/** A patient context opens under the current level with a connection of its own and closes back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EpicContextsTest.App.class)
public class EpicContextsTest {
    public static final class App extends EpicApplication {
        @Override public void clearCollections() { }
    }

    @Test
    public void aPatientContextClosesBackToItsDepartment() throws Exception {
        // Department settings built on a parent settings object that itself has no parent.
        EpicSettings department = new EpicSettings(new EpicSettings((EpicSettings) null));
        EpicApplicationContext departmentContext = EpicApplicationContext.create(new Connection(new URL("http://localhost/")), department);
        EpicApplication.getInstance().setApplicationContext(departmentContext);
        EpicHostActivity host = Robolectric.buildActivity(EpicHostActivity.class).create().get();

        EpicApplicationContext patient = EpicContexts.createPatientContext(host, true);
        host.setApplicationContext(patient);
        assertTrue(host.getEpicApplicationContext().isContextType(ContextType.PATIENT));
        assertNotSame(departmentContext.getConnection(), patient.getConnection());

        // close both restores the host's previous context and leaves the patient connection with
        // no settings.
        patient.close();
        assertSame(departmentContext, host.getEpicApplicationContext());
        assertNull(patient.getConnection().getEpicSettings());
    }
}
