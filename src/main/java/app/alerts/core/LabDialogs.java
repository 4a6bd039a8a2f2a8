/*
 * Shared UI helpers for lab screens: background drawables and colors for edit text, search and
 * text views, showing or hiding the patient header tooltip, and message dialogs. Message dialogs
 * come in two kinds: plain AlertDialogs built on a Context, and MessageDialogFragment shown
 * through a FragmentManager. Both paths first reduce a MessageSource to its messages, or to its
 * error when the messages are blank, and show nothing when the result is blank. Listeners passed
 * in are attached only when a dialog is actually shown.
 */
package app.alerts.core;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.TextHelper;

import app.lib.clinical.lab.AppColorResources;
import app.resource.ids.AppColors;
import app.resource.ids.AppStrings;
import app.core.graphics.ColorUtils;

public final class LabDialogs {
    
    /**
     * Gets a gradient drawable with the start and end color assigned.
     *
     * @param startColor The starting color of the gradient
     * @param endColor   The ending color of the gradient
     * @return Gradient drawable.
     */
    public static GradientDrawable createGradient(int startColor, int endColor) {
        // TOP_BOTTOM puts startColor at the top edge and endColor at the bottom.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColor, endColor});

            // A radius of 0 keeps square corners.
            gradient.setCornerRadius(0f);

        return gradient;
    }

    /**
     * Sets the style of the EditText.
     *
     * @param context The context of the call.
     * @param editText The EditText view.
     */
    public static void styleEditText(Context context, EditText editText) {
        // Builds a white rectangle with a 1 px theme-colored border and 5 px corners; both values
        // are in pixels, not dp.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.WHITE);
        gd.setStroke(1, ColorUtils.getThemeColor(context, AppColors.editTextBorderColor));
        gd.setCornerRadius(5);

        editText.setBackground(gd);
    }

