/*
 * Checks shared UI infrastructure: callback lookup through the fragment and activity hierarchy,
 * the shared busy indicator, resource id holders, and tooltip text. It also covers navigation
 * events, screen registration per menu entry, the navigation presenter's back stack, in-memory
 * fragment arguments, encounter read-only rules and the date picker's result. Fragments are added
 * headless through add(), and the tests that swap registered screens have them put back after
 * every test.
 */
package com.brivitra.haiku.android.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.StyleSpan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.clinical.mar.FeedingsMarFragment;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.android.solberen.PatientHolderActivityTest;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationHost;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationScope;
import com.brivitra.haiku.android.infrastructure.fragments.SecureFragment;
import com.brivitra.haiku.android.infrastructure.fragments.SupportFragmentNavigator;
import com.brivitra.haiku.android.infrastructure.presentation.DefaultNavigationPresenter;
import com.brivitra.haiku.android.infrastructure.presentation.NavigationPresenterListener;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.TooltipBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UiInfrastructureTest {
    /**
     * A marker type with no members, implemented by the hosts that the service locator is expected
     * to find.
     */
    public interface Listener {
    }

    /**
     * An activity that itself implements Listener, so lookups that find no fragment fall back to
     * it.
     */
    public static class HostActivity extends FragmentActivity implements Listener {
    }

    public static class ListeningFragment extends Fragment implements Listener {
    }

    /**
     * setup() takes the activity through create, start and resume, so fragments can be committed
     * to it at once.
     */
    private static HostActivity start() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Adds the fragment with no container and no tag to the parent's child manager, or to the
     * activity's manager when parent is null; commitNow attaches it before returning.
     */
    private static <F extends Fragment> F add(FragmentActivity activity, Fragment parent, F fragment) {
        (parent != null ? parent.getChildFragmentManager() : activity.getSupportFragmentManager())
                .beginTransaction().add(fragment, null).commitNow();
        return fragment;
    }

    @After
    public void restorePages() {
        // Several tests replace registered screens; they are restored after each test so later
        // tests see the originals.
        PatientHolderActivityTest.restorePages();
    }

    @Test
    public void locatorPrefersNearestParentThenActivityAndThrowsOnlyWhenRequired() {
        HostActivity activity = start();
        ListeningFragment parent = add(activity, null, new ListeningFragment());
        Fragment child = add(activity, parent, new Fragment());
        Fragment plain = add(activity, null, new Fragment());

        // The child's nearest parent implementing Listener is returned, ahead of the activity that
        // also implements it.
        assertSame(parent, ActivityServiceLocator.getService(child, Listener.class, true));
        // A top-level fragment has no such parent, so the lookup falls back to the activity.
        assertSame(activity, ActivityServiceLocator.find(plain, Listener.class, true));
        // findCallback returns null when neither a parent nor the activity implements the type;
        // require throws IllegalStateException instead.
        assertNull(ActivityServiceLocator.findCallback(plain, Runnable.class));
        try {
            ActivityServiceLocator.require(plain, Runnable.class);
            fail("a required listener that is missing must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void busyIndicatorShowsOnceAndStaysUntilLastRegisteredFragmentLeaves() {
        HostActivity activity = start();
        Fragment first = add(activity, null, new Fragment());
        Fragment second = add(activity, null, new Fragment());

        // Showing from the activity and then from one of its fragments leaves a single indicator
        // fragment, as the count below checks.
        BusyIndicator.show(activity);
        BusyIndicator.show(first);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BusyIndicator).count());
        // Hiding takes effect only after the main looper runs the posted removal.
        BusyIndicator.hide(first);
        ShadowLooper.idleMainLooper();
        assertFalse(BusyIndicator.isShowing(activity));

        // Once fragments register, the indicator stays up until every registered fragment has
        // unregistered: after the first leaves it is still showing, and after the second it is
        // gone.
        BusyIndicator.register(first);
        BusyIndicator.register(second);
        BusyIndicator.unregister(first);
        ShadowLooper.idleMainLooper();
        assertTrue(BusyIndicator.isShowing(activity));
        BusyIndicator.unregister(second);
        ShadowLooper.idleMainLooper();
        assertFalse(BusyIndicator.isShowing(activity));
    }

    @Test
    public void pinnedHolderIdsResolveToTheirResources() {
        HostActivity activity = start();
        // Each id from the holder classes resolves to a resource of the matching name; the last
        // string fills its two arguments in order.
        assertEquals("stringIdA", activity.getString(app.res.StringIds.stringIdA));
        assertEquals("viewIda", activity.getResources().getResourceEntryName(app.res.ViewIds.viewIda));
        assertEquals("encounterMismatch 1 2", activity.getString(com.brivitra.haiku.android.StringIds.encounterMismatch, "1", "2"));
    }

    @Test
    public void tooltipPutsBoldTitleFirstAndSkipsEmptyValues() {
        TooltipBuilder tooltip = new TooltipBuilder();
        tooltip.setTitle("Title");
        tooltip.addField("Label", "value");
        // A field with an empty value is left out, and a line with a null label is written as
        // plain text.
        tooltip.addField("Empty", "");
        tooltip.addLine(null, "plain");
        // The copy is taken before "later" is added, so the line added afterwards to the original
        // does not appear in it.
        TooltipBuilder copy = new TooltipBuilder(tooltip);
        tooltip.addLine("later");

        assertEquals("Title\nLabel: value\nplain", copy.toString());
        // Only the title is bold: one style span ending at 5, the length of "Title".
        StyleSpan[] bold = copy.getSpans(0, copy.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(5, copy.getSpanEnd(bold[0]));
    }

    /**
     * Records every navigation event it is given; listener registration does nothing here.
     */
    public static class NavigatingActivity extends FragmentActivity implements NavigationHost {
        final List<NavigationEvent> handled = new ArrayList<>();

        @Override
        public void handleNavigation(NavigationEvent event) {
            handled.add(event);
        }

        @Override
        public void addNavigationListener(Listener listener) {
        }
    }

    @Test
    public void navigationEventsReachTheHostUnlessCancelled() {
        NavigatingActivity activity = Robolectric.buildActivity(NavigatingActivity.class).setup().get();
        // The key "MAR" resolves to MedicationAdministration.
        NavigationEvent open = new NavigationEvent(new PageEntry(MenuEntry.getFromKey("MAR")), false, null);
        NavigationEvent link = new NavigationEvent(new NavigationEntry(MenuEntry.MenuEntryKind.DeepLink), true, new Bundle());
        // The link is cancelled before it is dispatched, so the host receives only the open event,
        // while the link still reports its entry and counts as consumed.
        link.cancel(activity);
        open.dispatch(activity);
        link.dispatch(activity);

        assertEquals(1, activity.handled.size());
        assertSame(MenuEntry.MedicationAdministration, activity.handled.get(0).getMenuEntry());
        assertSame(MenuEntry.DeepLink, link.getMenuEntry());
        assertTrue(link.isConsumed());
    }

    @Test
    public void menuEntryFindsTheScreenRegisteredUnderItsRouteName() {
        // Registers a replacement screen under route "mar"; restorePages puts the original back
        // after the test.
        PatientHolderActivityTest.replace(new NavigationDetails() {
            @Override
            public String getRouteName() {
                return "mar";
            }

            @Override
            public int getTitleId() {
                return 7;
            }

            @Override
            public Class<? extends Fragment> getFragmentClass() {
                return ListeningFragment.class;
            }
        });
        // The details are taken from the screen registered under the entry's route: the fragment
        // class and the title id 7 come from the replacement, and the title id is reported as
        // getTitleResource.
        NavigationDetails details = MenuEntry.MedicationAdministration.getDetails();
        assertEquals(ListeningFragment.class, details.getFragmentClass());
        assertEquals(7, details.getTitleResource());
        // The replacement does not define a scope, yet the entry still reports Patient.
        assertEquals(NavigationScope.Patient, details.getScope());
        // Feedings resolves to its own fragment, so the replacement affects only its route.
        assertEquals(FeedingsMarFragment.class, MenuEntry.Feedings.getDetails().getFragmentClass());
    }

    @Test
    public void presenterShowsTheEntrysScreenAndBackPopsWhatWasPushed() {
        // Registers a replacement screen for route "blood", so presenting BloodAdministration
        // shows a ListeningFragment.
        PatientHolderActivityTest.replace(new NavigationDetails() {
            @Override
            public String getRouteName() {
                return "blood";
            }

            @Override
            public Class<? extends Fragment> getFragmentClass() {
                return ListeningFragment.class;
            }
        });
        HostActivity activity = start();
        // The navigator places screens in the activity's content view, where the test looks them
        // up.
        DefaultNavigationPresenter presenter = new DefaultNavigationPresenter(activity.getSupportFragmentManager(),
                new SupportFragmentNavigator(activity.getSupportFragmentManager(), android.R.id.content));
        List<String> told = new ArrayList<>();
        presenter.addListener(new NavigationPresenterListener() {
            @Override
            public void onEntryPresented(NavigationEntry entry) {
                told.add("presented " + entry.getKey());
            }

            @Override
            public void onEntryChanged(NavigationEntry entry) {
                told.add("changed " + entry.getKey());
            }
        });

        NavigationEntry blood = new NavigationEntry(MenuEntry.BloodAdministration);
        // showEntry reports true once the entry's screen is shown; the fragment appears only after
        // the main looper idles.
        assertTrue(presenter.showEntry(blood));
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof ListeningFragment);
        assertSame(blood, presenter.getCurrentEntry());
        // The presenter refuses Schedule and returns false.
        assertFalse(presenter.showEntry(new NavigationEntry(MenuEntry.Schedule)));

        // Passing true pushes the content onto the back stack, which the back press below pops.
        presenter.showContentEntry(blood, null, true);
        ShadowLooper.idleMainLooper();
        // The first back press is handled by popping the pushed content, which puts the original
        // fragment instance back in the content view; a second press finds nothing pushed and
        // returns false.
        assertTrue(presenter.handlesBackPress());
        ShadowLooper.idleMainLooper();
        assertSame(shown, activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertFalse(presenter.handlesBackPress());
        // The listener hears one change and two presentations, with the change reported first.
        assertEquals("[changed blood, presented blood, presented blood]", told.toString());
    }

    @Test
    public void secureArgumentsStayInMemory() {
        Bundle secure = new Bundle();
        secure.putString("patient", "Z123");
        SecureFragment fragment = new SecureFragment();
        // The secure bundle is read back whole, but the patient id never shows in the fragment's
        // ordinary arguments.
        fragment.setSecureArguments(secure);

        assertEquals("Z123", fragment.getSecureArguments().getString("patient"));
        assertFalse(fragment.getArguments().toString().contains("Z123"));
    }

    @Test
    public void encounterIsReadOnlyForServerReasonOrOtherTimeZone() {
        // An encounter with an id exists and starts writable.
        Encounter encounter = new Encounter("12345");
        assertTrue(Encounter.exists(encounter));
        assertFalse(Encounter.isEncounterReadOnly(encounter));

        // A different time zone makes it read-only for the DifferentTimeZone reason only, not for
        // the Server reason.
        encounter.setDifferentTimeZone(true);
        assertTrue(Encounter.isEncounterReadOnly(encounter));
        assertTrue(Encounter.isEncounterReadOnlyForReason(encounter, ReadOnlyReasonRegistry.getInstance(), EncounterReadOnlyReason.DifferentTimeZone));
        assertFalse(Encounter.isEncounterReadOnlyForReason(encounter, ReadOnlyReasonRegistry.getInstance(), EncounterReadOnlyReason.Server));

        Encounter closedByServer = new Encounter("777");
        // A read-only reason text from the server also makes the encounter read-only.
        closedByServer.setReadOnlyReason("Visit is locked");
        assertTrue(Encounter.isEncounterReadOnly(closedByServer));

        // Without an id the encounter does not exist, and neither it nor a null encounter is
        // read-only, even with a different time zone.
        Encounter noVisit = new Encounter();
        noVisit.setDifferentTimeZone(true);
        assertFalse(Encounter.exists(noVisit));
        assertFalse(Encounter.isEncounterReadOnly(noVisit));
        assertFalse(Encounter.isEncounterReadOnly(null));
    }

    /**
     * Keeps the result intent that the date picker delivers to its target fragment.
     */
    public static class DateTarget extends Fragment {
        Intent result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            result = data;
        }
    }

    @Test
    public void datePickerSendsPickedTimePulledBackToLatestDate() {
        HostActivity activity = start();
        DateTarget target = add(activity, null, new DateTarget());
        Calendar initial = Calendar.getInstance();
        // Worked case: the initial time is 10:00 on 7 March 2024 and the latest allowed time is
        // one hour earlier, 09:00.
        initial.set(2024, Calendar.MARCH, 7, 10, 0, 0);
        Date latest = new Date(initial.getTimeInMillis() - 60 * 60 * 1000L);
        DatePickerDialog2 picker = DatePickerDialog2.newInstance("", true, initial, false, true, null, latest);
        picker.setTargetFragment(target, 3);
        picker.show(activity.getSupportFragmentManager(), DatePickerDialog2.TAG);
        ShadowLooper.idleMainLooper();

        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Whole minutes are compared, so the milliseconds left in the initial calendar do not
        // affect the result; the sent time equals 09:00.
        assertEquals(latest.getTime() / 60000, ((Date) target.result.getExtras().getSerializable("DATETIMEKEY")).getTime() / 60000);
        // DateTimeResultParser reads the same date back from the result intent.
        assertEquals(target.result.getExtras().getSerializable("DATETIMEKEY"), DateTimeResultParser.parse(null, target.result).getSerializable("DATETIMEKEY"));
    }
}
