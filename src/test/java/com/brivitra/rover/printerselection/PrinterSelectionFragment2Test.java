/*
 * Runs the printer picker end to end under Robolectric. Each test signs in against a stub server
 * that answers from the /home/printers test resources. It hosts a Parent fragment that records the
 * printer it is handed, opens the picker through showFromOuterFragment, and clicks a row.
 * openPicker polls the main looper until the nested picker dialog lists three rows. choose lays
 * the list out by hand before clicking, and tearDown stops the server that openPicker started. The
 * first test reads back loadSavedPrinter and isSelectionExpired; the second turns on the
 * ROVER_CACHE_PRINTER capability and checks the request the server logged and what was kept
 * afterwards.
 */
package com.brivitra.rover.printerselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.file.Paths;

import stubs.server.StubServer;

/** The printer picker lists the server's printers; the chosen one is saved for the environment and user until it expires, unless the server fails to cache it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSelectionFragment2Test {
    /**
     * Host fragment for the picker. As its PrinterSelectionListener, it keeps the last printer
     * passed to onPrinterSelected in chosen, which stays null when none is handed on.
     */
    public static class Parent extends BaseFragment<Object, Object> implements PrinterSelectionListener {
        LabRecord chosen;

        @Override
        public void onPrinterSelected(LabRecord printer) {
            chosen = printer;
        }

        @Override
        public void onSelectionStopped(boolean isDismissed) {
        }
    }

    /**
     * Assigned only in openPicker, so every test must call openPicker before tearDown runs, or
     * server.stop() throws a NullPointerException.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The short sleep gives background work, such as a stub server reply, time to post to the main
     * looper; idle then runs everything queued there.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the stub server with the given server info and opens the picker; returns it once the list is shown. */
    private PrinterSelectionFragment openPicker(Parent parent, String serverInfo) throws Exception {
        // Port 0 lets the stub server take any free port; its canned files come from the
        // /home/printers resource folder.
        server = new StubServer(Paths.get(getClass().getResource("/home/printers").toURI()), 0).start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefServer", server.getUrl().replace("http://", "")).putBoolean("prefUseHTTPS", false).commit();
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        settings.setSessionTimeout(600);
        // The JSON sets the server's capabilities: the first test passes an empty object, the
        // second passes ROVER_CACHE_PRINTER.
        settings.setServerInfo(new Gson().fromJson(serverInfo, ServerInfo.class));
        settings.setUserID("U1");
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        // The connection and settings become the application context before any fragment is
        // created, so the picker's requests go to the stub server.
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));
        ((HaikuApplication) EpicApplication.getInstance()).startSessionTimeout(settings);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        PrinterSelectionFragment2.showFromOuterFragment(parent, null, false, false);
        PrinterSelectionFragment dialog = null;
        // Polls up to 1000 rounds of about 5 ms until the picker exists and its adapter has at
        // least three items. The dialog is nested: PrinterSelectionFragment2 sits in the parent's
        // child manager and PrinterSelectionFragment in its own child manager, both tagged with
        // their class names. If the limit is reached, the last lookup is returned even if it is
        // null.
        for (int i = 0; i < 1000 && (dialog == null || dialog.getAdapter().getItemCount() < 3); i++) {
            idle();
            PrinterSelectionFragment2 wrapper = (PrinterSelectionFragment2) parent.getChildFragmentManager().findFragmentByTag(PrinterSelectionFragment2.class.getName());
            dialog = wrapper == null ? null : (PrinterSelectionFragment) wrapper.getChildFragmentManager().findFragmentByTag(PrinterSelectionFragment.class.getName());
        }
        return dialog;
    }

    public static void choose(PrinterSelectionFragment dialog, int row) throws InterruptedException {
        // Looks for the first RecyclerView in the dialog window's view tree.
        RecyclerView rows = findRows(dialog.getDialog().getWindow().getDecorView());
        // Measuring and laying out the list at 480 by 800 creates its row views, so
        // getChildAt(row) has a view to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(row).performClick();
        idle();
    }

    @Test
    public void theChosenPrinterIsSavedForTheEnvironmentAndUserUntilItExpires() throws Exception {
        Parent parent = new Parent();
        PrinterSelectionFragment dialog = openPicker(parent, "{}");
        // The default entry, then the server's two printers
        assertEquals(3, dialog.getAdapter().getItemCount());

        // Row 2 is the second of the server's printers, since row 0 is the default entry.
        choose(dialog, 2);

        assertEquals("P2", parent.chosen.getID());
        Context context = RuntimeEnvironment.getApplication();
        String environment = ((HaikuApplication) EpicApplication.getInstance()).getEnvironment().getGuid();
        assertEquals("Ward 4 labels", PrinterSelectionFragment2.loadSavedPrinter(context, environment).getName());
        // Within a window of 60, the choice is still current for U1. The same choice counts as
        // expired for another user, U2, and for a window of 0.
        assertFalse(PrinterSelectionFragment2.isSelectionExpired(context, 60, environment, "U1"));
        assertTrue(PrinterSelectionFragment2.isSelectionExpired(context, 60, environment, "U2"));
        assertTrue(PrinterSelectionFragment2.isSelectionExpired(context, 0, environment, "U1"));
    }

    @Test
    public void aPrinterTheServerFailsToCacheIsNeitherSavedNorHandedOn() throws Exception {
        Parent parent = new Parent();
        // This server info turns on printer caching, so choosing a printer sends a cache request
        // to the server first.
        PrinterSelectionFragment dialog = openPicker(parent, "{\"capabilities\":[\"ROVER_CACHE_PRINTER\"]}");

        choose(dialog, 1);
        // Waits until the stub server has logged two requests, the second being the cache request
        // sent after the click; index 1 of a log entry holds the request body.
        for (int i = 0; i < 1000 && server.getLog().size() < 2; i++) {
            idle();
        }
        // One more idle lets the reply to that request be handled before the asserts.
        idle();

        // Row 1 is the first server printer, P1.
        assertTrue(server.getLog().get(1)[1].contains("\"SelectedPrinterID\":\"P1\""));
        assertNull(parent.chosen);
        assertNull(PrinterSelectionFragment2.loadSavedPrinter(RuntimeEnvironment.getApplication(),
                ((HaikuApplication) EpicApplication.getInstance()).getEnvironment().getGuid()));
        // The picker stays open for another choice
        assertTrue(dialog.getDialog().isShowing());
    }

    /**
     * Depth-first search in child order; returns the first RecyclerView found, or null when the
     * tree has none.
     */
    private static RecyclerView findRows(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRows(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
