/*
 * Robolectric tests of separate secure chat screens, each run against a fresh StubServer built
 * from the "/securechat" replies with some replies overwritten. Screens are started directly from
 * their createIntent factories rather than navigated to. settle waits until the named command
 * appears in the server's log, keeps the looper running a while longer so its reply is handled,
 * and returns the latest body. The checks then read request bodies, toasts, dialogs, result codes
 * and saved availability. A test that signs in a second time stops the first server itself, and
 * tearDown stops whichever server signIn last set.
 */
package com.brivitra.clinical.securechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.clinical.securechat.conversationbuilder.ConversationBuilderActivity;
import com.brivitra.clinical.securechat.conversationdetails.ParticipantListActivity;
import com.brivitra.clinical.securechat.messageentry.SendMessageChatMediaCaptureActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.profile.settings.chatsettings.ChatSettingsActivity;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The chat screens' rules: the participants list puts the signed-in user last, and unlinking a
 * group asks first (UnlinkGroupDialog) and then sends the removal (type 11); a new conversation
 * that cannot run (the people who cannot are named) or that the server refuses keeps the builder
 * open; the chat settings save the status
 * message as the user's availability, and a refused save keeps the screen; a photo taken for a
 * conversation goes out as a media message (SendMediaChatMessage, JPG).
 */
