/*
 * Date flowsheet row whose value is picked with an Android DatePicker placed in the details area
 * instead of being typed. inflateViews in the parent calls addEditorContent, which creates the
 * picker, so refreshRow, which reads the picker, must run only after inflation. refreshRow seeds
 * the shared calendar from enteredValue and registers a listener that writes each picked day into
 * that calendar and echoes it into the text field. getEnteredValue then turns the calendar into a
 * date number, but only while the field shows text.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.DateUtils2;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.util.EpochDateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateDataEntry extends EditTextDataEntry {
    /**
     * Created in addEditorContent; null until the parent's inflateViews has run.
     */
    private DatePicker datePicker;

    public DateDataEntry(EntryCallback pEntryCallback, RowEntity row, ItemEntity recordedItem,
                         UnitFormat selectedUnit, ItemEntity item, int displayOrder,
                         DateFormatter pDateFormat, HaikuActivity pHaikuActivity, boolean editingAllowed) {
        super(pEntryCallback, row, recordedItem, selectedUnit, item, displayOrder, pDateFormat, pHaikuActivity, editingAllowed);
    }

    /**
     * A null date clears the field and hides the clear button, so the button is visible exactly
     * when a date is shown.
     */
    private void showDate(Date pDate) {
        if (pDate != null) {
            // Passes both a fixed pattern and the locale's short date format to the formatter,
            // which chooses how to render the date.
            final String formattedDate = formatter.formatDate(pDate, "M/d/yy", DateFormat.getDateInstance(DateFormat.SHORT));
            editText.setText(formattedDate);
            clearButton.setVisibility(View.VISIBLE);
        } else {// no date selected
            editText.setText("");
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getValueText() {
        // Renders the stored recordedValue, not the pending enteredValue that refreshRow shows.
        Date date = DateUtils2.parseDate(recordedValue);
        return formatter.formatDate(date, "M/d/yy", DateFormat.getDateInstance(DateFormat.SHORT));
    }

    @Override
    public void addEditorContent(FrameLayout container) {
        LayoutInflater.from(context).inflate(LayoutIds2.date_picker_entry, container);
        datePicker = (DatePicker) container.findViewById(ViewIds.date_picker);
        // Blocking descendant focus keeps the picker's inner fields from taking focus, so dates
        // change only through the picker controls.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Calendar months are zero-based, so each month argument is one less than the calendar
        // month it names.
        datePicker.setMinDate(new GregorianCalendar(1840, 11, 31).getTimeInMillis());
        datePicker.setMaxDate(new GregorianCalendar(2173, 8, 27).getTimeInMillis());
        container.findViewById(ViewIds.today_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared calendar, and the picker listener from refreshRow writes
                // into this new instance on later changes because it reads the field.
                calendar = GregorianCalendar.getInstance();
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The field is filled only if the picker really shows today; a date outside the
                // min/max window is not accepted by the picker, and then the field stays as it
                // was.
                if (datePicker.getDayOfMonth() == calendar.get(Calendar.DAY_OF_MONTH) && datePicker.getMonth() == calendar.get(Calendar.MONTH) && datePicker.getYear() == calendar.get(Calendar.YEAR)) {
                    showDate(calendar.getTime());
                }
            }
        });
    }

    @Override
    public String getEnteredValue() {
        // Clearing empties the text but keeps the calendar, so the text length check is what makes
        // a cleared row report an empty value.
        if (editText.getText().length() > 0 && this.calendar != null) {
            // Adds one to the zero-based Calendar month before passing it. For example, 5 March
            // gives MONTH 2, so 3 is sent.
            return Integer.toString(EpochDateUtils.daysSinceEpoch(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        }
        return "";
    }

    @Override
    public ValueType getValueType() {
        return ValueType.Date;
    }

    @Override
    public void refreshRow() {
        super.refreshRow();
        editText.setOnFocusChangeListener(this);
        final Date date;
        // With a stored value, both the calendar and the text field are set from it; otherwise the
        // calendar starts at the current date while the field stays blank until the user picks a
        // day.
        if (!TextHelper.isEmptyText(enteredValue)) {
            date = DateUtils2.parseDate(enteredValue);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            showDate(date);
        }
        else {
            this.calendar = new GregorianCalendar();
        }
        // init both positions the picker and installs the listener, so every later refresh
        // replaces the listener and resets the picker to the calendar.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change; the time of day already in the calendar is
                // kept.
                calendar.set(year, monthOfYear, dayOfMonth);
                showDate(calendar.getTime());
            }
        });
    }
}
