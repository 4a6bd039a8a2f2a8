/*
 * Runs the admin time pages against stub servers and checks both the screen and the request bodies
 * the server logs. The non-patient page is added directly to a bare HaikuActivity with arguments
 * built from a model, while the visit's page is reached through the patient workspace helper. Each
 * test polls the main looper with waitUntil until the expected text shows or the request arrives,
 * then stops the server before reading its log. The last test writes its own server reply into a
 * temporary folder to get a comment of 300 characters.
 */
package com.brivitra.clinical.admininfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.schedule.CategoryListsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The non-patient admin time page (nothing in the app opens it) loads the user's admin entry and files a new activity type; the visit's admin time page clears its times from its menu. */
@RunWith(RobolectricTestRunner.class)
public class NonPatientAdminInfoFragmentTest {
    /**
     * Polls about five seconds in 5 ms steps; the final idle runs anything posted by the step that
     * made the condition true. It never fails itself; the caller's assertions do.
     */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an activity type entry by setting its public Value and Title fields; the Title is
     * what the page and the picker show.
     */
    private static GenericCategoryEntity category(String value, String title) {
        GenericCategoryEntity entity = new GenericCategoryEntity();
        entity.Value = value;
        entity.Title = title;
        return entity;
    }

    @Test
    public void theEntryIsLoadedAndANewActivityTypeIsSaved() throws Exception {
        StubServer server = new StubServer(Paths.get("src/test/resources/admintime"), 0).start();
        OpenPatientTest.signIn(server);
        CategoryListsEntity lists = new CategoryListsEntity();
        lists.allowedActivityTypes.add(category("1", "Staff meeting"));
        lists.allowedActivityTypes.add(category("2", "Training"));
        NonPatientAdminInfoFragment page = new NonPatientAdminInfoFragment();
        // The model carries the admin ID A-1, which the load request must send, and the two
        // allowed activity types.
        page.setArguments(NonPatientAdminInfoFragment.createArguments(new NonPatientAdminInfoModel(new Date(), "E100", "A-1", lists, false)));

        HaikuActivity activity = Robolectric.buildActivity(HaikuActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The page loads asynchronously, so the test waits until the loaded entry's category text
        // shows.
        waitUntil(() -> "Staff meeting".equals(((TextView) page.getView().findViewById(AdminInfoIds.categoryText)).getText().toString()));
        assertEquals("Staff meeting", ((TextView) page.getView().findViewById(AdminInfoIds.categoryText)).getText().toString());
        // Log entry 0 is the load, and its body must name A-1.
        assertTrue(server.getLog().get(0)[1], server.getLog().get(0)[1].contains("\"A-1\""));

        // The row opens a dialog of the allowed types; checking position 1 picks Training, the
        // second type added, and the positive button applies it.
        page.getView().findViewById(ViewIds.activityTypeRow).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().setItemChecked(1, true);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Training".equals(((TextView) page.getView().findViewById(AdminInfoIds.categoryText)).getText().toString()));
        server.stop();

        // The save is found by its command name rather than its position in the log, because other
        // requests come before it.
        String save = server.getLog().stream().filter(r -> r[0].endsWith("SaveNonPatientAdmin")).findFirst().get()[1];
        // The save must carry the new type's title with its ActivityType flag set to true, as well
        // as the value the stub data leads to.
        assertTrue(save, save.contains("\"Training\"") && save.contains("\"ActivityType\":true") && save.contains("\"30600\""));
        assertEquals("Training", ((TextView) page.getView().findViewById(AdminInfoIds.categoryText)).getText().toString());
    }

    /** The visit's admin time page (the patient's "admininfo") shows the visit's times on a phone, clears them from its menu and saves them cleared. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theVisitsTimesAreClearedFromItsMenu() throws Exception {
        // Opens the patient's admin info page with the TimeLog security point, served from the
        // visit folder.
        StubServer server = new StubServer(Paths.get("src/test/resources/admininfo/visit"), 0).start();
        RoverPatientActivity activity = OpenMarTest.openPage(server, new ServerInfo(), HaikuSecurityPoint.TimeLog, MenuEntry.AdminInfo);
        // The comments view may not exist until the page has inflated, so it is checked for null
        // before its text is read.
        waitUntil(() -> activity.findViewById(AdminInfoIds.commentsText) != null
                && "Visit comment".contentEquals(((TextView) activity.findViewById(AdminInfoIds.commentsText)).getText()));
        // The phone qualifiers and native graphics mode give the views real layout sizes, which
        // this width check relies on.
        assertTrue("the visit's end time shows", activity.findViewById(AdminInfoIds.endTimeText).getWidth() > 0);
        Toolbar toolbar = activity.findViewById(com.brivitra.haiku.android.R.id.toolbar);
        // performIdentifierAction returns true only when the menu has the item and runs it.
        assertTrue("the clear item", toolbar.getMenu().performIdentifierAction(R.id.menu_clear_visit_times, 0));
        // Clearing saves without any further tap, so the test waits for the SaveVisitAdminInfo
        // request instead of a change on screen.
        waitUntil(() -> server.getLog().stream().anyMatch(r -> r[0].endsWith("SaveVisitAdminInfo")));
        server.stop();

        String save = server.getLog().stream().filter(r -> r[0].endsWith("SaveVisitAdminInfo")).findFirst().get()[1];
        // A cleared time goes out as a JSON true rather than a quoted time, so the check rules out
        // a string start time and requires both flags.
        assertTrue(save, !save.contains("\"VisitStartTime\":\"") && save.contains("\"VisitStartTime\":true") && save.contains("\"VisitEndTime\":true"));
    }

    /** A visit comment longer than the comments field takes (written elsewhere) opens in its dialog, cut to the 255 it takes. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aVisitCommentLongerThanTheFieldOpensCut() throws Exception {
        // The page's load reply is written into a fresh folder under the command's file name; its
        // comment of 300 x characters is longer than the 255 the dialog keeps.
        Path data = Files.createTempDirectory("admininfo");
        Files.writeString(data.resolve("Epic.Mobile.HomeHealth.AdminInfo.LoadVisitAdminInfo.json"),
                "{\"VisitAdmin\":{\"HomeCareAdminID\":\"A1\",\"Comments\":\"" + "x".repeat(300) + "\"},\"AdminInfoSettings\":{},\"HomeCare\":false}");
        StubServer server = new StubServer(data, 0).start();
        RoverPatientActivity activity = OpenMarTest.openPage(server, new ServerInfo(), HaikuSecurityPoint.TimeLog, MenuEntry.AdminInfo);
        waitUntil(() -> activity.findViewById(AdminInfoIds.commentsText) != null
                && ((TextView) activity.findViewById(AdminInfoIds.commentsText)).getText().length() > 0);
        // Opening the comments dialog must cut the text to 255 characters.
        activity.findViewById(AdminInfoIds.COMMENTSLAUNCHBTN).performClick();
        server.stop();
        assertEquals(255, ((EditText) ShadowDialog.getLatestDialog().findViewById(AdminInfoIds.COMMENTS)).getText().length());
    }
}
