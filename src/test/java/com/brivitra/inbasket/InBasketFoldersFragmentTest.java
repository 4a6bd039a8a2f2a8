/*
 * Drives the in-basket screens end to end under Robolectric against a StubServer that answers from
 * directories of JSON reply files named after server commands. Each test signs in with a
 * ServerInfo whose capabilities choose code paths, then opens the drawer's In Basket page. It then
 * clicks folders, rows, toolbar buttons and menu items, polling with waitFor or settle while the
 * main looper runs until a view or a logged request appears. Requests are checked in the server
 * log, whose entries hold the command path at index 0 and the body at index 1. Tests needing other
 * replies copy a reply set to a temp directory and overwrite files before or during the run. The
 * application type is switched for the Haiku-only tests and set back after every test.
 */
package com.brivitra.inbasket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.inbasket.ibcommand.composeactions.ComposeMessageFragment;
import com.brivitra.inbasket.ibcommand.composeactions.IBComposeActivity;
import com.brivitra.inbasket.ibsearch.RecipientSearchFragment;
import com.brivitra.rover.user.UserDrawerActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.server.StubServer;

/** The home drawer's in-basket lists the folders with their counts, opens a folder's messages and pages through them; a message opens with the server's data. */
@RunWith(RobolectricTestRunner.class)
public class InBasketFoldersFragmentTest {
    /**
     * Polls up to 1000 times: sleeps 5 ms so background work can progress, idles the main looper
     * so posted work runs, then asks the supplier. Returns the first non-null value, or null after
     * about 5 s of sleeping; boolean conditions are written as "? true : null" to fit this.
     */
    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 1000 && value == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            value = found.get();
        }
        return value;
    }

    /**
     * Uses a fixed 480x800 measure and layout, because a view that was never laid out gives
     * ListView no children for getChildAt and RecyclerView no bound holders.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Set by openInBasket, so the log-reading helpers work only after the in-basket has been
     * opened.
     */
    private StubServer server;

    /** Signs in, opens the drawer's In Basket page and waits for its folders. */
    private InBasketFoldersFragment openInBasket() throws Exception {
        // The folders replies are served in place, so tests that rewrite a reply copy a set to a
        // temp directory first.
        return openInBasket(new File("src/test/resources/inbasket/folders").toPath());
    }

    private InBasketFoldersFragment openInBasket(Path data, String... capabilities) throws Exception {
        server = new StubServer(data, 0).start();
        // BASE_2015 always leads the capability list and each extra one is appended; with "A" the
        // JSON becomes "capabilities":["BASE_2015","A"].
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"version\":\"8.2\",\"capabilities\":[\"BASE_2015\""
                + Stream.of(capabilities).map(c -> ",\"" + c + "\"").collect(Collectors.joining()) + "]}", ServerInfo.class));
        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        // Selects the In Basket entry as a drawer tap would, for every matching entry, with null
        // as the second argument.
        for (NavigationEntry entry : activity.getMenuEntries()) {
            if (MenuEntry.InBasket == entry.getMenuEntry()) {
                activity.onMenuEntrySelected(entry, null);
            }
        }
        // Returns null until the content frame holds the folders fragment with a child shown, so
        // waitFor keeps polling; the cast runs only after the instanceof check.
        return waitFor(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(com.brivitra.rover.R.id.content_frame);
            return shown instanceof InBasketFoldersFragment && ((InBasketFoldersFragment) shown).getShownFragment() != null
                    ? (InBasketFoldersFragment) shown : null;
        });
    }

    /** Opens the first folder and waits for its message rows. */
    private static RecyclerView openFirstFolder(InBasketFoldersFragment home) throws Exception {
        return openFolder(home, 0);
    }

    /** The shown folder list, laid out. */
    private static ListView folderList(InBasketFoldersFragment home) {
        // The cast holds only while the folder list is the shown child; once a folder opens, the
        // shown child is a message list.
        ListView folders = ((InBasketFoldersFragment.FolderList) home.getShownFragment()).getListView();
        layout(folders);
        return folders;
    }

    private static RecyclerView openFolder(InBasketFoldersFragment home, int position) throws Exception {
        ListView folders = folderList(home);
        // The position doubles as the child index, which matches while the list is laid out
        // unscrolled from the top.
        folders.performItemClick(folders.getChildAt(position), position, position);
        MessageListFragment list = waitFor(() -> home.getShownFragment() instanceof MessageListFragment
                && ((MessageListFragment) home.getShownFragment()).getView() != null ? (MessageListFragment) home.getShownFragment() : null);
        // Waits until the adapter holds at least the folder's summary count and that count is
        // positive. An empty folder never passes this wait, so the empty-folder test clicks its
        // folder directly.
        RecyclerView rows = waitFor(() -> {
            RecyclerView view = list.getView().findViewById(R.id.ib_message_list);
            MessageFolder<?> folder = (MessageFolder<?>) home.getInBasket().getFolderSummaries().get(position);
            return view != null && view.getAdapter() != null && folder.getSummaryCount() > 0 && view.getAdapter().getItemCount() >= folder.getSummaryCount() ? view : null;
        });
        layout(rows);
        return rows;
    }

    /** Opens the first message of the first folder and waits for its details. */
    private static View openFirstMessage(InBasketFoldersFragment home) throws Exception {
        // Clicks the first bound row, then waits until the pager's message body has text and
        // returns the pager's root view.
        openFirstFolder(home).findViewHolderForAdapterPosition(0).itemView.performClick();
        return waitFor(() -> {
            Fragment host = home.getShownFragment();
            MessagePagerFragment pager = host instanceof InBasketHostFragment ? ((InBasketHostFragment) host).getMessageListFragment() : null;
            View body = pager != null && pager.getView() != null ? pager.getView().findViewById(InBasketIds.message_body) : null;
            return body != null && ((TextView) body).length() > 0 ? pager.getView() : null;
        });
    }

    @Test
    public void theFoldersOpenTheirMessagesAndTheMessagesPage() throws Exception {
        InBasketFoldersFragment home = openInBasket();
        // The end of the command path names the service that was called.
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("Epic.Mobile.InBasket.LoadFolderSummaries")));
        ListView folders = folderList(home);
        // Two folders come from the reply, and the first row's second line joins the new and total
        // counts: "1 new, 2 total".
        assertEquals(2, folders.getCount());
        assertEquals("Staff Messages", ((TextView) folders.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("1 new, 2 total", ((TextView) folders.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        RecyclerView rows = openFirstFolder(home);
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("Epic.Mobile.InBasket.LoadMessageList")));
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Call back about labs", ((TextView) first.findViewById(InBasketIds.subject)).getText().toString());

        first.performClick();
        // Waits through the host fragment, its message pager fragment and that fragment's view
        // before taking the pager from the view.
        IBPager pager = waitFor(() -> home.getShownFragment() instanceof InBasketHostFragment
                && ((InBasketHostFragment) home.getShownFragment()).getMessageListFragment() != null
                && ((InBasketHostFragment) home.getShownFragment()).getMessageListFragment().getView() != null
                ? (IBPager) ((InBasketHostFragment) home.getShownFragment()).getMessageListFragment().getView().findViewById(R.id.message_pager) : null);
        // Two pages, one per message in the folder; moving to page 1 and idling lets the change
        // apply.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        server.stop();
    }

    @Test
    public void aStaffMessageOpensWithTheServersMessage() throws Exception {
        View message = openFirstMessage(openInBasket());
        // The first GetStaffMessages request loads message M1, and get() throws if no such request
        // was logged.
        String load = server.getLog().stream().filter(r -> r[0].endsWith("GetStaffMessages")).findFirst().get()[1];
        assertTrue(load, load.contains("\"LastMessageIdentifier\":\"M1^1\""));
        assertEquals("Call back about labs", ((TextView) message.findViewById(InBasketIds.message_subject)).getText().toString());
        assertEquals("Please call the patient about the potassium result.\nThanks",
                ((TextView) message.findViewById(InBasketIds.message_body)).getText().toString());
        server.stop();
    }

    /** The page the pager shows. */
    private static BaseMessageFragment shownMessage(View pagerView) {
        IBPager pager = pagerView.findViewById(R.id.message_pager);
        // Asks the adapter for the page fragment at the current index.
        return (BaseMessageFragment) ((MessagePagerFragment.MessagePagerAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem());
    }

    /** Runs the app until no command of the message runs any more: a second command is refused while one runs. */
    private static void waitForCommandsToEnd(BaseMessageFragment message) throws InterruptedException {
        // A running command shows as a child fragment tagged with CommandExecutor's class name,
        // and the wait ends once no fragment holds that tag.
        waitFor(() -> message.getChildFragmentManager().findFragmentByTag(com.brivitra.inbasket.executor.CommandExecutor.class.getName()) == null ? true : null);
    }

    private String request(String command, String containing) throws InterruptedException {
        // Waits for a request whose path ends with the command and whose body holds the text. It
        // then asserts that one was found, naming both in the failure message, and returns the
        // body.
        String body = waitFor(() -> server.getLog().stream().filter(r -> r[0].endsWith(command) && r[1].contains(containing)).map(r -> r[1]).findFirst().orElse(null));
        assertTrue(command + " with " + containing, body != null);
        return body;
    }

    @Test
    public void doneRunsTheMessagesCommandAndTheMessageLeavesThePager() throws Exception {
        // A temp copy of the folders replies, so the ExecuteCommand reply can be rewritten during
        // the test.
        Path data = OpenMarTest.replies(Files.createTempDirectory("inbasket"), "/inbasket/folders");
        Path execute = data.resolve("urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.ExecuteCommand.json");
        InBasketFoldersFragment home = openInBasket(data);
        View pagerView = openFirstMessage(home);
        BaseMessageFragment message = shownMessage(pagerView);
        // Opening the message audits it (ViewReport, the same server command); while that runs a tap is refused.
        request("ExecuteCommand", "\"CommandID\":\"ViewReport\"");
        waitForCommandsToEnd(message);
        // Written only after the audit's command ended, so the audit read the original reply and
        // only Done gets Remove.
        Files.write(execute, "{\"Action\": \"Remove\"}".getBytes());
        IBToolbar toolbar = message.getView().findViewById(InBasketIds.toolbar_container);
        assertEquals("Done", ((TextView) toolbar.getChildAt(0)).getText().toString());
        toolbar.getChildAt(0).performClick();
        // The tap sends the command at once; the main looper is not run while waiting, so nothing acts on the reply yet.
        String done = null;
        // Polls the log for up to 1000 rounds of 5 ms without idling the looper.
        for (int i = 0; i < 1000 && done == null; i++) {
            Thread.sleep(5);
            done = server.getLog().stream().filter(r -> r[0].endsWith("ExecuteCommand") && r[1].contains("\"CommandID\":\"Done\"")).map(r -> r[1]).findFirst().orElse(null);
        }
        assertTrue(done, done.contains("\"MessageID\":\"M1\""));
        // One task at a time until the message leaves the pager, so the next page's own audit gets the plain reply.
        IBPager pager = pagerView.findViewById(R.id.message_pager);
        // Each round sleeps 5 ms so the reply can arrive, then runs queued main-looper tasks one
        // at a time, stopping as soon as the pager drops to one page.
        for (int i = 0; i < 1000 && pager.getAdapter().getCount() == 2; i++) {
            Thread.sleep(5);
            while (pager.getAdapter().getCount() == 2 && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Restored before the looper runs on, so later ExecuteCommand requests get the no-action
        // reply.
        Files.write(execute, "{\"Action\": \"None\"}".getBytes());
        assertEquals(1, pager.getAdapter().getCount());
        // The folder's next message takes the page and loads.
        assertEquals("M2", shownMessage(pagerView).getMessageId());
        // The page that took over loads M2 with its own GetStaffMessages request.
        request("GetStaffMessages", "\"LastMessageIdentifier\":\"M2^1\"");
        server.stop();
    }

    /** The folders' replies with the composer's over them. */
    private static Path composeData() throws Exception {
        return OpenMarTest.replies(Files.createTempDirectory("inbasket"), "/inbasket/folders", "/inbasket/compose");
    }

    /** Builds the composer the app started and waits for its page. */
    private static ComposeMessageFragment openComposer(Activity from) throws Exception {
        // Robolectric only records a started activity, so the composer is built here from the
        // recorded intent after its target class is checked.
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(IBComposeActivity.class.getName(), intent.getComponent().getClassName());
        IBComposeActivity composer = Robolectric.buildActivity(IBComposeActivity.class, intent).setup().get();
        // Returns the composer page, found by its class-name tag, once its message input is shown.
        return waitFor(() -> {
            ComposeMessageFragment page = (ComposeMessageFragment) composer.getSupportFragmentManager().findFragmentByTag(ComposeMessageFragment.class.getName());
            return page != null && page.getView() != null && page.getView().findViewById(InBasketIds.message_input).isShown() ? page : null;
        });
    }

    /**
     * Sets the text straight into the field, which runs its text listeners as typing would.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void aReplyOpensTheComposerWithTheServersReplyAndSendsTheTypedText() throws Exception {
        // With INBASKET_PATIENT_CALLS the reply loads through LoadReplyForwardInfo and is sent
        // through ReplyForwardMessage, unlike the next test, which sends through InBasket.SendMsg.
        InBasketFoldersFragment home = openInBasket(composeData(), "INBASKET_PATIENT_CALLS");
        BaseMessageFragment message = shownMessage(openFirstMessage(home));
        request("ExecuteCommand", "\"CommandID\":\"ViewReport\"");
        waitForCommandsToEnd(message);
        TextView reply = (TextView) ((IBToolbar) message.getView().findViewById(InBasketIds.toolbar_container)).getChildAt(0);
        assertEquals("Reply", reply.getText().toString());
        reply.performClick();

        ComposeMessageFragment composer = openComposer(home.requireActivity());
        request("LoadReplyForwardInfo", "\"MessageID\":\"M1\"");
        View page = composer.getView();
        assertEquals("ib_reply_prefix Call back about labs", ((TextView) page.findViewById(InBasketIds.subject_input)).getText().toString());
        // The recipient comes from the server's reply-forward data.
        assertEquals("Baker, Bo", composer.getSelectedRecipients().get(0).getName());
        type(page, InBasketIds.message_input, "Called, potassium is fine.");
        shadowOf(composer.requireActivity()).clickMenuItem(InBasketIds.menu_send);
        String sent = request("ReplyForwardMessage", "Called, potassium is fine.");
        // The sent body carries the recipient E1 and the message M1, and the composer then
        // finishes.
        assertTrue(sent, sent.contains("\"E1\"") && sent.contains("\"MessageID\":\"M1\""));
        assertTrue(waitFor(() -> composer.requireActivity().isFinishing() ? true : null));
        server.stop();
    }

    /** Without INBASKET_PATIENT_CALLS the reply is built from the message itself: its subject, its sender as recipient, its text. */
    @Test
    public void aReplyOnALegacyServerCarriesTheMessagesSubjectSenderAndText() throws Exception {
        InBasketFoldersFragment home = openInBasket(composeData());
        BaseMessageFragment message = shownMessage(openFirstMessage(home));
        request("ExecuteCommand", "\"CommandID\":\"ViewReport\"");
        waitForCommandsToEnd(message);
        ((IBToolbar) message.getView().findViewById(InBasketIds.toolbar_container)).getChildAt(0).performClick();

        ComposeMessageFragment composer = openComposer(home.requireActivity());
        View page = composer.getView();
        assertEquals("ib_reply_prefix Call back about labs", ((TextView) page.findViewById(InBasketIds.subject_input)).getText().toString());
        // The original message's text ends the quoted original-message field.
        assertTrue(((TextView) page.findViewById(InBasketIds.original_message)).getText().toString().endsWith("Please call the patient about the potassium result.\nThanks"));
        type(page, InBasketIds.message_input, "Called back.");
        shadowOf(composer.requireActivity()).clickMenuItem(InBasketIds.menu_send);
        String sent = request("InBasket.SendMsg", "Called back.");
        // The SendMsg body carries the sender E1 as recipient and the prefixed subject.
        assertTrue(sent, sent.contains("\"E1\"") && sent.contains("ib_reply_prefix Call back about labs"));
        server.stop();
    }

    @Test
    public void theStaffFolderComposesANewMessageToAFoundRecipient() throws Exception {
        InBasketFoldersFragment home = openInBasket(composeData());
        openFirstFolder(home);
        // The compose item sits on the activity's options menu while the staff folder is open.
        shadowOf(home.requireActivity()).clickMenuItem(InBasketIds.menu_compose);
        ComposeMessageFragment composer = openComposer(home.requireActivity());

        RecipientSearchFragment to = (RecipientSearchFragment) composer.getChildFragmentManager().findFragmentByTag(RecipientSearchFragment.class.getName());
        type(to.getView(), InBasketIds.search_input, "Nurse");
        assertTrue(composer.getSearchQuery().length() > 0);
        // Advances the main looper clock by 500 ms so tasks posted with a delay run, then waits
        // for result rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LinearLayout found = to.getView().findViewById(InBasketIds.search_results);
        waitFor(() -> found.getChildCount() > 0 ? true : null);
        // Choosing a result clears the search text and adds E2 as the first selected recipient.
        found.getChildAt(0).performClick();
        assertEquals("", composer.getSearchQuery());
        assertEquals("E2", composer.getSelectedRecipients().get(0).getID());

        type(composer.getView(), InBasketIds.subject_input, "Labs");
        type(composer.getView(), InBasketIds.message_input, "Bring the labs to rounds.");
        shadowOf(composer.requireActivity()).clickMenuItem(InBasketIds.menu_send);
        // The SendMsg body carries E2 and the typed subject.
        String sent = request("SendMsg", "Bring the labs to rounds.");
        assertTrue(sent, sent.contains("\"E2\"") && sent.contains("Labs"));
        assertTrue(waitFor(() -> composer.requireActivity().isFinishing() ? true : null));
        server.stop();
    }

    @Test
    public void aNewMessageWithoutAChosenRecipientIsNotSent() throws Exception {
        InBasketFoldersFragment home = openInBasket(composeData());
        openFirstFolder(home);
        shadowOf(home.requireActivity()).clickMenuItem(InBasketIds.menu_compose);
        ComposeMessageFragment composer = openComposer(home.requireActivity());
        type(composer.getView(), InBasketIds.message_input, "Bring the labs to rounds.");

        // Text left in the search without a choice is named first; with none, the missing recipient.
        RecipientSearchFragment to = (RecipientSearchFragment) composer.getChildFragmentManager().findFragmentByTag(RecipientSearchFragment.class.getName());
        type(to.getView(), InBasketIds.search_input, "Nur");
        shadowOf(composer.requireActivity()).clickMenuItem(InBasketIds.menu_send);
        assertEquals("ib_recipient_not_chosen Nur", shownDialogMessage());
        type(to.getView(), InBasketIds.search_input, "");
        shadowOf(composer.requireActivity()).clickMenuItem(InBasketIds.menu_send);
        assertEquals("ib_no_recipients_error", shownDialogMessage());
        // Neither attempt sent anything, and the composer stays open.
        assertTrue(server.getLog().stream().noneMatch(r -> r[0].endsWith("SendMsg")));
        assertTrue(!composer.requireActivity().isFinishing());
        server.stop();
    }

    private static String shownDialogMessage() {
        // Idles so that a dialog shown by a posted task exists, then reads the latest dialog's
        // message view; this fails if no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Drags the row to the list's left edge, as the user's swipe does (the device's swipe step). */
    private static void swipe(RecyclerView list, int position) {
        // Starts 1 px inside the row's right edge at mid-height and moves left in ten 10 ms steps
        // of a tenth of x, ending at 0. With x=479 the moves go 431.1, 383.2, and so on down to 0,
        // and the up event comes at t+110.
        View row = list.getChildAt(position);
        float x = row.getRight() - 1;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Lets time pass (the swipe's animation, the reply) until the condition holds; lays the list out. */
    private static <T> T settle(RecyclerView list, Supplier<T> found) throws InterruptedException {
        // Runs up to 500 rounds of a 5 ms sleep plus 10 ms of looper time, laying the list out
        // again each round so rows that moved or came back are children again; returns null if the
        // condition never held.
        T value = null;
        for (int i = 0; i < 500 && value == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            layout(list);
            value = found.get();
        }
        return value;
    }

    private static String firstSubject(RecyclerView list) {
        // Returns null when the first child has no subject view, which keeps settle waiting.
        TextView subject = list.getChildAt(0).findViewById(InBasketIds.subject);
        return subject == null ? null : subject.getText().toString();
    }

    @Test
    public void aSwipeDefersTheMessageAndUndoBringsItBack() throws Exception {
        InBasketFoldersFragment home = openInBasket();
        RecyclerView rows = openFirstFolder(home);
        swipe(rows, 0);
        // The swipe sends ChangeMessageStatus deferring M1; the snackbar's action view is the
        // undo, and the list now starts at the next message.
        String defer = settle(rows, () -> server.getLog().stream().filter(r -> r[0].endsWith("ChangeMessageStatus")).map(r -> r[1]).findFirst().orElse(null));
        assertTrue(defer, defer.contains("\"MessageIDs\":\"M1\"") && defer.contains("\"NewStatus\":\"Defer\""));
        View undo = settle(rows, () -> rows.getRootView().findViewById(com.google.android.material.R.id.snackbar_action));
        assertEquals("Shift handoff", firstSubject(rows));

        undo.performClick();
        // Undo sends an Undefer request for M1, and the message returns to the top.
        String undefer = settle(rows, () -> server.getLog().stream().filter(r -> r[0].endsWith("ChangeMessageStatus") && r[1].contains("Undefer")).map(r -> r[1]).findFirst().orElse(null));
        assertTrue(undefer, undefer.contains("\"MessageIDs\":\"M1\""));
        assertEquals("Call back about labs", settle(rows, () -> "Call back about labs".equals(firstSubject(rows)) ? firstSubject(rows) : null));
        server.stop();
    }

    @Test
    public void scrollingToTheEndOfAPartialListLoadsTheNextMessages() throws Exception {
        Path data = OpenMarTest.replies(Files.createTempDirectory("inbasket"), "/inbasket/folders");
        Path list = data.resolve("Epic.Mobile.InBasket.LoadMessageList.json");
        // Turns HasMoreMessages on so the folder counts as partial; the same file answers the next
        // page too.
        Files.write(list, new String(Files.readAllBytes(list)).replace("\"HasMoreMessages\": false", "\"HasMoreMessages\": true").getBytes());
        InBasketFoldersFragment home = openInBasket(data);
        RecyclerView rows = openFirstFolder(home);
        // Only 120 px high, so some rows lie outside the view and the scroll reaches the list's
        // end.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 120);
        rows.scrollBy(0, 2000);
        // The next page starts at offset 2, after the two loaded messages, and the same reply adds
        // two more, making 4.
        request("LoadMessageList", "\"MessageOffset\":2");
        assertEquals(Integer.valueOf(4), waitFor(() -> home.getInBasket().getFolder("1").getSummaryCount() == 4 ? 4 : null));
        server.stop();
    }

    @Test
    public void aRefusedDeferOffersRetryOrUndoAndUndoPutsTheMessageBackWithoutTheServer() throws Exception {
        Path data = OpenMarTest.replies(Files.createTempDirectory("inbasket"), "/inbasket/folders");
        // The ChangeMessageStatus reply is replaced so the defer is refused and the confirm dialog
        // opens.
        Files.write(data.resolve("urn:epicsystems-com:EpicOnHand.2011-03.Services.InBasket.ChangeMessageStatus.json"), "{\"ChangeMessageStatusResult\": \"0\"}".getBytes());
        InBasketFoldersFragment home = openInBasket(data);
        RecyclerView rows = openFirstFolder(home);
        MessageListFragment<?> list = (MessageListFragment<?>) home.getShownFragment();
        swipe(rows, 0);
        // The dialog is found by its class-name tag among the list's child fragments, while the
        // message is already gone from the first row.
        MessageListFragment.DeferConfirmDialog refused = settle(rows, () -> (MessageListFragment.DeferConfirmDialog) list.getChildFragmentManager()
                .findFragmentByTag(MessageListFragment.DeferConfirmDialog.class.getName()));
        assertEquals("Shift handoff", firstSubject(rows));

        ((androidx.appcompat.app.AlertDialog) refused.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button, the message is back in the first row, and the log still holds
        // only the one refused request, so undo sent nothing.
        assertEquals("Call back about labs", settle(rows, () -> "Call back about labs".equals(firstSubject(rows)) ? firstSubject(rows) : null));
        assertEquals(1, server.getLog().stream().filter(r -> r[0].endsWith("ChangeMessageStatus")).count());
        server.stop();
    }

    /** A legacy folder (GetStaffMessages) with no messages and no summary row shows its empty text. */
    @Test
    public void anEmptyLegacyFolderShowsNoMessages() throws Exception {
        Path data = typesData("");
        // An empty GetStaffMessages reply over the types set; the folder is clicked directly,
        // because openFolder waits for a positive message count.
        Files.write(data.resolve("urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetStaffMessages.json"), "{\"Messages\": []}".getBytes());
        InBasketFoldersFragment home = openInBasket(data);
        ListView folders = folderList(home);
        int position = folderOfType(home, "54");
        folders.performItemClick(folders.getChildAt(position), position, position);
        // Waits until the message list's empty-text view is shown.
        TextView empty = waitFor(() -> home.getShownFragment() instanceof MessageListFragment && home.getShownFragment().getView() != null
                && home.getShownFragment().getView().findViewById(R.id.ib_empty_message).isShown()
                ? (TextView) home.getShownFragment().getView().findViewById(R.id.ib_empty_message) : null);
        assertEquals("ib_no_messages", empty.getText().toString());
        server.stop();
    }

    /** An old-format type record with its Done flag but no command list still lets the folders load. */
    @Test
    public void anOldFormatTypeRecordWithoutCommandsStillListsTheFolders() throws Exception {
        Path data = OpenMarTest.replies(Files.createTempDirectory("inbasket"), "/inbasket/folders");
        Path summaries = data.resolve("Epic.Mobile.InBasket.LoadFolderSummaries.json");
        // Adds one more pipe-separated field to the staff type record in the summaries reply.
        Files.write(summaries, new String(Files.readAllBytes(summaries)).replace("1|STAFF|1^", "1|STAFF|1|1^").getBytes());
        InBasketFoldersFragment home = openInBasket(data);
        ListView folders = folderList(home);
        assertEquals(2, folders.getCount());
        assertEquals("Staff Messages", ((TextView) folders.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        server.stop();
    }

    /** The position of the type's folder in the folder list. */
    private static int folderOfType(InBasketFoldersFragment home, String type) {
        // Walks the summaries until the message type matches; a type that is absent runs off the
        // end of the list and throws.
        java.util.List<?> folders = home.getInBasket().getFolderSummaries();
        int position = 0;
        while (!type.equals(((MessageFolder<?>) folders.get(position)).getMessageType())) {
            position++;
        }
        return position;
    }

    /** Opens the type's folder and its first message, the server answering with the data's replies for the type (files "type-command.json"); gives the message's page once loaded. */
    private BaseMessageFragment openMessageOfType(InBasketFoldersFragment home, Path data, String type) throws Exception {
        // Copies each "type-name" file over "name": for type 7, a file "7-X.json" replaces
        // "X.json". The copies stay in place, so later types see earlier replacements unless they
        // bring their own.
        for (File reply : data.toFile().listFiles((dir, name) -> name.startsWith(type + "-"))) {
            Files.copy(reply.toPath(), data.resolve(reply.getName().substring(type.length() + 1)), StandardCopyOption.REPLACE_EXISTING);
        }
        openFolder(home, folderOfType(home, type)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return waitFor(() -> {
            Fragment host = home.getShownFragment();
            MessagePagerFragment pager = host instanceof InBasketHostFragment ? ((InBasketHostFragment) host).getMessageListFragment() : null;
            BaseMessageFragment page = pager != null && pager.getView() != null ? shownMessage(pager.getView()) : null;
            // The page is ready once it has its server response and a view.
            return page != null && page.hasResponse() && page.getView() != null ? page : null;
        });
    }

    /** Back from a message to the folders. */
    private static void backToFolders(InBasketFoldersFragment home) throws Exception {
        home.navigateToList();
        home.navigateToList();
        // Waits until the folder list is the shown child again.
        waitFor(() -> home.getShownFragment() instanceof InBasketFoldersFragment.FolderList ? true : null);
    }

    /** Whether a text view or a loaded web page of the tree shows the text. */
    private static boolean shows(View view, String text) {
        // Matches text views by substring and web views by the data last loaded into their shadow,
        // and recurses through child views.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL() != null
                && shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data.contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The types data with the files of the prefix ("haiku-"; none when empty) over it. */
    private static Path typesData(String prefix) throws Exception {
        Path data = OpenMarTest.replies(Files.createTempDirectory("inbasket"), "/inbasket/types");
        // With an empty prefix the filter matches nothing; otherwise "haiku-X.json" is copied over
        // "X.json".
        for (File reply : data.toFile().listFiles((dir, name) -> !prefix.isEmpty() && name.startsWith(prefix))) {
            Files.copy(reply.toPath(), data.resolve(reply.getName().substring(prefix.length())), StandardCopyOption.REPLACE_EXISTING);
        }
        return data;
    }

    /**
     * Opens each type's first message; a row is the type, its page, the load request (command and a text of it) and the texts
     * of the server's replies the page shows. Gives the last page.
     */
    private BaseMessageFragment openEach(InBasketFoldersFragment home, Path data, Object[]... types) throws Exception {
        BaseMessageFragment page = null;
        for (Object[] type : types) {
            // Each type after the first starts again from the folder list.
            if (page != null) {
                backToFolders(home);
            }
            // shown is a fresh local for each row, because the lambda below cannot capture page,
            // which is reassigned.
            BaseMessageFragment shown = openMessageOfType(home, data, (String) type[0]);
            page = shown;
            // The page's class must equal the expected one exactly, with the type code as the
            // failure message.
            assertEquals((String) type[0], type[1], page.getClass());
            // The load request must appear first, then every later text of the row must show in
            // the page.
            request((String) type[2], (String) type[3]);
            for (int i = 4; i < type.length; i++) {
                String text = (String) type[i];
                assertTrue(type[0] + " shows " + text, waitFor(() -> shows(shown.getView(), text) ? true : null) != null);
            }
        }
        return page;
    }

    @Test
    public void eachMessageTypeOpensItsDetailWithTheServersData() throws Exception {
        Path data = typesData("");
        InBasketFoldersFragment home = openInBasket(data, "BASE_2012", "IB_PATIENT_REMINDERS_FOLDER", "INBASKET_PATIENT_CALLS", "IB_ACTIVITY_COMMAND_EXECUTION_2018",
                "IB_CHART_COMPLETION", "IB_HOME_CARE_CASE_COMM", "ROVER_IB_VIDEO_VISIT_MESSAGE", "IB_PATIENT_ESCALATION", "ROVER_IB_EMESSAGING_NOTIFICATION");
        String report = "GetReportHTML";
        BaseMessageFragment advice = openEach(home, data,
                // report-style folders: the message's details, then the server's report for it
                new Object[]{"23", com.brivitra.inbasket.messagedetail.MessageDetailFragment.class, report, "IBREMINDER", "<p>Reminder: flu shot</p>"},
                new Object[]{"340", com.brivitra.inbasket.messagedetail.MessageDetailFragment.class, report, "IBHOMECARE", "Home Care report"},
                new Object[]{"645", com.brivitra.inbasket.messagedetail.MessageDetailFragment.class, report, "IBESCALATION", "Patient Escalation report"},
                new Object[]{"760", com.brivitra.inbasket.messagedetail.MessageDetailFragment.class, report, "IBEMSG", "eMessaging report"},
                // a patient call loads with its own service
                new Object[]{"7", com.brivitra.inbasket.patientcalls.PatientCallFragment.class, "LoadPatientCallMessage", "\"MessageID\":\"C1\"",
                        "Wants refill info", "Patient asks about her refill."},
                new Object[]{"264", com.brivitra.inbasket.offlinedocumentationchecks.OfflineDocCheckDetailFragment.class, "LoadMessageDetails", "\"MessageID\":\"D1\"",
                        "Vitals not filed", "Vitals taken offline\nwere not filed."},
                new Object[]{"380", com.brivitra.inbasket.chartcompletion.ChartCompletionMessageViewFragment.class, "LoadMessageDetails", "\"MessageID\":\"H1\"",
                        "Sign progress note", "Please sign\ntoday.", "Baker, Bo"},
                new Object[]{"470", com.brivitra.inbasket.videovisits.VideoVisitMessageFragment.class, "LoadMessageDetails", "\"MessageID\":\"V1\"", "Video visit at 2 pm"},
                // patient medical advice, legacy loading: the list and the message from GetStaffMessages
                new Object[]{"54", com.brivitra.inbasket.patientmedadvice.MedAdviceFragment.class, "GetStaffMessages", "\"LastMessageIdentifier\":\"A1^1\"",
                        "Rash after new medicine", "I have a rash since yesterday.\nShould I stop it?"});
        // The advice's attachment opens in the viewer, which asks the server for the file.
        advice.getView().findViewById(InBasketIds.ATTACHMENT_ROW).performClick();
        // Clicking the attachment row asks GetMediaByName for rash.png.
        request("GetMediaByName", "rash.png");
        server.stop();
    }

    /** Runs the app as the Haiku app (the manifest's applicationTypeId 1): it offers the folders Rover leaves out. */
    private static void asHaikuApp() {
        setApplicationType(1);
    }

    /** The parsed manifest outlives the test, so the app's own type is put back for the test classes after this one. */
    @org.junit.After
    public void asRoverApp() {
        setApplicationType(2);
    }

    private static void setApplicationType(int type) {
        // Writes applicationTypeId into the package's meta-data through the package manager
        // shadow, then initialises AppEnvironment again so it reads the new value.
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData.putInt("applicationTypeId", type);
        app.core.environment.AppEnvironment.initialize(application);
    }

    @Test
    public void theHaikuOnlyTypesOpenTheirDetailsInTheHaikuApp() throws Exception {
        asHaikuApp();
        Path data = typesData("haiku-");
        InBasketFoldersFragment home = openInBasket(data, "BASE_2012", "IB_ACTIVITY_COMMAND_EXECUTION_2018", "LIMITED_ORDERING", "IB_REFERRALS", "IB_EVISIT_MESSAGE",
                "IB_CC_CHARTS_FOLDER");
        // In this app the summaries request's MessageTypes starts with 1,8,54,386,32.
        request("LoadFolderSummaries", "\"MessageTypes\":\"1,8,54,386,32,");
        String report = "GetReportHTML";
        BaseMessageFragment refill = openEach(home, data,
                // results: the summary (legacy message) with the order's report
                new Object[]{"8", com.brivitra.inbasket.results.ResultsSummaryFragment.class, "GetStaffMessages", "\"LastMessageIdentifier\":\"L1^1\"",
                        "Potassium (serum)", "1 of 1 resulted", "Potassium 5.9 mmol/L (H)"},
                // co-sign: the legacy list of clinic orders, the message as a HIM deficiency
                new Object[]{"386", com.brivitra.inbasket.cosign.CosignDetailFragment.class, "LoadCosignOrderMessageItem", "\"MessageID\":\"G1\"",
                        "Verbal orders", "Ward 3 admission"},
                new Object[]{"249", com.brivitra.inbasket.messagedetail.MessageDetailFragment.class, report, "IBREFERRAL", "Referrals report"},
                new Object[]{"314", com.brivitra.inbasket.messagedetail.MessageDetailFragment.class, report, "IBEVISIT", "E-Visits report"},
                new Object[]{"90", com.brivitra.inbasket.messagedetail.MessageDetailFragment.class, report, "IBCCCHARTS", "CC Charts report"},
                new Object[]{"32", com.brivitra.inbasket.rxrequest.RxRequestMessageFragment.class, "GetStaffMessages", "\"LastMessageIdentifier\":\"X1^1\"",
                        "Main St Pharmacy", "Lisinopril 10 mg\n30 tablets"});
        // The refill host's patient reports: nothing in the code calls its ReportListener, so the test opens the
        // medication reconciliation report, shown once access to the patient is checked.
        com.brivitra.inbasket.rxrequest.RxReportFragment host = (com.brivitra.inbasket.rxrequest.RxReportFragment) home.getShownFragment();
        // Called directly with the refill's patient and encounter E2001; it requests GetReportHTML
        // for 78505, whose title then shows in the host.
        host.openPatientReport(refill.getPatient(), "E2001");
        request("GetReportHTML", "78505");
        assertTrue(waitFor(() -> shows(host.getView(), "Medication reconciliation") ? true : null));
        server.stop();
    }

    /** A referral's row in its folder shows the referral's subject and who referred the patient. */
    @Test
    public void aReferralRowShowsItsSubjectAndReferrer() throws Exception {
        asHaikuApp();
        Path data = typesData("haiku-");
        // openFolder is used here instead of openMessageOfType, so the 249 list reply is copied
        // over the default by hand.
        Files.copy(data.resolve("249-Epic.Mobile.InBasket.LoadMessageList.json"), data.resolve("Epic.Mobile.InBasket.LoadMessageList.json"), StandardCopyOption.REPLACE_EXISTING);
        InBasketFoldersFragment home = openInBasket(data, "BASE_2012", "IB_REFERRALS");
        View row = openFolder(home, folderOfType(home, "249")).findViewHolderForAdapterPosition(0).itemView;
        // The row is already bound, so the server can stop before its views are read.
        server.stop();

        assertEquals("Cardiology referral", ((TextView) row.findViewById(InBasketIds.REFERRAL_SUBJECT)).getText().toString());
        assertTrue(shows(row, "Dr. Cole"));
    }

    @Test
    public void aResultMessagesReminderOpensTheComposerWithTheServersReminderAndSendsIt() throws Exception {
        asHaikuApp();
        Path data = typesData("haiku-");
        InBasketFoldersFragment home = openInBasket(data, "BASE_2012", "IB_ACTIVITY_COMMAND_EXECUTION_2018", "IB_PT_REMINDER_E4C");
        BaseMessageFragment results = openMessageOfType(home, data, "8");
        request("ExecuteCommand", "\"CommandID\":\"ViewReport\"");
        waitForCommandsToEnd(results);
        TextView reminder = (TextView) ((IBToolbar) results.getView().findViewById(InBasketIds.toolbar_container)).getChildAt(0);
        // With IB_PT_REMINDER_E4C the results message's first toolbar command is Reminder.
        assertEquals("Reminder", reminder.getText().toString());
        reminder.performClick();

        ComposeMessageFragment composer = openComposer(home.requireActivity());
        // The composer loads the reminder for L1, which fills in the subject and the recipient E5.
        request("LoadPtReminderDetails", "\"MessageID\":\"L1\"");
        assertEquals("Recheck potassium", ((TextView) composer.getView().findViewById(InBasketIds.subject_input)).getText().toString());
        assertEquals("E5", composer.getSelectedRecipients().get(0).getID());
        type(composer.getView(), InBasketIds.message_input, "Please recheck in a week.");
        shadowOf(composer.requireActivity()).clickMenuItem(InBasketIds.menu_send);
        String sent = request("SendMsg", "Please recheck in a week.");
        assertTrue(sent, sent.contains("\"E5\"") && sent.contains("Recheck potassium"));
        assertTrue(waitFor(() -> composer.requireActivity().isFinishing() ? true : null));
        server.stop();
    }

    /**
     * Opens the patient call (access to its patient granted) whose one command is the given one, the message item's fields
     * added, and taps the command; gives the activity it starts.
     */
    private Intent runPatientCallsCommand(String commandId, String itemFields) throws Exception {
        Path data = typesData("");
        // Copied without REPLACE_EXISTING, so this throws if that reply file already exists.
        Files.copy(data.resolve("32-Epic.Mobile.Core.CheckBreakTheGlass.json"), data.resolve("Epic.Mobile.Core.CheckBreakTheGlass.json"));
        Path message = data.resolve("Epic.Mobile.InBasket.LoadPatientCallMessage.json");
        // Inserts itemFields right after the message item's encounter. It replaces the empty
        // command list with one command whose ID, title and parent are all commandId, e.g.
        // DialPatient.
        Files.write(message, new String(Files.readAllBytes(message)).replace("\"Encounter\": \"E2001\"}", "\"Encounter\": \"E2001\"}" + itemFields)
                .replace("\"Commands\": []", "\"Commands\": [{\"CommandID\": \"" + commandId + "\", \"Title\": \"" + commandId + "\", \"ParentCommandID\": \"" + commandId + "\"}]").getBytes());
        BaseMessageFragment call = openMessageOfType(openInBasket(data, "INBASKET_PATIENT_CALLS"), data, "7");
        // Waits for the commands started on opening to end, because a tap is refused while one
        // runs.
        waitForCommandsToEnd(call);
        ((IBToolbar) call.getView().findViewById(InBasketIds.toolbar_container)).getChildAt(0).performClick();
        // Returns the intent the tap starts, or null if none was recorded in time.
        return waitFor(() -> shadowOf(call.requireActivity()).getNextStartedActivity());
    }

    @Test
    public void aQuickNoteWhoseRecipientsDoNotLoadShowsTheServersErrorInTheComposer() throws Exception {
        // The composer is built from the intent that the QuickNote command started.
        IBComposeActivity composer = Robolectric.buildActivity(IBComposeActivity.class, runPatientCallsCommand("QuickNote", "")).setup().get();
        // The server has no GetQuickNoteRecipient reply: its error shows in place of the page.
        request("GetQuickNoteRecipient", "\"MessageID\":\"C1\"");
        // The error for the missing reply shows somewhere in the window's view tree.
        assertTrue(waitFor(() -> shows(composer.getWindow().getDecorView(), "No data for Epic.Mobile.InBasket.GetQuickNoteRecipient") ? true : null));
        server.stop();
    }

    @Test
    public void aPatientCallsDialPatientOpensTheDialerOnTheCallBackNumber() throws Exception {
        // The added CallInformation supplies the number that the dialer intent carries as
        // tel:608-555-0100.
        Intent dialer = runPatientCallsCommand("DialPatient", ", \"CallInformation\": {\"PhoneNumber\": \"608-555-0100\"}");
        assertEquals("tel:608-555-0100", dialer.getDataString());
        server.stop();
    }

    @Test
    public void aMedicalAdvicesReplyToPatientRunsOnTheLegacyServerWithoutTheComposer() throws Exception {
        // The reply- files replace the default replies for this test.
        Path data = typesData("reply-");
        InBasketFoldersFragment home = openInBasket(data, "INBASKET_CUSTOM_COMMANDS");
        BaseMessageFragment advice = openMessageOfType(home, data, "54");
        request("ExecuteCommand", "\"CommandID\":\"ViewReport\"");
        waitForCommandsToEnd(advice);
        TextView reply = (TextView) ((IBToolbar) advice.getView().findViewById(InBasketIds.toolbar_container)).getChildAt(0);
        assertEquals("Reply to patient", reply.getText().toString());
        reply.performClick();
        // The tap sends command 12 through the 2010-01 ExecuteCommand service.
        request("2010-01.Services.InBasket.ExecuteCommand", "\"CommandID\":\"12\"");
        // The composer takes no ReplyToPatient command (it would throw), so none is started.
        assertEquals(null, shadowOf(home.requireActivity()).getNextStartedActivity());
        server.stop();
    }
}
