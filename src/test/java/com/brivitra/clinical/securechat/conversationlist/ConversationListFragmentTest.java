/*
 * Robolectric tests of the secure chat list shown in the home drawer, and of the screens reached
 * from it. setUp copies the "/securechat" replies into a temporary directory kept in data, so a
 * test can rewrite a reply before or during its steps, starts a StubServer, points the default
 * preferences at it over plain HTTP and signs in as U100. openChat builds UserDrawerActivity,
 * selects the "securechat" entry and waits for LoadConversations. settle waits on the server log,
 * then measures and lays out the screen at 720 by 1280 so lists have child views. next checks and
 * builds whichever activity was started next.
 */
package com.brivitra.clinical.securechat.conversationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.securechat.R;
import com.brivitra.clinical.securechat.conversation.ConversationActivity;
import com.brivitra.clinical.securechat.conversationbuilder.ConversationBuilderActivity;
import com.brivitra.clinical.securechat.mygroups.MyGroupsActivity;
import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoLoaderService;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.rover.user.UserDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The home drawer's secure chat: the conversations from the server (LoadConversations), a
 * conversation opened from the list shows its messages (LoadMessages) and sends one (SendMessage);
 * the compose button's builder finds people (SearchUsers) and starts a conversation with them
 * (CanConversationRun, CreateConversation), which then opens; a phone number in a message opens its
 * link (GetPhoneNumberLink). The list menu's my groups lists the user's groups (the directory's
 * SearchUsers). Turning chat off sends its message (ToggleChat) and hides the
 * conversations and the compose button until chat is turned on again. A tap on a conversation's
 * patient opens the patient.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListFragmentTest {
    private StubServer server;
    /**
     * Kept so a test can overwrite a reply file while the server is running.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("securechat");
        try (var given = Files.list(Paths.get(getClass().getResource("/securechat").toURI()))) {
            for (Path file : (Iterable<Path>) given::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        server = new StubServer(data, 0).start();
        // The list reads its environment (the server setting's) when it shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefServer", server.getUrl().replace("http://", "")).putBoolean("prefUseHTTPS", false).commit();
        // The same user id is set for every test.
        OpenPatientTest.signIn(server).setUserID("U100");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the app until the server has the named request and its reply is in; gives the request's body. */
    private String settle(Activity activity, String command) throws Exception {
        // The first loop waits up to 1000 rounds for the request, and the next 40 rounds always
        // run so its reply is processed.
        for (int i = 0; i < 1000 && body(command) == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay out the window by itself here; without this, a RecyclerView has
        // no child rows to read or click.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return body(command);
    }

    /**
     * Returns the body of the latest request whose name ends in "." plus the command, or null if
     * there is none.
     */
    private String body(String command) {
        String found = null;
        for (String[] request : server.getLog()) {
            if (request[0].endsWith("." + command)) {
                found = request[1];
            }
        }
        return found;
    }

    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // Only shown views count, so titles inside a hidden list give an empty result.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    private static <A extends Activity> A next(Activity from, Class<A> type) {
        // getNextStartedActivity takes the intent out of the queue, so successive calls see
        // successive starts.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private UserDrawerActivity openChat() throws Exception {
        UserDrawerActivity drawer = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        // Every entry is scanned, and any entry whose key is "securechat" is selected.
        for (NavigationEntry entry : drawer.getMenuEntries()) {
            if ("securechat".equals(entry.getKey())) {
                drawer.onMenuEntrySelected(entry, null);
            }
        }
        // The list's first load asks for 20 conversations.
        assertEquals("{\"Count\":20}", settle(drawer, "LoadConversations"));
        return drawer;
    }

    @Test
    public void aConversationFromTheListSendsAMessageAndTheBuilderStartsANewOne() throws Exception {
        UserDrawerActivity drawer = openChat();
        RecyclerView list = drawer.findViewById(R.id.conversationList);
        // Titles are read in view order, so this checks the order the list shows.
        assertEquals(List.of("Baker, Bob", "Night team"), texts(list, R.id.conversation_title));

        // A tap on a conversation opens it; its messages come from the server, and one is sent.
        View row = list.getChildAt(1);
        // The row's title is checked before the tap, since the child index alone does not show
        // which conversation it holds.
        assertEquals("Baker, Bob", ((TextView) row.findViewById(R.id.conversation_title)).getText().toString());
        row.performClick();
        ConversationActivity conversation = next(drawer, ConversationActivity.class);
        assertTrue(settle(conversation, "LoadMessages").contains("\"ConversationID\":\"C1\""));
        View screen = conversation.getWindow().getDecorView();
        // containsAll only checks that both messages are present, not their order or position.
        assertTrue(texts(screen, R.id.message_text).containsAll(List.of("Bed 4 needs a review", "Morning")));
        ((EditText) conversation.findViewById(R.id.message_entry_text)).setText("On my way");
        conversation.findViewById(R.id.message_send_button).performClick();
        assertTrue(settle(conversation, "SendMessage").contains("\"ConversationID\":\"C1\",\"Message\":\"On my way\""));
        // A phone number in a message is turned into its calling link by the server, which opens.
        ArrayList<View> phone = new ArrayList<>();
        screen.findViewsWithText(phone, "Call me on 608-555-0199", View.FIND_VIEWS_WITH_TEXT);
        phone.get(0).performClick();
        // The phone number is sent to the server as the message shows it, and the server's reply
        // supplies the link.
        assertEquals("{\"PhoneNumber\":\"608-555-0199\"}", settle(conversation, "GetPhoneNumberLink"));
        // The started intent carries a tel: URI holding only the digits.
        assertEquals("tel:6085550199", shadowOf(conversation).getNextStartedActivity().getDataString());

        // The compose button's builder finds a person and starts a conversation with a first message.
        drawer.findViewById(R.id.composeButton).performClick();
        ConversationBuilderActivity builder = next(drawer, ConversationBuilderActivity.class);
        EditText search = builder.findViewById(R.id.builder_search);
        search.setText("Car");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search body holds only the typed text.
        assertEquals("{\"SearchString\":\"Car\"}", settle(builder, "SearchUsers"));
        ListView results = builder.findViewById(R.id.builder_results);
        // The reply's two people are both listed, and the first is chosen.
        assertEquals(2, results.getCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        ((EditText) builder.findViewById(R.id.builder_message)).setText("Can you cover bed 6?");
        builder.findViewById(R.id.builder_send).performClick();
        // The chosen person's key is checked before the conversation is created, and the same key
        // is then sent with the first message.
        assertEquals("{\"ParticipantKeys\":[\"EMP^U400\"]}", settle(builder, "CanConversationRun"));
        assertTrue(settle(builder, "CreateConversation").contains("\"FirstMessage\":\"Can you cover bed 6?\",\"ParticipantKeys\":[\"EMP^U400\"]"));
        assertTrue(builder.isFinishing());
        Intent opened = next(builder, ConversationActivity.class).getIntent();
        // The opened conversation is the one the CreateConversation reply names, C3.
        assertEquals("C3", ((Conversation) opened.getSerializableExtra(Conversation.ARG_CONVERSATION)).getID());
    }

    @Test
    public void theChatOpensWhereThePhoneRefusesReceiversOpenToOtherApps() throws Exception {
        // As Android 14 does for an app targeting it: a receiver must say whether other apps reach it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // System properties are shared by the whole JVM, so the finally block clears the flag even
        // if the test fails.
        try {
            UserDrawerActivity drawer = openChat();
            ((RecyclerView) drawer.findViewById(R.id.conversationList)).getChildAt(1).performClick();
            assertTrue(settle(next(drawer, ConversationActivity.class), "LoadMessages").contains("\"ConversationID\":\"C1\""));
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void myGroupsFromTheListMenuShowsTheUsersGroups() throws Exception {
        UserDrawerActivity drawer = openChat();
        shadowOf(drawer).clickMenuItem(R.id.myGroupsMenuItem);
        MyGroupsActivity groups = next(drawer, MyGroupsActivity.class);
        // The full name is passed so this directory SearchUsers is not confused with the chat
        // builder's search of the same name.
        assertTrue(settle(groups, "UnifiedDirectory.SearchUsers").startsWith("{\"SearchType\":\"MyGroups\""));
        ListView list = groups.findViewById(android.R.id.list);
        // Each item's text is the group name, followed by a newline and a second line when the
        // group has one.
        assertEquals(List.of("Night team\nWard 3 nights", "Rapid response"), List.of(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        // The click checks the item at position 1, the second group.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, list.getCheckedItemPosition());
    }

    @Test
    public void turningChatOffSendsItsMessageAndHidesTheConversationsUntilItIsTurnedOn() throws Exception {
        UserDrawerActivity drawer = openChat();
        TextView toggle = drawer.findViewById(R.id.chatToggleText);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_input)).setText("Off duty");
        // From now on the server has the user's chat off.
        Path conversations = data.resolve("Epic.Mobile.SecureChat.LoadConversations.json");
        byte[] chatOn = Files.readAllBytes(conversations);
        Files.write(conversations, "{\"Status\":0,\"CanTurnOffChat\":true,\"UserHasChatTurnedOff\":true,\"Conversations\":[]}".getBytes());
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Turning off sends ChatOn false with the typed message as ChatOffMessage.
        assertEquals("{\"ChatOn\":false,\"ChatOffMessage\":\"Off duty\"}", settle(drawer, "ToggleChat"));
        assertEquals(drawer.getString(R.string.chatToggleTurnOn), toggle.getText().toString());
        assertEquals(View.GONE, drawer.findViewById(R.id.composeButton).getVisibility());
        assertEquals(List.of(), texts(drawer.findViewById(R.id.conversationList), R.id.conversation_title));

        Files.write(conversations, chatOn);
        // Turning chat back on shows no dialog here and sends an empty off message.
        toggle.performClick();
        assertEquals("{\"ChatOn\":true,\"ChatOffMessage\":\"\"}", settle(drawer, "ToggleChat"));
        assertEquals(drawer.getString(R.string.chatToggleTurnOff), toggle.getText().toString());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.composeButton).getVisibility());
        // The reload of the conversations, now answered with the restored reply, is waited for
        // before the titles are checked.
        settle(drawer, "LoadConversations");
        assertEquals(List.of("Baker, Bob", "Night team"), texts(drawer.findViewById(R.id.conversationList), R.id.conversation_title));
    }

    @Test
    public void aTapOnTheChatsPatientOpensThePatient() throws Exception {
        Path conversations = data.resolve("Epic.Mobile.SecureChat.LoadConversations.json");
        // replaceFirst gives a patient only to the first conversation whose reply has an empty
        // PatientID.
        Files.write(conversations, new String(Files.readAllBytes(conversations))
                .replaceFirst("\"PatientID\":\"\"", "\"PatientID\":\"Z1001\"").getBytes());
        UserDrawerActivity drawer = openChat();
        ((RecyclerView) drawer.findViewById(R.id.conversationList)).getChildAt(1).performClick();
        ConversationActivity conversation = next(drawer, ConversationActivity.class);
        // Opening a conversation with a patient loads that patient by id.
        assertTrue(settle(conversation, "GetListPatients").contains("\"PatientIDs\":[\"Z1001\"]"));
        settle(conversation, "LoadMessages");

        View patient = conversation.findViewById(R.id.conversation_patient);
        // NO_ID collects TextViews that have no id; the patient area holds exactly one, the
        // patient's name.
        assertEquals(List.of("Able, Ann"), texts(patient, View.NO_ID));
        ((ViewGroup) patient).getChildAt(0).performClick();
        Intent opened = shadowOf(conversation).getNextStartedActivity();
        // Only the path is compared; its encounter id E2001 comes from the server's replies, not
        // from the edits in this test.
        assertEquals(OpenPatientUriParser.patientUri("Z1001", "E2001").getPath(), opened.getData().getPath());
        // The conversation closes once the patient is opened.
        assertTrue(conversation.isFinishing());
    }

    @Test
    public void aChatPartnersPhotoIsAskedFromTheServerAndShown() throws Exception {
        // Bob's photo is a blob on the server; the app's photo loader service is bound as the OS binds it.
        Path conversations = data.resolve("Epic.Mobile.SecureChat.LoadConversations.json");
        // The photo information is added after the first PatientInfo in the reply, which the
        // following checks find on the conversation at child 1.
        Files.write(conversations, new String(Files.readAllBytes(conversations)).replaceFirst("\"PatientInfo\":\"\"",
                "\"PatientInfo\":\"\",\"ProviderPhotoInfo\":{\"ImageLocation\":\"Blob\",\"PhotoPath\":\"DCS9\"}").getBytes());
        Files.write(data.resolve("Epic.Mobile.MediaViewer.GetMediaThumbnail.json"), ("{\"Content\":\"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAI"
                + "CAIAAABLbSncAAAAEUlEQVR4nGPQqDiBFTEMLQkAAtVaAcSRe60AAAAASUVORK5CYII=\"}").getBytes());
        Intent photos = new Intent(RuntimeEnvironment.getApplication(), ProviderPhotoLoaderService.class);
        // Registering the binder makes any bind to ProviderPhotoLoaderService reach this service
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(photos,
                photos.getComponent(), Robolectric.setupService(ProviderPhotoLoaderService.class).onBind(photos));
        UserDrawerActivity drawer = openChat();
        // A blob photo is asked by its user's key.
        assertTrue(settle(drawer, "GetMediaThumbnail").contains("U200"));
        View bob = ((RecyclerView) drawer.findViewById(R.id.conversationList)).getChildAt(1);
        assertEquals("Baker, Bob", ((TextView) bob.findViewById(R.id.conversation_title)).getText().toString());
        // A BitmapDrawable background on the initials view shows that the loaded photo replaced
        // the initials.
        assertTrue(bob.findViewById(R.id.conversation_initials).getBackground() instanceof BitmapDrawable);
    }
}
