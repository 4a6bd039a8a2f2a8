/*
 * Robolectric tests for DatePickerFragment, run inside a Host activity. Each test builds the
 * fragment from createArguments with a starting day and shows it under the tag "date". It then
 * idles the main looper so the dialog exists. It finds the dialog again through that tag and the
 * DatePicker by walking the dialog's view tree. Host records every date the fragment reports, so
 * both the order and the number of reports can be checked.
 */
package com.brivitra.patientmanagement.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The date chooser starts on the given day, keeps the turned-to day across recreation, and reports OK's day or Clear's null. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerFragmentTest {
    /**
     * Acts as the listener the fragment reports to. Each report is appended, including the null
     * that Clear sends.
     */
    public static class Host extends FragmentActivity implements DatePickerFragment.DateSelectionListener {
        /**
         * Holds reports in the order they arrive. ArrayList keeps null entries, which is what lets
         * the Clear case be checked by index.
         */
        final List<Calendar> selected = new ArrayList<>();

        @Override
        public void onDateSelected(Calendar selectedDate) {
            selected.add(selectedDate);
        }
    }

    /**
     * Searches depth-first in child order and returns the first DatePicker it meets, or null when
     * the subtree has none. The picker is found this way because the dialog's layout is not
     * reached by id here.
     */
    private static DatePicker findPicker(android.view.View view) {
        if (view instanceof DatePicker) return (DatePicker) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DatePicker found = findPicker(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks the fragment up by the "date" tag on every call rather than keeping a reference. After
     * recreation the manager holds a new instance under that tag. With no such fragment this
     * throws a NullPointerException.
     */
    private static AlertDialog dialog(Host host) {
        return (AlertDialog) ((DatePickerFragment) host.getSupportFragmentManager().findFragmentByTag("date")).getDialog();
    }

    @Test
    public void startsOnTheGivenDayAndKeepsTheTurnedToDayAcrossRecreation() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        DatePickerFragment fragment = new DatePickerFragment();
        // Calendar months are zero-based, so this is 5 March 2020 (month index 2).
        fragment.setArguments(DatePickerFragment.Companion.createArguments(new GregorianCalendar(2020, Calendar.MARCH, 5).getTime()));
        fragment.show(controller.get().getSupportFragmentManager(), "date");
        // show commits its transaction asynchronously. Idling the main looper runs it, so the
        // dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        DatePicker picker = findPicker(dialog(controller.get()).getWindow().getDecorView());
        assertEquals(2020, picker.getYear());
        assertEquals(Calendar.MARCH, picker.getMonth());
        assertEquals(5, picker.getDayOfMonth());

        // Only the picker changes here; the arguments still say 5 March. The 7 June checked after
        // recreation can therefore only come from saved state.
        picker.updateDate(2021, Calendar.JUNE, 7);
        // Destroys and rebuilds the activity, so controller.get() returns a new Host from here on.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The old picker belonged to the destroyed dialog, so the new one is searched for again.
        picker = findPicker(dialog(controller.get()).getWindow().getDecorView());
        assertEquals(2021, picker.getYear());
        assertEquals(Calendar.JUNE, picker.getMonth());
        assertEquals(7, picker.getDayOfMonth());
    }

    @Test
    public void okReportsThePickedDayAndClearReportsNone() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(DatePickerFragment.Companion.createArguments(new GregorianCalendar(2020, Calendar.MARCH, 5).getTime()));
        fragment.show(host.getSupportFragmentManager(), "date");
        ShadowLooper.idleMainLooper();
        // No day was turned, so OK should report the argument's day, 5 March.
        dialog(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.selected.size());
        assertEquals(5, host.selected.get(0).get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, host.selected.get(0).get(Calendar.MONTH));

        fragment = new DatePickerFragment();
        fragment.setArguments(DatePickerFragment.Companion.createArguments(new GregorianCalendar(2020, Calendar.MARCH, 5).getTime()));
        fragment.show(host.getSupportFragmentManager(), "date");
        ShadowLooper.idleMainLooper();
        // The neutral button is Clear, which reports null instead of a day.
        dialog(host).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // A count of exactly 2 shows that each press produced one report and no more.
        assertTrue(host.selected.size() == 2);
        assertNull(host.selected.get(1));
    }
}
