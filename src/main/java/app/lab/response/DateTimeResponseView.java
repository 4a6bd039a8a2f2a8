/*
 * Lets the user answer a date or time lab question with one picker and turns the picked value into
 * a single response item. bindQuestion chooses date or time mode from the question type, loads any
 * saved answer and reattaches the listeners. Picker changes and the unanswered toggle then report
 * to the ResponseHandler. getResponses encodes the value as days since the epoch or as seconds of
 * the day. The unanswered flag decides whether any response is returned, and suppressCallbacks
 * keeps programmatic picker updates from being reported as user input.
 */
package app.lab.response;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.util.EpochDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.alerts.core.LabDialogs;

@SuppressWarnings("WeakerAccess")
public class DateTimeResponseView extends ScrollView implements ResponseView {

    private Context context;

    private DatePicker datePicker;

    private TimePicker timePicker;

    private TextView clearView;

    private TextView toggleView;

    /**
     * True while the date picker is shown; getResponses and the unanswered toggle use it to choose
     * which picker to read or reset.
     */
    private boolean dateMode;

    private ResponseHandler responseHandler;

    /**
     * Set while this view writes values into the pickers, so the change listeners ignore those
     * writes.
     */
    private boolean suppressCallbacks;

    /**
     * Flag which indicates if the current response is unanswered.
     */
    private boolean unanswered;

    public DateTimeResponseView(Context context) {
        this(context, null);
    }

