/*
 * One Robolectric test: AssignNfcTagActivity receives a tag before the patient's assigned tags are
 * available, shows the not-ready message and stays open.
 */
package com.brivitra.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

/** A tag tapped before the patient's assigned tags have arrived is not written: the user is told to wait and the screen stays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class AssignNfcTagActivityTest {
    /**
     * NFC is set up and the activity opened for a patient, then a bare tag intent arrives at once.
     */
    @Test
    public void aTagTappedBeforeTheAssignedTagsArriveIsNotWritten() throws Exception {
        // Without FEATURE_NFC, NfcAdapter.getDefaultAdapter returns null, so the feature is
        // declared first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The default adapter reports NFC as switched on.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        // Settings built with no parent and given a session token, so the application context
        // looks signed in.
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        // The connection points at localhost, where this test starts no server, so the assigned
        // tags are not in place when the tag comes.
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(new Connection(new URL("http://localhost/")), settings));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AssignNfcTagActivity.class)
                .putExtra("patientId", "Z100").putExtra("patientName", "Test, Patient");
        // setup() takes the activity through create, start and resume before the tag comes.
        org.robolectric.android.controller.ActivityController<AssignNfcTagActivity> controller = Robolectric.buildActivity(AssignNfcTagActivity.class, launch).setup();
        AssignNfcTagActivity activity = controller.get();

        // Delivered through newIntent, the way a tag reaches an activity that is already running.
        // The intent carries no tag extras.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        // Runs the work the new intent posted, including showing the dialog.
        ShadowLooper.idleMainLooper();

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message view must hold the not-ready string.
        assertEquals(activity.getString(IdResources.errorNotReady), ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        // The screen is not closed by the refused tag.
        assertFalse(activity.isFinishing());
    }
}
