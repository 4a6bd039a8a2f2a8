/*
 * Lets the user edit a single string on its own screen and hands the result back to the target
 * fragment. A caller builds the arguments with createArguments, sets a target fragment that
 * implements TextEntryCallbacks, and shows this fragment; onAttach then picks up that callback.
 * onCreate reads the text, title, subtitle and length cap, and onCreateView applies them to the
 * EditText. The confirm menu item sends the typed text to onTextConfirmed, and a back press calls
 * onCancelled. While resumed, the host's side navigation is switched off and the keyboard is
 * shown; onPause restores the side navigation and hides the keyboard.
 */
package com.brivitra.clinical.controls.InputControls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.DeepLinkNavigationHandler;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.StringIds;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.KeyboardUtils;

/**
 * The text entry fragment handles text editing.
 * The string is set initially from a bundle argument, and the caller waits for the final string to be supplied.
 */
public class TextEntryFragment extends DeepLinkNavigationHandler implements BackPressHandler {

    /**
     * Exists only after onCreateView; onResume, onPause, onSaveInstanceState and the confirm
     * action all read it.
     */
    private EditText textField;

    /**
     * Applied as a LengthFilter, so typed or pasted text beyond this many characters is cut off.
     */
    private int maxLength;

    private String title;
    private String subtitle;
    /**
     * Text to place in the field when the view is built; text saved across recreation takes
     * precedence over the InitialText argument.
     */
    private String currentText;

    /**
     * Null before onAttach, after onDetach, or when the target fragment does not implement
     * TextEntryCallbacks; back press and confirm then fall through to default handling.
     */
    private TextEntryCallbacks callback;

    /**
     * The host's side navigation state, recorded in onResume before it is disabled and put back in
     * onPause.
     */
    private boolean sideNavWasEnabled;

    /**
     * Creates the arguments for the TextEntryFragment.
     *
     * @param currentText The initial string value
     * @param title       The title text of the activity
     * @param subtitle    The subtitle text of the activity
     * @param maxLength   The maximum allowed length of the text, limited to 2000
     */
    public static Bundle createArguments(String currentText, String title, String subtitle, int maxLength) {
        Bundle args = new Bundle();
        args.putString("InitialText", currentText);
        args.putString("ActivityTitle", title);
        args.putString("ActivitySubtitle", subtitle);
        // Caps the stored length at 2000, so 5000 is stored as 2000 while 150 stays 150; values of
        // zero or below pass through unchanged.
        if (maxLength <= 2000)
            args.putInt("AllowedTextLength", maxLength);
        else
            args.putInt("AllowedTextLength", 2000);//set a maximum
        return args;
    }

    /**
     * Notifies the callback that the entry was cancelled, if a callback is attached
     */
    @Override
    public boolean onBackPressed() {
        // Reports the press as handled only when a callback received onCancelled; without one it
        // returns false.
        if (callback != null) {
            callback.onCancelled();
            return true;
        }

        return false;
    }

    // Sets the callback variable
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the target fragment is consulted; the host activity is never used as the callback.
        if (getTargetFragment() instanceof TextEntryCallbacks) {
            callback = (TextEntryCallbacks) getTargetFragment();
        }
    }

    /**
     * Called when the {@link TextEntryFragment} is created, checks that the arguments are present and sets the local string value
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are mandatory, so showing this fragment without createArguments fails
        // here.
        if (getArguments() == null)
            throw new IllegalStateException("Required arguments were not passed to " + TextEntryFragment.class.getName());

        // Set initial Attributes
        if (savedInstanceState != null) {
            // After recreation the text the user had typed, stored by onSaveInstanceState,
            // replaces the initial argument text.
            currentText = savedInstanceState.getString("CurrentText");
        } else
            currentText = getArguments().getString("InitialText");

        this.title = getArguments().getString("ActivityTitle");
        this.subtitle = getArguments().getString("ActivitySubtitle");

        // If the key is missing, getInt yields 0, and the length filter then accepts no
        // characters.
        maxLength = getArguments().getInt("AllowedTextLength");
    }

    /**
     * Inflates the options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(StringIds.textEntryMenu, menu);
    }

    /**
     * Gets and prepares the main view, setting the title and subtitle, along with the {@link #textField}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.textEntryFragment, container, false);
        setTitle(title);
        // A null or empty subtitle falls back to the shared default subtitle.
        if (TextUtils.isEmpty(subtitle))
            setSubtitle(CommonStrings.defaultSubtitle);
        else
            setSubtitle(subtitle);

        textField = (EditText) view.findViewById(ResourceIds.textEntryField);

        // Sets a single-line text keyboard that capitalises the start of sentences.
        textField.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Replaces any filters set by the layout; setText below runs after it, so an initial text
        // longer than maxLength is truncated to it.
        textField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        textField.setText(currentText);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no further confirm or cancel calls reach a target the fragment is no
        // longer attached to.
        callback = null;
    }

    /**
     * Adds the menu item custom behaviour, so that we can confirm when the action is pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a callback, the confirm item is passed to the superclass like any other item.
        if (item.getItemId() == ResourceIds.confirmItem) {
            if (callback != null) {
                callback.onTextConfirmed(textField.getText().toString());
                return true;
            } else
                return super.onOptionsItemSelected(item);
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores whatever side navigation state the host had before onResume disabled it.
        if (getHostActivity() instanceof RoverPatientActivity) {
            ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(sideNavWasEnabled);
        }

        KeyboardUtils.hideKeyboard(getHostActivity(), textField);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (getHostActivity() instanceof RoverPatientActivity) {
            // Records the current state first so onPause can restore it rather than forcing it on.
            sideNavWasEnabled = ((RoverPatientActivity) getHostActivity()).isSideNavigationEnabled();
            ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(false);
        }

        // Focus has to be on the field before showSoftInput, which only opens the keyboard for the
        // view that has input focus.
        textField.requestFocus();

        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the live text so onCreate can restore it when the fragment is recreated.
        outState.putString("CurrentText", textField.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * The required interface for using the {@link TextEntryFragment}.
     * Allows this fragment to call back the parent instance.
     */
    public interface TextEntryCallbacks {

        /**
         * Called when the user backs out of the screen without confirming.
         */
        void onCancelled();

        /**
         * Indicates that the {@link String} has been confirmed and is returned
         */
        void onTextConfirmed(String text);
    }
}
