package com.brivitra.rover.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/** The home drawer lists the user's menu entries, and back asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class UserDrawerActivityTest {
    @Test
    public void theDrawerListsTheUsersEntriesAndBackAsksBeforeLeaving() throws Exception {
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        settings.setServerInfo(new ServerInfo());
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        settings.putSetting("voipDialerLink", "tel:5550100");
        Connection connection = new Connection(new URL("http://127.0.0.1:9/"));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);

        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        NavigationEntry[] entries = activity.getMenuEntries();
        String[] keys = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            keys[i] = entries[i].getKey();
        }
        assertArrayEquals(new String[]{"patientlist", "CHANGE DEPARTMENT", "PHONE"}, keys);

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