    /**
     * Style the SearchView.
     *
     * @param context The context of the call.
     * @param searchView The SearchView to style.
     */
    public static void styleSearchView(Context context, SearchView searchView) {
        // Same shape as styleEditText, but filled with the theme's search background color and
        // bordered in light gray.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(ColorUtils.getThemeColor(context, AppColors.searchBackgroundColor));
        gd.setStroke(1, Color.LTGRAY);
        gd.setCornerRadius(5);

        // Style the background
        searchView.setBackground(gd);

        // Hide the search plate background
        View searchPlate = searchView.findViewById(searchView.getContext()
                .getResources().getIdentifier("android:id/search_plate", null, null));
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        // Style the text
        EditText searchText = searchView.findViewById(
                searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        if (searchText != null) {
            searchText.setTextColor(Color.BLACK);
            searchText.setHintTextColor(Color.DKGRAY);
        }
    }

    /**
     * Styles the text view.
     *
     * @param context The context of the call.
     * @param textView    The TextView view.
     * @param isHighLight Whether the item is highlighted.
     */
    public static void styleTextView(Context context, TextView textView, boolean isHighLight) {
        // Highlighted items swap roles: the accent color fills the background and the fixed
        // highlight_text color resource colors the text. Otherwise the theme background fills and
        // the accent color is used for the text.
        if (isHighLight) {
            textView.setBackgroundColor(ColorUtils.getThemeColor(context, AppColors.accentColor));
            textView.setTextColor(context.getResources().getColor(AppColorResources.highlight_text));
        } else {
            textView.setBackgroundColor(ColorUtils.getThemeColor(context, AppColors.backgroundColor));
            textView.setTextColor(ColorUtils.getThemeColor(context, AppColors.accentColor));
        }
    }

    /**
     * Shows the patient header tooltip on the hosting RoverPatientActivity.
     *
     * @param activity fragment whose activity shows the tooltip
     */
    public static void showTooltip(BaseFragment activity) {
        // Does nothing unless the fragment's activity is a RoverPatientActivity. The header is
        // built from that activity's patient and the application's locale settings.
        if (activity.getActivity() instanceof RoverPatientActivity) {
            RoverPatientActivity rpActivity = (RoverPatientActivity) activity.getActivity();

            rpActivity.showTooltip(PatientTooltip.build(activity.getContext(), rpActivity.getPatient(), false,
                    activity.getHaikuApplication().getLocaleSettings()));
        }
    }

    /**
     * Hides tooltip
     *
     * @param activity fragment whose activity hides the tooltip
     */
    public static void hideTooltip(BaseFragment activity) {
        // Uses the same check as showTooltip; other hosts are left alone.
        if (activity.getActivity() instanceof RoverPatientActivity) {
            RoverPatientActivity rpActivity = (RoverPatientActivity) activity.getActivity();
            rpActivity.hideTooltip();
        }

    }

    /**
     * Any object that has messages associated with it that can be shown in a dialog.
     */
    public interface MessageSource {
        /**
         * @return Messages to display
         */
        String getMessages();

        /**
         * @return An error to display if no messages exist
         */
        String getError();
    }

    /**
     * showMessage, showMessageWithDismiss and showMessageWithListeners differ only in which
     * listeners they pass through. All of them resolve the text with getDisplayMessage and then go
     * to showAlertDialog.
     */
    public static void showMessage(MessageSource messageSource, String title, Context context) {
        showMessageWithListeners(messageSource, title, context, null, null);
    }

    public static void showMessageWithDismiss(MessageSource messageSource, String title,
                                              Context context, DialogInterface.OnDismissListener onDismiss) {
        showMessageWithListeners(messageSource, title, context, null, onDismiss);
    }

    public static void showMessageWithListeners(MessageSource messageSource, String title,
                                                Context context, DialogInterface.OnClickListener onClick,
                                                DialogInterface.OnDismissListener onDismiss) {
        String msg = getDisplayMessage(messageSource);

        showAlertDialog(msg, title, context, onClick, onDismiss);
    }

    /**
     * @param messageSource the source of messages and/or error.
     * @return the messages, or the error if the messages are empty.
     */
    private static String getDisplayMessage(MessageSource messageSource) {
        // Messages win unless blank. For messages of only spaces and an error of Failed, the
        // dialog shows Failed. The error is returned as is, even when it is blank too.
        String msg = messageSource.getMessages();

        boolean isMessageEmpty = TextHelper.isEmptyOrBlank(msg, true);

        if (isMessageEmpty) {
            msg = messageSource.getError();
        }
        return msg;
    }

    /**
     * No listeners are attached, so the OK button just closes the dialog.
     */
    public static void showSimpleMessage(String message, String title, Context context) {
        showSimpleMessageWithListener(message, title, context, null);
    }

    private static void showSimpleMessageWithListener(String message, String title,
                                                      Context context, DialogInterface.OnClickListener onClick) {
        showAlertDialog(message, title, context, onClick, null);
    }

    private static void showAlertDialog(String message, String title, Context context,
                                        DialogInterface.OnClickListener onClick,
                                        DialogInterface.OnDismissListener onDismiss) {
        // Blank text shows nothing, and then neither onClick nor onDismiss ever runs, so a caller
        // waiting on onDismiss gets no callback.
        if (!TextHelper.isEmptyOrBlank(message, true)) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context);
            // Cancelable, so back or an outside touch closes it; the dismiss listener runs for
            // those as well as for OK.
            builder.setCancelable(true);
            builder.setTitle(title);
            builder.setMessage(message);
            // The positive button closes the dialog after calling onClick, which may be null.
            builder.setPositiveButton(AppStrings.ok_button, onClick);
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(onDismiss);

            dialog.show();
        }
    }

    /**
     * A convenience method for displaying a fragment from a {@link MessageSource} instance
     *
     * @param messageSource      the source of messages and/or error.
     * @param title title of the alert.
     * @param fragmentManager manager of this dialog.
     */
    public static void showMessageFragment(MessageSource messageSource, String title,
                                           FragmentManager fragmentManager) {
        // Same text choice as showMessage, but hosted in a MessageDialogFragment.
        String msg = getDisplayMessage(messageSource);

        showMessageFragmentDialog(msg, title, fragmentManager, null);

    }

    /**
     * A convenience method for displaying a fragment from a {@link MessageSource} instance
     * with a custom onclick listener.
     *
     * @param messageSource      the source of messages and/or error.
     * @param title title of the alert.
     * @param fragmentManager manager of this dialog.
     * @param listener click listener for the dialog.
     */
    public static void showMessageFragmentWithListener(MessageSource messageSource, String title,
                                                       FragmentManager fragmentManager, DialogInterface.OnClickListener listener) {
        String msg = getDisplayMessage(messageSource);

        showMessageFragmentDialog(msg, title, fragmentManager, listener);

    }

    /**
     * A convenience method for displaying a fragment from a message
     * The fragment takes in the same arguments as an alert dialog.
     *
     * @param message the message to be shown.
     * @param title title of the alert.
     * @param fragmentManager manager of this dialog.
     */
    public static void showSimpleMessageFragment(String message, String title,
                                                 FragmentManager fragmentManager) {
        showMessageFragmentDialog(message, title, fragmentManager, null);

    }


    /**
     * @param msg            the msg to display; also used as the fragment tag.
     * @param tag title for the dialog.
     * @param onClickListener the listener for the dialogs positive button.
     */
    public static void showMessageFragmentDialog(String msg, String tag, FragmentManager
            fragmentManager, DialogInterface.OnClickListener onClickListener) {
        // The message is both the dialog body and the fragment tag, and the tag parameter becomes
        // the dialog title. A blank message shows nothing.
        if (!TextHelper.isEmptyOrBlank(msg, true)) {
            MessageDialogFragment childWorkerFragment = new MessageDialogFragment();
            childWorkerFragment.setArguments(MessageDialogFragment.newArguments(tag, msg));
            // The listener is held only in a field, not in the arguments, so a recreated fragment
            // has none.
            childWorkerFragment.setOnClickListener(onClickListener);
            childWorkerFragment.show(fragmentManager, msg);
        }
    }


    // A dialog fragment that handles dialog creation via an 'AlertDialogFragment' instance.
    public static final class MessageDialogFragment extends AlertDialogFragment {
        /**
         * Title and message come from arguments made by newArguments; configureBuilder adds the OK
         * button with this listener.
         */
        private DialogInterface.OnClickListener listener;

        public static Bundle newArguments(String title, String message) {
            // A blank message is stored as null.
            return AlertDialogFragment.createArguments(title, TextHelper.isEmptyOrBlank(message, true)
                    ? null : message);
        }

        @Override
        protected void configureBuilder(AlertDialog.Builder builder) {
            builder.setCancelable(true);
            // With a null listener, the OK button still closes the dialog.
            builder.setPositiveButton(AppStrings.ok_button, listener);
        }

        public void setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onNavigationChangeRequested(NavigationEvent event) {
            // DeepLink navigation is cancelled with a toast while this dialog is attached; other
            // navigation goes to the base class.
            switch (event.getEntry().getKind()) {
                case DeepLink:{
                    event.cancel(getActivity());
                    Toast.makeText(getActivity().getBaseContext(), AppStrings.navigation_blocked_message, Toast.LENGTH_LONG).show();
                    return true;
                }
                default: {
                    return super.onNavigationChangeRequested(event);
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // A dialog without a listener is dismissed whenever it pauses; one with a listener
            // stays open across the pause.
            if (listener == null) {
                dismiss();
            }
        }
    }
}
