/*
 * Static helpers that lab screens call to read and write objects shared through a fragment's
 * settings (the current lab settings and the collection-needs-update flag), to format stored date
 * and time strings and question answers for display, to pick priority icons from the settings'
 * icon map, and to find the device identifier and the saved printer. Date and time formatting
 * prefer the LabSettings formatter when one is passed, and otherwise use the application's locale
 * formatter with fixed patterns. formatAnswers sends each answer through formatDate or formatTime,
 * and getPrinterName builds on getPrinterRecord.
 */
package app.alerts.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.android.DeviceIdProvider;
import com.brivitra.clinical.lab.model.LabCollectionNeedsUpdate;
import com.brivitra.clinical.lab.model.LabContainer;
import com.brivitra.clinical.lab.model.LabCurrentSettings;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;
import com.brivitra.util.EpochDateUtils;

import com.brivitra.haiku.android.AppDrawables;
import app.resource.ids.AppStrings;

import java.util.Date;
import java.util.Locale;

/**
 * Helper class for formatting data on the client.
 */
public final class LabHelper {

    /**
     * Checks if there is a need to update collection workflow.
     * @param fragment The fragment instance.
     * @return True if collection needs update otherwise False.
     */
    public static boolean isCollectionNeedsUpdate(BaseFragment fragment) {
        // Reads the same shared LabCollectionNeedsUpdate object that setCollectionNeedsUpdate
        // writes. When nothing of that type is shared, the answer is false rather than an error.
        LabCollectionNeedsUpdate obj = fragment.getEpicSettings().sharedObject(LabCollectionNeedsUpdate.class);

        if (obj == null) {
            return false;
        }

        return obj.isNeedsUpdate();
    }

    /**
     * Get's the descriptions for the containers and returns the updated description.
     *
     * @param specimen        Lab Specimen
     * @param displayContents Contents to display
     */
    public static String describeContainers(LabSpecimen specimen, String displayContents) {
        // Output starts with displayContents and adds one line per collection container, in list
        // order. Scanned containers get a marker character before the name. For contents Blood and
        // containers A (scanned) and B, the result is Blood, then A with the marker, then B, on
        // three lines. With no containers the result equals displayContents.
        StringBuilder builder = new StringBuilder();
        builder.append(displayContents);

        for (LabContainer container : specimen.getCollectionContainers()) {
            builder.append("\n");

            if (container.getWasScanned()) {
                builder.append("\u2713");
            }

            builder.append(container.getName());
        }

        return builder.toString();
    }

    /**
     * Truncates the time value of the date to whole minutes. The given date is changed in place.
     *
     * @param date The date that needs to be truncated
     * @return Truncated date
     */
    public static Date truncateToHour(Date date) {
        // Integer division by 1000 and then by 60 drops milliseconds and seconds before
        // multiplying back. For example, 90,500 ms becomes 90 s, then 1 min, then 60,000 ms. Only
        // the sub-minute part is cleared, and the caller's own Date object is returned.
        date.setTime(date.getTime() / 1000L / 60L * 60L * 1000L);
        return date;
    }