    public DateTimeResponseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated once per instance; listeners are
     * attached later by bindQuestion.
     */
    public DateTimeResponseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        inflateViews();
    }

    /**
     * Initializes pickers.
     */
    private void initListeners() {

        // Initialize the date change listener.
        Calendar today = Calendar.getInstance();
        // init also sets the date to today and replaces any earlier listener. bindQuestion calls
        // this with callbacks suppressed and then overwrites the date, so the reset is never
        // reported.
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if(!suppressCallbacks) {
                    onUserChanged();
                }
            }
        });

        // Attach a time change listener.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if(!suppressCallbacks) {
                    onUserChanged();
                }
            }
        });

        // Tell the response handler when the clear view is clicked.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear view forwards to onDoneClicked, not onAnswerCleared; bindQuestion
                // makes it visible only for single-response questions.
                if(responseHandler != null) {
                    responseHandler.onDoneClicked();
                }
            }
        });

        // Attach an event to toggle the unanswered icon.
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Now unanswered.
                unanswered = !unanswered;

                // Update the visibility of the icon.
                LabDialogs.styleTextView(context, toggleView, unanswered);

                // If there's a response handler, fire it based on whether the date is being
                // toggled to a cleared state or not.
                if(responseHandler != null) {

                    // If toggling to a cleared state, send a cleared message, otherwise, send an
                    // answered message.
                    if(unanswered) {

                        // Toggle the date back to "now" so that when the user chooses a value we
                        // will properly detect that change.
                        Calendar now = Calendar.getInstance();

                        // Don't allow callbacks to fire while we're setting the initial value.
                        suppressCallbacks = true;

                        // Resetting the shown picker to now makes a later pick differ from the
                        // picker's value, so it fires a change and marks the answer entered again.
                        if(dateMode) {
                            datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                        } else {
                            timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
                            timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
                        }

                        suppressCallbacks = false;

                        responseHandler.onAnswerCleared();
                    } else {
                        responseHandler.onAnswerEntered();
                    }
                }
            }
        });
    }

    /**
     * Inflates views and initializes them.
     */
    private void inflateViews() {

        // Inflate the layout.
        inflate(context, AppLayouts.dateTimeResponseView, this);

        // Get a reference to the date picker.
        datePicker = (DatePicker)findViewById(AppIds.datePicker);

        // Get a reference to the time picker and set it up.
        timePicker = (TimePicker)findViewById(AppIds.timePicker);
        // The time picker uses 24-hour display.
        timePicker.setIs24HourView(true);

        // Get a reference to the clear view.
        clearView = (TextView)findViewById(AppIds.clearButton);

        // Get a reference to the toggle view.
        toggleView = (TextView)findViewById(AppIds.unansweredToggle);
    }

    /**
     * Sets the clear text visibility, based on whether multi-select is available for the question
     * being answered.
     *
     * @param visible True if the clear text should be displayed, false if it should not.
     */
    private void setClearVisible(boolean visible) {
        clearView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Handles when a value in the date or time picker is changed directly by the user.
     */
    private void onUserChanged() {

        // We became answered.
        unanswered = false;

        // Update the visibility of the icon.
        LabDialogs.styleTextView(context, toggleView, false);

        // Tell the response handler an answer was entered.
        if(responseHandler != null) {
            // Any user change to either picker marks the question answered and restyles the toggle
            // before the handler is told.
            responseHandler.onAnswerEntered();
        }
    }

    /**
     * Sets the date picker or time picker to be shown.
     */
    private void setDateMode(boolean isDateMode) {

        // Only one picker is visible at a time, and dateMode records which one.
        dateMode = isDateMode;
        if(isDateMode) {
            datePicker.setVisibility(VISIBLE);
            timePicker.setVisibility(GONE);
        } else {
            datePicker.setVisibility(GONE);
            timePicker.setVisibility(VISIBLE);
        }
    }

    /**
     * The view starts unanswered at the current date or time and switches to the saved answer only
     * when the question reports one. Callbacks stay suppressed from before initListeners until
     * both pickers are set, so binding never reports an answer.
     */
    @Override
    public void bindQuestion(LabQuestion question) {

        // Set the clear button visibility, based on the question.
        setClearVisible(!question.getMultipleResponse());

        // Determine the current date/time and whether the current question has been answered.
        Date myDate = new Date();
        Calendar myCalendar = Calendar.getInstance();
        unanswered = true;

        // Don't allow the change callbacks to fire when setting the values initially.
        suppressCallbacks = true;

        // Set up the change listeners.
        initListeners();

        // Determine which view to show based on the date type.
        if(question.getType() == LabQuestion.QuestionType.Date) {
            setDateMode(true);
            // The first stored answer string is parsed with parseDayAndHour for dates; time
            // answers below use parseTimeOfDay.
            if(question.isQuestionAnswered()) {
                unanswered = false;

                // Use the answer value as the date.
                myDate = EpochDateUtils.parseDayAndHour((String)question.getAnswers().get(0));
            }
            myCalendar.setTime(myDate);
            datePicker.updateDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            setDateMode(false);
            if(question.isQuestionAnswered()) {
                unanswered = false;

                // Use the answer value as the date.
                myDate = EpochDateUtils.parseTimeOfDay((String)question.getAnswers().get(0));
            }
            myCalendar.setTime(myDate);
            timePicker.setCurrentHour(myCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(myCalendar.get(Calendar.MINUTE));
        }

        suppressCallbacks = false;

        // Style the toggle view based on whether the question is answered.
        LabDialogs.styleTextView(context, toggleView, unanswered);
    }

    @Override
    public ArrayList<LabCodeItem> getResponses() {

        // If nothing was answered, return an empty set.
        ArrayList<LabCodeItem> responses = new ArrayList<>();
        // An unanswered view returns an empty list even though the picker always holds some value.
        if(unanswered) {
            return responses;
        }

        // Compute the date and time responses.
        String lab_value = "";
        if(dateMode) {
            // DatePicker months start at 0, so 1 is added; for example, March 5 is read as month 2
            // and passed as 3.
            int daysSinceEpoch = EpochDateUtils.daysSinceEpoch(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            lab_value = Integer.toString(daysSinceEpoch);
        } else {

            // Compute today's date with the selected hour and minute.
            Calendar dateCal = Calendar.getInstance();
            // The selected hour and minute are applied to today's date before toSecondsOfDay
            // builds the value string.
            dateCal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            dateCal.set(Calendar.MINUTE, timePicker.getCurrentMinute());

            // Update the string representation.
            lab_value = EpochDateUtils.toSecondsOfDay(dateCal.getTime());
        }

        // Add the item to the responses.
        responses.add(new LabCodeItem(lab_value, ""));

        // The one item holds the encoded value with an empty second field.
        return responses;
    }

    @Override
    public void setResponseHandler(ResponseHandler handler) {
        this.responseHandler = handler;
    }

    /**
     * Read-only mode is ignored, so the pickers stay editable.
     */
    @Override
    public void setReadOnly(boolean readOnly, boolean focus) {
        // Not supported by this view.
    }

    @Override
    public View getResponseView() {
        return this;
    }
}
