/*
 * Signs in against a stub server whose folder is an empty temporary directory, and adds a plain
 * owner fragment. It then calls SaveStatusFiltersFragment.show with an empty entity. The test
 * polls the main looper until the error dialog appears in the owner's child manager, then checks
 * that the worker fragment is gone from it.
 */
package com.brivitra.schedule.statusfilters;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.resources.schedule.SaveStatusFiltersEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;

import stubs.server.StubServer;

/** Saving the schedule's status filters: a save the server does not take shows the error dialog and the worker leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class SaveStatusFiltersFragmentTest {
    @Test
    public void aFailedSaveShowsTheErrorDialogAndRemovesTheWorker() throws Exception {
        // The folder is freshly created and empty, so the server has no files to answer from.
        StubServer server = new StubServer(Files.createTempDirectory("filters"), 0).start();
        OpenPatientTest.signIn(server);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment owner = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(owner, "owner").commitNow();

        SaveStatusFiltersFragment.show(owner, new SaveStatusFiltersEntity());
        String dialogTag = SaveStatusFiltersFragment.SaveErrorDialogFragment.class.getName();
        // Up to 400 rounds of a 5 ms sleep plus an idle, about two seconds, ending early once the
        // dialog is found.
        for (int i = 0; i < 400 && owner.getChildFragmentManager().findFragmentByTag(dialogTag) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopped before the asserts, so a failed assertion does not leave the server running.
        server.stop();

        assertNotNull(owner.getChildFragmentManager().findFragmentByTag(dialogTag));
        // The worker is looked up by its class name as the tag.
        assertNull(owner.getChildFragmentManager().findFragmentByTag(SaveStatusFiltersFragment.class.getName()));
    }
}