    /**
     * Get the default android device identifier.
     *
     * @param context App context
     * @return Device identifier
     */
    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        // Upper-cased with Locale.ENGLISH so the result does not depend on the device language,
        // whose case rules could otherwise change letters.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                .toUpperCase(Locale.ENGLISH);
    }

    /**
     * Gets the current lab settings.
     *
     * @param fragment The fragment instance.
     * @return Lab Settings, or null if none are shared.
     */
    public static LabSettings getSettings(BaseFragment fragment) {
        // Either a missing settings container or a missing LabCurrentSettings object gives null,
        // so callers must handle a null LabSettings.
        if (fragment.getEpicSettings() == null) {
            return null;
        }

        LabCurrentSettings labSettings =
                fragment.getEpicSettings().sharedObject(LabCurrentSettings.class);

        if (labSettings == null) {
            return null;
        }

        return labSettings.getSettings();
    }

    /**
     * Gets an identifier for the device, falling back to the Android ID.
     * @param context The context of the call.
     * @return Device identifier.
     */
    public static String getDeviceIdentifier(Context context) {
        // TextUtils.isEmpty treats null and empty alike, so either result from DeviceIdProvider
        // falls through to the platform ANDROID_ID.
        String identifier = DeviceIdProvider.getDeviceId(context);

        if (!TextUtils.isEmpty(identifier)) {
            return identifier;
        }

        return getAndroidId(context);
    }

    // Get context key
    private static String getContextKey(HaikuActivity activity) {
        // Returns an empty string when there is no activity or no environment.
        // getPrinterRecord passes this key to the saved-printer lookup, which printers are saved
        // under by environment.
        if (activity != null && activity.getCurrentEnvironment() != null) {
            return activity.getCurrentEnvironment().getGuid();
        }

        return "";
    }

    /**
     * Format a epic date to a specific format required by lab. (ex. M/d/yy)
     *
     * @param date The epic date.
     * @param context The context of the call.
     * @param settings Lab Settings [nullable]
     * @return Formatted Date.
     */
    public static String formatDate(String date, Context context, LabSettings settings) {
        // Empty input skips parsing and returns an empty string.
        if (!TextUtils.isEmpty(date)) {
            Date dateObj = EpochDateUtils.parseDayAndHour(date);

            // A non-null LabSettings decides the format and receives the parsed value as is,
            // including null when parsing failed.
            if (settings != null) {
                return settings.getFormattedDate(dateObj, context);
            }

            // Without settings the application's locale formatter is used; the cast requires the
            // application object to be a HaikuApplication.
            DateFormatter formatter =
                    ((HaikuApplication) context.getApplicationContext()).getLocaleSettings();

            // An unparseable date or a missing formatter falls through to the empty string.
            if (dateObj != null && formatter != null) {
                return formatter.formatDate(dateObj, "M/d/yy", null);
            }
        }

        return "";
    }

    /**
     * Format a epic time to a specific format required by lab. (ex. hh:mm t or HHmm)
     *
     * @param time The epic time.
     * @param context The context of the call.
     * @param settings lab Settings [nullable]
     * @return Formatted Time.
     */
    public static String formatTime(String time, Context context, LabSettings settings) {
        // Follows the same path as formatDate: empty input gives an empty string, and a non-null
        // LabSettings takes over formatting.
        if (!TextUtils.isEmpty(time)) {
            Date dateObj = EpochDateUtils.parseTimeOfDay(time);

            if (settings != null) {
                return settings.getFormattedTime(dateObj);
            }

            DateFormatter formatter =
                    ((HaikuApplication) context.getApplicationContext()).getLocaleSettings();
            // The device's 24-hour setting picks the pattern. In 24-hour mode 14:05 shows as 1405;
            // otherwise it goes through the hh:mm t pattern.
            boolean is24HourMode = DateFormat.is24HourFormat(context);

            if (dateObj != null && formatter != null) {
                return is24HourMode ? formatter.formatTime(dateObj, "HHmm", null) :
                        formatter.formatTime(dateObj, "hh:mm t", null);
            }
        }

        return "";
    }

    /**
     * Get the printer record.
     * @param fragment The fragment instance.
     * @return the saved printer record, or null.
     */
    public static LabRecord getPrinterRecord(BaseFragment fragment) {
        // Returns null when the fragment has no context.
        Context context = fragment.getContext();

        if (context == null) {
            return null;
        }

        // Only a HaikuActivity can supply the patient context key that the saved printer is loaded
        // under. Any other activity, or none, gives null.
        FragmentActivity a = fragment.getActivity();
        if (a instanceof HaikuActivity) {
            return PrinterSelectionFragment2.loadSavedPrinter(context,
                    LabHelper.getContextKey((HaikuActivity) a));
        }

        return null;
    }

    /**
     * Gets the printer name, or the default printer name if no printer is saved.
     * @param fragment The fragment instance.
     * @return printer name
     */
    public static String getPrinterName(BaseFragment fragment) {
        // With no saved record, the default printer name string resource is returned instead.
        LabRecord record = LabHelper.getPrinterRecord(fragment);

        if (record != null) {
            return record.getName();
        }

        Context context = fragment.getContext();

        if (context == null) {
            return "";
        }

        return context.getString(AppStrings.default_printer_name);
    }

    /**
     * Get's the priority icon from the icon map.
     *
     * @param settings The current set of settings.
     * @param key      The priority to display
     * @return The ID of the resource
     */
    public static int getPriorityIconRes(LabSettings settings, String key) {
        // Returns 0 for an empty key, for a key with no entry in the settings' priority icon map,
        // or for an icon name outside this list. Android never uses 0 as a valid resource ID, so
        // callers can treat 0 as no icon. settings must be non-null.
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        String icon = settings.getPriorityIconMap().get(key);

        if (TextUtils.isEmpty(icon)) {
            return 0;
        }

        switch (icon) {
            case "DOUBLE_UP_ARROW":
                return AppDrawables.priority_double_up_arrow;
            case "UP_ARROW":
                return AppDrawables.priority_up_arrow;
            case "DOWN_ARROW":
                return AppDrawables.priority_down_arrow;
            case "SMALL_UP_ARROW":
                return AppDrawables.priority_small_up_arrow;
            case "TIMED":
                return AppDrawables.priority_timed;
            case "TIMED_UP_ARROW":
                return AppDrawables.priority_timed_up_arrow;
            case "MINUS":
                return AppDrawables.priority_minus;
            default:
                return 0;
        }
    }

    /**
     * Checks to see if a particular icon of the map should be flagged.
     *
     * @param settings Lab settings
     * @param key      The priority key to check.
     * @return True if the icon needs to be flagged.
     */
    public static boolean isPriorityIconFlagged(LabSettings settings, String key) {
        // Uses the same key-to-icon lookup as getPriorityIconRes. Of the known icon names, only
        // SMALL_UP_ARROW, TIMED, MINUS and DOWN_ARROW are flagged. DOUBLE_UP_ARROW, UP_ARROW,
        // TIMED_UP_ARROW, unknown names and empty values are not.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        String icon = settings.getPriorityIconMap().get(key);

        if (TextUtils.isEmpty(icon)) {
            return false;
        }

        switch (icon) {
            case "SMALL_UP_ARROW":
            case "TIMED":
            case "MINUS":
            case "DOWN_ARROW":
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets the need for update workflow.
     * @param fragment The fragment instance.
     * @param value True if updated is needed otherwise false.
     */
    public static void setCollectionNeedsUpdate(BaseFragment fragment, boolean value) {
        // Writes the flag that isCollectionNeedsUpdate reads. When no LabCollectionNeedsUpdate is
        // shared, the call does nothing.
        LabCollectionNeedsUpdate obj = fragment.getEpicSettings().sharedObject(LabCollectionNeedsUpdate.class);

        if (obj != null) {
            obj.setNeedsUpdate(value);
        }
    }

    /**
     * Sets Lab settings
     * @param fragment The fragment instance.
     * @param updateSettings the new lab settings
     */
    public static void setSettings(BaseFragment fragment, LabSettings updateSettings) {
        // Replaces the LabSettings that getSettings returns for the same settings container. The
        // call is skipped without notice when no LabCurrentSettings is shared.
        LabCurrentSettings labSettings = fragment.getEpicSettings().sharedObject(LabCurrentSettings.class);

        if (labSettings != null) {
            labSettings.setSettings(updateSettings);
        }
    }

    /**
     * Formats the answers on date/time questions.
     * @param question The question object.
     * @param context The context of the view this will be displayed on.
     * @param settings Lab Settings
     */
    public static void formatAnswers(LabQuestion question, Context context, LabSettings settings) {
        // Null and unanswered questions are left untouched.
        if (question == null) {
            return;
        }

        if (!question.isQuestionAnswered()) {
            return;
        }

        // Only Date and Time questions are rewritten; questions of other types keep their
        // formatted answers.
        boolean isDate =
                question.getType() == LabQuestion.QuestionType.Date ||
                question.getType() == LabQuestion.QuestionType.Time;

        if (isDate) {
            // Each raw answer is formatted into the same index of the formatted-answers list, so
            // that list must already hold at least as many entries as the answers list, or
            // List.set throws. An empty or unparseable answer becomes an empty string.
            for (int answerIndex = 0; answerIndex < question.getAnswers().size(); answerIndex++) {
                String formatted =
                        question.getType() == LabQuestion.QuestionType.Date ? formatDate(question.getAnswers().get(answerIndex),
                                context, settings) :
                                formatTime(question.getAnswers().get(answerIndex), context, settings);

                question.getFormattedAnswers().set(answerIndex, formatted);
            }
        }
    }
}