@RunWith(RobolectricTestRunner.class)
public class SecureChatScreensTest {
    /**
     * Set by each signIn; the helpers read its request log.
     */
    private StubServer server;
    /**
     * The signed-in settings, used to read back the availability that the chat settings save.
     */
    private EpicSettings settings;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in against the chat data, with the named replies replaced. */
    private void signIn(String... replaced) throws Exception {
        // A temporary copy is needed so replies can be overwritten without touching the test
        // resources.
        Path data = Files.createTempDirectory("securechat");
        try (var given = Files.list(Paths.get(getClass().getResource("/securechat").toURI()))) {
            for (Path file : (Iterable<Path>) given::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        // Arguments come in pairs of a command name and its reply body. For example,
        // ("X.CreateConversation", "{...}") writes X.CreateConversation.json. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < replaced.length; i += 2) {
            Files.write(data.resolve(replaced[i] + ".json"), replaced[i + 1].getBytes());
        }
        server = new StubServer(data, 0).start();
        settings = OpenPatientTest.signIn(server);
        // U100 is the user the chat data is built around: it appears as EMP^U100 among
        // participants and as EmpID in saved settings.
        settings.setUserID("U100");
    }

    /**
     * Up to 1000 rounds of 5 ms sleep and 20 ms looper time wait for the request to appear. Then
     * 40 more rounds always run, about 0.4 s real and 0.8 s looper, so the reply is handled. It
     * returns null if the request never came.
     */
    private String settle(String command) throws Exception {
        for (int i = 0; i < 1000 && body(command) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return body(command);
    }

    /** The body of the latest request of the command, or null. */
    private String body(String command) {
        String found = null;
        for (String[] request : server.getLog()) {
            // The leading dot makes the name match a whole segment of the command, and the last
            // match wins because the loop keeps overwriting found.
            if (request[0].endsWith("." + command)) {
                found = request[1];
            }
        }
        return found;
    }

    /**
     * Collects the text of every TextView with the given id, depth-first in child order, so the
     * list's order is the on-screen order of the views.
     */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    /**
     * setup runs the activity through create, start and resume to visible, so its views exist when
     * the test touches them.
     */
    private static <A extends Activity> A start(Intent intent, Class<A> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theParticipantsListPutsTheSignedInUserLastAndUnlinkingAGroupIsConfirmedFirst() throws Exception {
        // The reply lists the signed-in user first among the participants, so the ordering checked
        // below comes from the screen, not from the data.
        signIn("Epic.Mobile.SecureChat.SendParticipantChanges", "{\"Status\":0,\"Participants\":[{\"Key\":\"EMP^U100\",\"Name\":\"Nurse, Example\"},"
                + "{\"Key\":\"EMP^U200\",\"Name\":\"Baker, Bob\"}],\"Groups\":[{\"Key\":\"TGR^G1\",\"Name\":\"Night team\"}]}");
        ParticipantListActivity participants = start(ParticipantListActivity.createIntent(
                RuntimeEnvironment.getApplication(), "C1", "EMP^U100", null, false, null), ParticipantListActivity.class);
        // Loading the list is itself a SendParticipantChanges request with Type 1.
        assertTrue(settle("SendParticipantChanges").contains("\"ConversationID\":\"C1\",\"Type\":\"1\""));
        assertTrue(settle("LoadReadInformation").contains("\"ConversationID\":\"C1\""));
        String self = "Nurse, Example" + participants.getString(R.string.current_user_suffix);
        View screen = participants.getWindow().getDecorView();
        // The other participant comes first, then the signed-in user with the current-user suffix,
        // and then the group after the people.
        assertEquals(List.of("Baker, Bob", self, "Night team"), texts(screen, R.id.participant_name));

        ArrayList<View> group = new ArrayList<>();
        screen.findViewsWithText(group, "Night team", View.FIND_VIEWS_WITH_TEXT);
        ((View) group.get(0).getParent().getParent()).findViewById(R.id.remove_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still a single request, the load: the tap only opens the confirmation and sends nothing
        // yet.
        assertEquals(1, server.getLog().stream().filter(r -> r[0].endsWith(".SendParticipantChanges")).count());
        AlertDialog unlink = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(participants.getString(R.string.unlink_group_dialog_title, "Night team"), shadowOf(unlink).getTitle().toString());
        // On this dialog, the negative button is the one that goes ahead with the unlink.
        unlink.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // body is non-null here because the load was already logged, and up to 20 more settles
        // wait for the Type 11 request.
        for (int i = 0; i < 20 && !body("SendParticipantChanges").contains("\"Type\":\"11\""); i++) {
            settle("SendParticipantChanges");
        }
        assertTrue(body("SendParticipantChanges").contains("\"UserKey\":\"TGR^G1\",\"Type\":\"11\""));
    }

    @Test
    public void aNewConversationThatCannotRunOrIsRefusedKeepsTheBuilderWithTheReason() throws Exception {
        signIn("Epic.Mobile.SecureChat.CanConversationRun",
                "{\"CanCreateConversation\":false,\"FailedUsers\":[{\"ChatUser\":{\"Key\":\"EMP^U400\",\"Name\":\"Carter, Cy\"}}]}");
        // The refused check is returned for the conversation the builder sends.
        ConversationBuilderActivity builder = sendNewConversation();
        settle("CanConversationRun");
        assertEquals(builder.getString(R.string.conversation_cannot_run, "Carter, Cy"), ShadowToast.getTextOfLatestToast());
        // A refused check stops the flow before CreateConversation is sent.
        assertNull(body("CreateConversation"));
        assertFalse(builder.isFinishing());

        server.stop();
        // A new sign-in writes a new directory and a new server, so this log starts empty and the
        // earlier check's reply is back to the default.
        signIn("Epic.Mobile.SecureChat.CreateConversation", "{\"Status\":1,\"ErrorMessage\":\"Carter, Cy has chat turned off\"}");
        builder = sendNewConversation();
        settle("CreateConversation");
        assertEquals("Carter, Cy has chat turned off", ShadowToast.getTextOfLatestToast());
        assertFalse(builder.isFinishing());
        // The refused create neither closes the builder nor opens a conversation.
        assertNull(shadowOf(builder).getNextStartedActivity());
    }

    /** A builder where Carter, Cy is found, chosen and sent a new conversation. */
    private ConversationBuilderActivity sendNewConversation() throws Exception {
        // Both optional arguments are null, so the builder starts empty.
        ConversationBuilderActivity builder = start(ConversationBuilderActivity.createIntent(
                RuntimeEnvironment.getApplication(), null, null), ConversationBuilderActivity.class);
        EditText search = builder.findViewById(R.id.builder_search);
        search.setText("Car");
        // The search is sent through the keyboard's search action, as the user would send it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle("SearchUsers");
        ListView results = builder.findViewById(R.id.builder_results);
        // The list is measured and laid out by hand so it has child views, and getChildAt(0) gives
        // the first result row.
        results.measure(0, 0);
        results.layout(0, 0, 720, 800);
        results.performItemClick(results.getChildAt(0), 0, 0);
        builder.findViewById(R.id.builder_send).performClick();
        return builder;
    }

    @Test
    public void theChatSettingsSaveTheStatusMessageAsTheUsersAvailabilityAndARefusalKeepsTheScreen() throws Exception {
        // No replies are replaced, so the save succeeds.
        signIn();
        ChatSettingsActivity chatSettings = start(ChatSettingsActivity.createIntent(
                RuntimeEnvironment.getApplication(), true, true), ChatSettingsActivity.class);
        ((EditText) chatSettings.findViewById(R.id.chat_status_message)).setText("In theatre");
        chatSettings.findViewById(R.id.chat_settings_save).performClick();
        // The new status message is sent under the user's EmpID inside the availability settings.
        assertTrue(settle("UpdateChatSettings").contains("\"EmpID\":\"U100\",\"AvailabilityConfigurationSettings\":{\"StatusMessage\":\"In theatre\"}"));
        // After the save, the message is also stored locally as the user's availability.
        assertEquals("In theatre", AvailabilityManager.loadAvailability(settings).getStatusMessage());
        assertTrue(chatSettings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chatSettings).getResultCode());

        server.stop();
        // This reply file uses the command's full name in its own namespace; settle only matches
        // the ending, UpdateChatSettings.
        signIn("Epic.Clinical.UnifiedCommunications.SecureChat.UpdateChatSettings", "{\"Status\":1}");
        chatSettings = start(ChatSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), true, true),
                ChatSettingsActivity.class);
        // Saving without editing still sends the request, and the Status 1 reply makes it a
        // refusal.
        chatSettings.findViewById(R.id.chat_settings_save).performClick();
        settle("UpdateChatSettings");
        assertFalse(chatSettings.isFinishing());
        assertEquals(chatSettings.getString(R.string.chat_settings_not_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoTakenForAConversationIsSentAsAMediaMessage() throws Exception {
        signIn();
        // The arguments name the other participant and the conversation C1; the two empty strings
        // are passed as they are.
        SendMessageChatMediaCaptureActivity capture = start(SendMessageChatMediaCaptureActivity.createIntent(
                RuntimeEnvironment.getApplication(), "Baker, Bob", "", "", "C1"), SendMessageChatMediaCaptureActivity.class);
        // The screen asks the camera for a photo as soon as it starts.
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's result is faked as a 4 by 4 bitmap in the "data" extra, where the screen
        // reads the small photo.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        String sent = settle("SendMediaChatMessage");
        // The body must start with the conversation id, the photo's data and the JPG extension,
        // and the screen closes with RESULT_OK once the message is sent.
        assertTrue(sent.startsWith("{\"ConversationID\":\"C1\""));
        assertTrue(sent.contains("\"MediaData\":\"/9j/"));
        assertTrue(sent.contains("\"FileExtension\":\"JPG\""));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
    }
}
