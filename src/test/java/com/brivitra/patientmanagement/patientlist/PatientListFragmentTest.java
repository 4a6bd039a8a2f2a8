/*
 * Robolectric tests of PatientListFragment under a Parent fragment inside a HaikuActivity. Each
 * test goes through showList, which sets up the stub server, the settings and the fragment tree,
 * and then waits for Parent.notifyLoaded. The fields server, activity, parent and list are shared
 * between showList and the tests. A test changes what gets built by setting list to a subclass, or
 * setting legacy, before it calls showList. Row taps first measure and lay out the RecyclerView so
 * that view holders exist.
 */
package com.brivitra.patientmanagement.patientlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.clinical.lab.patientlist.LabPatientListFragment;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServerInfo;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.editpatientlist.AddPatientActivity;
import com.brivitra.patientmanagement.editpatientlist.RemovePatientsActivity;
import com.brivitra.patientmanagement.patientlist.legacy.model.LegacyPatientListLoader;
import com.brivitra.patientmanagement.patientlist.model.PLList;
import com.brivitra.patientmanagement.patientlist.model.PLNodeType;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.QuickTask;
import com.brivitra.patientmanagement.patientlist.view.PatientListViewDefaultFragment;
import com.brivitra.patientmanagement.patientlist.view.QuickTaskPatientListViewFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

