/*
 * Hosts a date-and-time editor. createArguments packs the starting instant and display options
 * into a Bundle, and onCreate unpacks them into the Calendar that holds the current choice.
 * onCreateView wires a DatePicker and a TimePicker whose change callbacks write into that Calendar
 * and refresh the summary button text. The Calendar survives recreation through the saved-instance
 * Bundle. The result leaves only through a target fragment implementing
 * OnDateTimeSelectedListener: Back delivers the chosen Date and the clear menu item delivers null.
 * While resumed, side navigation on a RoverPatientActivity host is switched off, and its earlier
 * state is put back on pause.
 */
package com.brivitra.clinical.controls.InputControls;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.DeepLinkNavigationHandler;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.StringIds;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerFragment extends DeepLinkNavigationHandler implements BackPressHandler
{
    private String title;
    private String subtitle;
    private boolean allowClear;
    private boolean use24HourFormat;
    private boolean useEpicLocalizer;
    
    /**
     * Pattern for the time part of the button text, chosen once in onCreate from use24HourFormat
     * and useEpicLocalizer and read by updateDateTimeText.
     */
    private String timeFormat;

    /**
     * Set only when the target fragment implements the interface, and cleared in onDetach, so
     * after detaching Back and clear fall through to default handling.
     */
    private OnDateTimeSelectedListener listener;

    /**
     * Holds the selection; the picker callbacks, resetToNow, the button text and
     * onSaveInstanceState all read or replace this one field.
     */
    private Calendar calendar;
    /**
     * Resolved lazily on the first text update from the application context, which must be a
     * HaikuApplication for the cast to hold.
     */
    private DateFormatter localizer;

    private Button dateTimeButton;
    private DatePicker datePicker;
    private TimePicker timePicker;
    
    private boolean suppressCallbacks;	// Set while the pickers are updated from code, so their change callbacks don't write back into the calendar.
    
    /**
     * Host's side-navigation state captured in onResume so onPause can restore it instead of
     * forcing it on.
     */
    private boolean sideNavEnabled;

    /**
     * Builds the Bundle that onCreate requires. A null date is stored as 0 milliseconds, which
     * onCreate reads as no initial value and opens on the current time, so a Date at exactly 0
     * opens on now as well.
     */
    public static Bundle createArguments(Date initialDateTime, String title, String subtitle,
                                         boolean allowClear, boolean use24HourFormat, boolean useEpicLocalizerForTimeFormatting) {
        Bundle arguments = new Bundle();

        if (initialDateTime != null)
            arguments.putLong("InitialDateTime", initialDateTime.getTime());
        else
            arguments.putLong("InitialDateTime", 0);
        
        arguments.putString("ActivityTitle", title);
        arguments.putString("ActivitySubtitle", subtitle);
        arguments.putBoolean("AllowClear", allowClear);
        arguments.putBoolean("Use24HrFormat", use24HourFormat);
        arguments.putBoolean("UseEpicLocalizerForTimeFormatting", useEpicLocalizerForTimeFormatting);

        return arguments;
    }

    public DateTimePickerFragment() {
    }

    /**
     * The listener comes from the caller's target fragment; with no target, or one lacking the
     * interface, it stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getTargetFragment() instanceof OnDateTimeSelectedListener)
            listener = (OnDateTimeSelectedListener)getTargetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must come from createArguments; without them the fragment fails here rather
        // than on later null reads.
        if (getArguments() == null) {
            throw new IllegalStateException(
                    "Required arguments were not passed to " + DateTimePickerFragment.class.getName());
        }

        this.title = getArguments().getString("ActivityTitle");
        this.subtitle = getArguments().getString("ActivitySubtitle");
        this.allowClear = getArguments().getBoolean("AllowClear");
        this.use24HourFormat = getArguments().getBoolean("Use24HrFormat");
        this.useEpicLocalizer = getArguments().getBoolean("UseEpicLocalizerForTimeFormatting");
        
        // Each formatter gets its own 12-hour pattern: SimpleDateFormat uses a for the AM/PM
        // marker, and the localizer is given tt. The 24-hour pattern HHmm has no separator, so
        // 2:05 PM shows as 1405.
        if (useEpicLocalizer)
            this.timeFormat = !use24HourFormat ? "hh:mm tt" : "HHmm";
        else
            this.timeFormat = !use24HourFormat ? "hh:mm a" : "HHmm";
        
        // Saved state wins over the arguments, so a choice made before recreation is kept instead
        // of resetting to the initial date.
        if (savedInstanceState != null) {
            this.calendar = (Calendar)savedInstanceState.getSerializable("SelectedDateTime");
        }
        else {
            Long initialDateTime = getArguments().getLong("InitialDateTime");

            this.calendar = Calendar.getInstance();
            
            // 0 is the createArguments marker for no date, which leaves the Calendar at the
            // current time.
            if (initialDateTime != 0) {
                Date initialDate = new Date(initialDateTime);
                this.calendar.setTime(initialDate);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.dateTimePicker, container, false);

        setTitle(this.title);

        // An empty or null subtitle falls back to the shared default subtitle.
        if (TextUtils.isEmpty(this.subtitle)) {
            setSubtitle(CommonStrings.defaultSubtitle);
        }
        else {
            setSubtitle(this.subtitle);
        }

        this.dateTimeButton = (Button)rootView.findViewById(ResourceIds.dateTimeButton);
        this.datePicker = (DatePicker)rootView.findViewById(ResourceIds.datePicker);
        this.timePicker = (TimePicker)rootView.findViewById(ResourceIds.timePicker);

        Button resetToNowButton = (Button)rootView.findViewById(ResourceIds.nowButton);
        resetToNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToNow();
            }
        });

        // Calendar.MONTH and the DatePicker month are both zero-based, so the values pass straight
        // through; init attaches the change listener at the same time.
        this.datePicker.init(this.calendar.get(Calendar.YEAR),
                this.calendar.get(Calendar.MONTH),
                this.calendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        onPickerDateChanged(year, monthOfYear, dayOfMonth);
                    }
                });

        // Hour and minute are set before the time listener is attached, so these first writes
        // never reach onPickerTimeChanged.
        this.timePicker.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
        this.timePicker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));
        this.timePicker.setIs24HourView(this.use24HourFormat);
        this.timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                onPickerTimeChanged(hourOfDay, minute);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Side navigation is locked while the picker shows; its prior value is kept so onPause
        // restores exactly what was there.
        if (getHostActivity() instanceof RoverPatientActivity) {
            this.sideNavEnabled = ((RoverPatientActivity)getHostActivity()).isSideNavigationEnabled();
            ((RoverPatientActivity)getHostActivity()).setSideNavigationEnabled(false);
        }

        // Runs on every resume because onCreateView never sets the button text, and after
        // recreation this is the first place it is filled in.
        updateDateTimeText();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The Calendar is stored as a Serializable under the key onCreate reads back.
        outState.putSerializable("SelectedDateTime", calendar);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getHostActivity() instanceof RoverPatientActivity)
            ((RoverPatientActivity)getHostActivity()).setSideNavigationEnabled(this.sideNavEnabled);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.listener = null;
    }

    /**
     * calendar.set(year, month, day) leaves hour and minute alone, so changing the date keeps the
     * chosen time.
     */
    private void onPickerDateChanged(int year, int month, int day)
    {
        if (this.suppressCallbacks)
            return;

        this.calendar.set(year, month, day);
        updateDateTimeText();
    }

    /**
     * Only hour and minute are written; the date part stays, and seconds and milliseconds keep
     * whatever the Calendar already held.
     */
    private void onPickerTimeChanged(int hourOfDay, int minute)
    {
        if (this.suppressCallbacks)
            return;
        
        this.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.calendar.set(Calendar.MINUTE, minute);

        updateDateTimeText();
    }

    /**
     * Replaces the Calendar with the current time and pushes it into both pickers. The flag is
     * raised around the picker updates so their callbacks return early; otherwise each callback
     * would rewrite the new Calendar field by field and refresh the text part-way through.
     */
    private void resetToNow()
    {
        this.calendar = Calendar.getInstance();
        
        this.suppressCallbacks = true;
        this.datePicker.updateDate(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
        this.timePicker.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
        this.timePicker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));

        this.suppressCallbacks = false;

        updateDateTimeText();
    }

    /**
     * Builds the button text as a month/day/two-digit-year date followed by the time. With the
     * localizer, formatDateTime renders both parts at once. Otherwise the localizer formats only
     * the date, and SimpleDateFormat appends the time after a space, for example 1405 in 24-hour
     * mode.
     */
    private void updateDateTimeText()
    {
        if (this.localizer == null)
        {
            this.localizer = ((HaikuApplication)getContext().getApplicationContext()).getLocaleSettings();
        }
        
        String dateString = null;
        
        if (this.useEpicLocalizer) {
            dateString = this.localizer.formatDateTime(this.calendar.getTime(), "M/d/yy", this.timeFormat,null, null);
        }
        else {
            dateString = this.localizer.formatDate(this.calendar.getTime(), "M/d/yy", null);
            dateString += (" " + new SimpleDateFormat(this.timeFormat).format(this.calendar.getTime()));
        }
        
        this.dateTimeButton.setText(dateString);
    }

    /**
     * Back commits the choice: a listener receives the Calendar's Date and the press is consumed,
     * while with no listener false lets normal back handling run.
     */
    @Override
    public boolean onBackPressed() {
        if (this.listener != null) {
            this.listener.onDateSelected(this.calendar.getTime());
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear reports null, which sets it apart from any real date; with no listener the item
        // goes on to the superclass.
        if (item.getItemId() == ResourceIds.clearMenuItem) {
            if (this.listener != null) {
                this.listener.onDateSelected(null);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(StringIds.dateTimePickerMenu, menu);
        // The clear item is always inflated and only hidden when clearing is not allowed, so its
        // id still exists for onOptionsItemSelected.
        menu.findItem(ResourceIds.clearMenuItem).setVisible(this.allowClear);
    }

    /**
     * Implemented by the target fragment; date is null when the user chose clear.
     */
    public interface OnDateTimeSelectedListener {
        void onDateSelected(Date date);
    }
}
