package com.brivitra.inbasket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.rover.user.UserDrawerActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import stubs.server.StubServer;

/** The home drawer's in-basket lists the folders with their counts, opens a folder's messages and pages through them; a message opens with the server's data. */
@RunWith(RobolectricTestRunner.class)
public class InBasketFoldersFragmentTest {
    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 1000 && value == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            value = found.get();
        }
        return value;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private StubServer server;

    /** Signs in, opens the drawer's In Basket page and waits for its folders. */
    private InBasketFoldersFragment openInBasket() throws Exception {
        return openInBasket(new File("src/test/resources/inbasket/folders").toPath());
    }

    private InBasketFoldersFragment openInBasket(Path data) throws Exception {
        server = new StubServer(data, 0).start();
        EpicSettings settings = OpenPatientTest.signIn(server);
        settings.setServerInfo(new Gson().fromJson("{\"version\":\"8.2\",\"capabilities\":[\"BASE_2015\"]}", ServerInfo.class));
        UserDrawerActivity activity = Robolectric.buildActivity(UserDrawerActivity.class).setup().get();
        for (NavigationEntry entry : activity.getMenuEntries()) {
            if (MenuEntry.InBasket == entry.getMenuEntry()) {
                activity.onMenuEntrySelected(entry, null);
            }
        }
        return waitFor(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(com.brivitra.rover.R.id.content_frame);
            return shown instanceof InBasketFoldersFragment && ((InBasketFoldersFragment) shown).getShownFragment() != null
                    ? (InBasketFoldersFragment) shown : null;
        });
    }

    /** Opens the first folder and waits for its message rows. */
    private static RecyclerView openFirstFolder(InBasketFoldersFragment home) throws Exception {
        ListView folders = ((InBasketFoldersFragment.FolderList) home.getShownFragment()).getListView();
        layout(folders);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        MessageListFragment list = waitFor(() -> home.getShownFragment() instanceof MessageListFragment
                && ((MessageListFragment) home.getShownFragment()).getView() != null ? (MessageListFragment) home.getShownFragment() : null);
        RecyclerView rows = waitFor(() -> {
            RecyclerView view = list.getView().findViewById(R.id.ib_message_list);
            return view != null && view.getAdapter() != null && view.getAdapter().getItemCount() > 1 ? view : null;
        });
        layout(rows);
        return rows;
    }

    /** Opens the first message of the first folder and waits for its details. */
    private static View openFirstMessage(InBasketFoldersFragment home) throws Exception {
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
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("Epic.Mobile.InBasket.LoadFolderSummaries")));
        ListView folders = ((InBasketFoldersFragment.FolderList) home.getShownFragment()).getListView();
        layout(folders);
        assertEquals(2, folders.getCount());
        assertEquals("Staff Messages", ((TextView) folders.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("1 new, 2 total", ((TextView) folders.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        RecyclerView rows = openFirstFolder(home);
        assertTrue(server.getLog().stream().anyMatch(r -> r[0].endsWith("Epic.Mobile.InBasket.LoadMessageList")));
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Call back about labs", ((TextView) first.findViewById(InBasketIds.subject)).getText().toString());

        first.performClick();
        IBPager pager = waitFor(() -> home.getShownFragment() instanceof InBasketHostFragment
                && ((InBasketHostFragment) home.getShownFragment()).getMessageListFragment() != null
                && ((InBasketHostFragment) home.getShownFragment()).getMessageListFragment().getView() != null
                ? (IBPager) ((InBasketHostFragment) home.getShownFragment()).getMessageListFragment().getView().findViewById(R.id.message_pager) : null);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        server.stop();
    }

    @Test
    public void aStaffMessageOpensWithTheServersMessage() throws Exception {
        View message = openFirstMessage(openInBasket());
        String load = server.getLog().stream().filter(r -> r[0].endsWith("GetStaffMessages")).findFirst().get()[1];
        assertTrue(load, load.contains("\"LastMessageIdentifier\":\"M1^1\""));
        assertEquals("Call back about labs", ((TextView) message.findViewById(InBasketIds.message_subject)).getText().toString());
        assertEquals("Please call the patient about the potassium result.\nThanks",
                ((TextView) message.findViewById(InBasketIds.message_body)).getText().toString());
        server.stop();
    }
}