/** The list loads from the server (GetPatientListData), is shown sorted by name, a tap opens the tapped patient, and its menu adds and removes patients. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PatientListFragmentTest {
    /**
     * Serves as both the list's action listener and its PatientListParent. It remembers the last
     * opened patient, the open source, the menu entry, and whether the list reported that it had
     * loaded.
     */
    public static class Parent extends Fragment implements PatientListFragment.PatientActionListener, PatientListParent {
        PLPatient opened;
        OpenPatientSource source;
        MenuEntry menuEntry;
        boolean loaded;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The frame gets a generated id because the list is added into
            // parent.getView().getId(). Without an id the child transaction has no container to
            // add into.
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(View.generateViewId());
            return frame;
        }

        @Override
        public void onPatientMenuAction(PLPatient patient, MenuEntry menuEntry, OpenPatientUriParser.Options options, OpenPatientSource source) {
            opened = patient;
            this.menuEntry = menuEntry;
        }

        @Override
        public void onBackAction() {
        }

        @Override
        public void onPatientOpened(PLPatient patient, OpenPatientSource source) {
            opened = patient;
            this.source = source;
        }

        @Override
        public void clearProgress() {
        }

        @Override
        public void notifyLoaded() {
            loaded = true;
        }
    }

    private StubServer server;
    private HaikuActivity activity;
    private Parent parent;
    private PatientListFragment list;
    /** When set, the server lacks the newer list service and this directory node is shown through the legacy one. */
    private PLList legacy;

    /**
     * Starts the server with the list's data (its GetPatientListData reply, also its legacy GetListPatients reply), signs
     * the app in to it, shows list L1 in the view fragment (with the quick task, if any) under a Parent in a
     * HaikuActivity, and waits for the list to load.
     */
    private void showList(String patientListData, Class<?> viewFragment, QuickTask quickTask) throws Exception {
        Path dir = Files.createTempDirectory("list");
        Files.write(dir.resolve("Epic.Mobile.PatientManager.GetPatientListData.json"), patientListData.getBytes(StandardCharsets.UTF_8));
        // Both the newer and the legacy service get the same reply. Which one the list calls is
        // decided only by the capabilities set below.
        Files.write(dir.resolve(LegacyPatientListLoader.SERVICE_NAME + ".json"), patientListData.getBytes(StandardCharsets.UTF_8));
        server = new StubServer(dir, 0).start();
        EpicSettings settings = new EpicSettings((EpicSettings) null);
        settings.setSessionToken("session");
        // A one-second refresh timer, which the paused lab list test depends on.
        settings.putSetting("RefreshTimer", "1");
        settings.setDepartment(new DepartmentRecord("10", "Ward 1"));
        // With legacy set, the server info has no capabilities. Otherwise it lists
        // E4C_PATIENTLIST_CAPABILITY.
        settings.setServerInfo(new Gson().fromJson(legacy != null ? "{}" : "{\"capabilities\":[\"E4C_PATIENTLIST_CAPABILITY\"]}", ServerInfo.class));
        Connection connection = new Connection(new URL(server.getUrl()));
        connection.connect(settings);
        EpicApplication.getInstance().setApplicationContext(EpicApplicationContext.create(connection, settings));

        activity = Robolectric.buildActivity(HaikuActivity.class).setup().get();
        parent = new Parent();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent, "parent").commitNow();
        // Keeps a list that a test placed before calling, such as the LabPatientListFragment.
        // Otherwise a plain PatientListFragment is used.
        if (list == null) list = new PatientListFragment();
        // In the legacy branch, viewFragment and quickTask are not used; the list is taken from
        // the legacy PLList node.
        list.setArguments(legacy != null ? PatientListFragment.createLegacyArguments(legacy, null) : PatientListFragment.createArguments("L1", viewFragment, quickTask));
        // commitNow is synchronous, so the list is attached before the wait loop. It can only be
        // added because the parent's own commitNow already created the parent's view.
        parent.getChildFragmentManager().beginTransaction().add(parent.getView().getId(), list).commitNow();
        // Waits up to 1000 rounds of 5 ms, about 5 seconds or more, for notifyLoaded. Each round
        // idles the main looper so replies posted there are handled.
        for (int i = 0; i < 1000 && !parent.loaded; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theServersListIsShownSortedByNameAndATapOpensThePatient() throws Exception {
        showList("{\"ItemTitle\":\"Ward 1\",\"NodeType\":\"PLNodeUserList\",\"TotalNumberOfItems\":2,\"Patients\":["
                + "{\"ID\":\"P2\",\"DAT\":\"\",\"Name\":\"Zane, Bo\"},{\"ID\":\"P1\",\"DAT\":\"\",\"Name\":\"Able, Ann\"}]}",
                PatientListViewDefaultFragment.class, null);
        assertTrue(parent.loaded);
        // The server sends Zane before Able. Able coming first in the model shows that the list
        // was sorted by name.
        assertEquals("Able, Ann", list.getRecyclerAdapter().getModel().getPatients().get(0).getName());
        // The first request names list L1.
        assertTrue(server.getLog().get(0)[1].contains("L1"));

        RecyclerView rows = list.recyclerView;
        // A fixed 480 by 800 layout creates the visible view holders. Before layout,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Position 0 is the list's header row.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("P1", parent.opened.getID());
        assertEquals(OpenPatientSource.PatientList, parent.source);

        // The list's menu is in the screen's toolbar: adding and removing patients open their screens.
        Menu menu = new PopupMenu(activity, rows).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.addPatientOption));
        // getNextStartedActivity hands over each started intent once. The next check therefore
        // sees the remove screen's intent, not this one again.
        assertEquals(AddPatientActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.removePatientOption));
        assertEquals(RemovePatientsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }

    @Test
    public void aQuickTaskPatientWithNoTimeToChooseOpensTheFlowsheet() throws Exception {
        // Gson fills the QuickTask's fields straight from the underscored JSON names, giving
        // flowsheet template T1.
        QuickTask vitals = new Gson().fromJson("{\"_ID\":\"Q1\",\"_name\":\"Vitals\",\"_flowsheetTemplate\":\"T1\"}", QuickTask.class);
        showList("{\"ItemTitle\":\"Ward 1\",\"NodeType\":\"PLNodeUserList\",\"TotalNumberOfItems\":1,\"Patients\":["
                + "{\"ID\":\"P1\",\"DAT\":\"\",\"Name\":\"Able, Ann\",\"QtProperties\":{\"TaskInstances\":[{\"IsCompleted\":false},{\"IsCompleted\":false}]}}]}",
                QuickTaskPatientListViewFragment.class, vitals);

        // Both of the patient's open tasks lack their times, so there is no time to pick.
        RecyclerView rows = list.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // With no time to choose, the tap reports through onPatientMenuAction with
        // MenuEntry.Flowsheets rather than through onPatientOpened.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("P1", parent.opened.getID());
        assertEquals(MenuEntry.Flowsheets, parent.menuEntry);
        server.stop();
    }

    /** A lab list (refreshed every second by its RefreshTimer setting) that a take answer reaches while paused does not refresh until it resumes. */
    @Test
    public void aPausedLabListIsNotRefreshedByItsTimer() throws Exception {
        // Set before showList, so showList keeps this lab fragment. The null view fragment is then
        // passed to createArguments.
        list = new LabPatientListFragment();
        showList("{\"ItemTitle\":\"Lab\",\"NodeType\":\"PLNodeUserList\",\"TotalNumberOfItems\":1,\"Patients\":[{\"ID\":\"P1\",\"DAT\":\"\",\"Name\":\"Able, Ann\"}]}", null, null);
        // Capping the lifecycle at STARTED moves the resumed fragment back to started, which
        // pauses it.
        parent.getChildFragmentManager().beginTransaction().setMaxLifecycle(list, Lifecycle.State.STARTED).commitNow();
        // The number of requests made so far; any refresh would add to it.
        int loads = server.getLog().size();
        ((LabPatientListFragment) list).onTakeResult(false);
        // 1.5 seconds is longer than the one-second RefreshTimer, so a refresh, if one ran, would
        // appear in the log.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loads, server.getLog().size());
        server.stop();
    }

    /** A user's list that the legacy service lists with view access only is shown without adding or removing patients. */
    @Test
    public void aLegacyListTheUserMayOnlyViewOffersNoEditing() throws Exception {
        // A user list node marked read-only. Setting this field makes showList use the legacy
        // arguments and server info without capabilities.
        legacy = new PLList();
        legacy.setListID("L1");
        legacy.setLegacyListType(PLNodeType.PLNodeUserList);
        legacy.setLegacyIsReadOnly(true);
        // The legacy reply carries only the patients.
        showList("{\"Patients\":[{\"ID\":\"P1\",\"DAT\":\"\",\"Name\":\"Able, Ann\"}]}", null, null);
        assertTrue(parent.loaded);
        Menu menu = new PopupMenu(activity, list.recyclerView).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Visibility is checked after the prepare step, which follows menu creation.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.addPatientOption).isVisible());
        server.stop();
    }
}
