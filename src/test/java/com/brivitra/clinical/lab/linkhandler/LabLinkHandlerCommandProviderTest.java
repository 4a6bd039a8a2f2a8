/*
 * Builds a patient workspace against a stub server, opens its order inquiry page for an encounter
 * that carries a read-only reason, and adds a LinkPage as a child of the page in the content
 * frame. The lab link handler's command provider is then asked whether it can handle an "adddefer"
 * link from that page. The test expects a refusal and a toast whose text is the encounter's
 * read-only reason. The server is stopped once the page is in place, before the link is checked.
 */
package com.brivitra.clinical.lab.linkhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.commandprovider.CommandProvider;
import com.brivitra.haiku.android.commandprovider.CommandProviderHost;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

/** A lab link ("lab" command) on a patient page of a read-only encounter is refused (a link tapped in a report: CommandLinkTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class LabLinkHandlerCommandProviderTest {
    /** Stands for the patient page whose link was tapped. */
    public static class LinkPage extends BaseFragment<Object, Object> implements CommandProviderHost {
        /**
         * Returns the same patient and encounter IDs the activity is opened with in openPage, so
         * the link's page and the workspace refer to one encounter.
         */
        @Override
        public String getPatientID() {
            return "Z100";
        }

        @Override
        public String getEncounterDAT() {
            return "D1";
        }
    }

    @Test
    public void aReadOnlyEncounterRefusesTheLink() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/lab/linkdefer").toURI()), 0).start();
        // Passing true gives the encounter its read-only reason, which is the case the test
        // checks.
        LinkPage page = openPage(server, true);
        server.stop();
        // The link's parameters as a key-value map; only its "command" entry is set here.
        Map<String, String> link = new HashMap<>();
        link.put("command", "adddefer");

        assertFalse(CommandProvider.CommandType.LabLinkHandler.getCommandProvider().canHandle(link, page));
        // The toast text must equal the reason given to setReadOnlyReason in openPage.
        assertEquals("Encounter closed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Opens the order inquiry page of the patient workspace and puts the link's page in its container. */
    private static LinkPage openPage(StubServer server, boolean readOnly) throws Exception {
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setServerInfo(new Gson().fromJson("{\"capabilities\":[\"LAB_ANDROID_PHLEBOTOMY\"]}", ServerInfo.class));
        settings.setAccessibility(HaikuSecurityPoint.OrderInquiry, AccessLevel.Enabled);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Encounter encounter = new Encounter("D1");
        // This reason string is what the refusal later shows as its toast.
        if (readOnly) encounter.setReadOnlyReason("Encounter closed");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", encounter);
        RoverPatientActivity activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        new NavigationEvent(new NavigationEntry(MenuEntry.OrderInquiry), false, null).dispatch(activity);
        // Waits until the stub server has logged two requests, giving up after 1000 rounds of
        // settle(1); settle(20) then lets their replies reach the page.
        for (int i = 0; i < 1000 && server.getLog().size() < 2; i++) settle(1);
        settle(20);
        Fragment container = activity.getSupportFragmentManager().findFragmentById(com.brivitra.haiku.android.R.id.content_frame);
        LinkPage page = new LinkPage();
        // add(page, tag) attaches LinkPage without a container view, and commitNow finishes the
        // transaction before returning, so the page is attached when openPage returns it.
        container.getChildFragmentManager().beginTransaction().add(page, "links").commitNow();
        return page;
    }

    /**
     * Each round sleeps 5 ms, giving background work time to post, then runs the tasks queued on
     * the paused main looper.
     */
    private static void settle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
