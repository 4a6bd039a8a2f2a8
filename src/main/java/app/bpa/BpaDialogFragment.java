/*
 * Shows a dialog that hosts a child BpaFragment, built from an AlertGroupDataModel in the
 * arguments, along with a title, extra content and accept/ignore buttons. Button presses are
 * forwarded as ManualAction values to the child fragment, and the buttons are then disabled. The
 * dialog also implements BpaCallbacks: onManualAction dismisses it and passes the action to the
 * host, and openWebLink opens a BrowserDialog. Deep-link navigation is cancelled with a toast
 * unless the arguments allow it, and back presses go to the child fragment. Arguments must come
 * from newArguments, since onCreate throws when they are absent.
 */
package app.bpa;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.bpa.BpaFragment.ManualAction;

import com.brivitra.clinical.components.browser.BrowserDialog;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

/**
 * Displays BPA alerts in a dialog with accept and ignore buttons
 */
public class BpaDialogFragment<T extends BpaCallbacks>
extends BaseDialogFragment<T>
implements BpaCallbacks {

    /**
     * The tag under which the child BpaFragment is added and looked up again.
     */
    private static final String BPA_FRAGMENT_TAG = "com.brivitra.clinical.bpa.bpadialogfragment.bpafragment";
    private static final String ALLOW_DEEP_LINKING_ARG = "com.brivitra.clinical.bpa.bpadialogfragment.allowdeeplinking";
    private static final String DATAMODEL_ARG = "com.brivitra.clinical.bpa.bpadialogfragment.datamodel";

    /**
     * Read once in onCreate; checked only for DeepLink destinations in
     * onNavigationChangeRequested.
     */
    private boolean allowDeepLinking;

    // Data model for dialog (retrieved from a parcelable)
    private AlertGroupDataModel dialogData;

    // References to ui components
    private TextView titleView;
    /**
     * These views are assigned in onCreateView and stay null before it runs.
     */
    private LinearLayout contentLayout;
    private Button ignoreButton;
    private Button acceptButton;

    /**
     * Factory method for creating the arguments for this fragment
     *
     * @param dialogData          - The class containing the client data from the server for a set of alerts.
     * @param allowDeepLinkActions True if deeplinking should be allowed from this dialog. False blocks
     *                             any outgoing deeplinks.
     * @return The arguments for this spec as a bundle
     */
    public static Bundle newArguments(final AlertGroupDataModel dialogData,
            final boolean allowDeepLinkActions){
        // onCreate reads both keys back; the data model is also passed on to the child
        // BpaFragment.
        Bundle args = new Bundle();
        args.putParcelable(DATAMODEL_ARG, dialogData);
        args.putBoolean(ALLOW_DEEP_LINKING_ARG, allowDeepLinkActions);
        return args;
    }

    /** Create the BPA fragment for the dialog */
    private BpaFragment createBpaFragment() {
        // The child receives the same data model this dialog was created with.
        final Bundle args = BpaFragment.newArguments(dialogData);
        final BpaFragment fragment = new BpaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Add a new child view to the content */
    protected final void addContent(final View content){
        // Only valid after onCreateView, because contentLayout is null before that.
        contentLayout.addView(content);
    }

    /** Get the bpa fragment from the child fragment manager
     *  @return The BPA Fragment or null if the fragment is not yet attached
     */
    protected BpaFragment getBpaFragment() {
        // Returns null until the transaction in onCreateView has added the child under
        // BPA_FRAGMENT_TAG.
        return (BpaFragment) getChildFragmentManager().findFragmentByTag(BPA_FRAGMENT_TAG);
    }

    /** Forward the manual action to the bpa fragment method
     *  @param action The action that the user triggered
     *  @return true if the action was executed, false otherwise.
     */
    protected boolean forwardAction(final ManualAction action) {
        // The result reports only whether a child fragment was found, not what requestAction
        // did with the action.
        final BpaFragment fragment = getBpaFragment();
        boolean wasExecuted;
        if (fragment != null) {
            fragment.requestAction(action);
            wasExecuted = true;
        } else {
            wasExecuted = false;
        }
        return wasExecuted;
    }

    /** Set the enabled state of the accept and ignore buttons.
     *  @param isEnabled Whether or not to enable.
     */
    void updateButtonsEnabled(final boolean isEnabled) {
        // enabled of the buttons depends on whether the action can be accepted
        if ( (acceptButton != null) && (ignoreButton != null) ) {
            // A button is enabled only when isEnabled is true and the child also allows that
            // action, so passing false disables both buttons. The null check makes calls before
            // onCreateView do nothing.
            acceptButton.setEnabled(isEnabled && getBpaFragment().canAcceptActions());
            ignoreButton.setEnabled(isEnabled && getBpaFragment().canIgnoreActions());
        }
    }

    /** Set the enabled state of the ignore button.
     *  @param isEnabled Whether of not to enable.
     */
    void setIgnoreEnabled(final boolean isEnabled) {
        // There is no null check here, so this must run after onCreateView.
        ignoreButton.setEnabled(isEnabled);
    }

    /**
     * Updates the buttons based on the DialogResult
     *
     * @param response The DialogResult from the models
     */
    void setBottomButtonMode(final DialogResult response){
        // None hides the ignore button, while Dismiss and Cancel only relabel it; any other value
        // leaves it as inflated. Nothing in this method makes the button visible again.
        switch (response){
            case None:
                ignoreButton.setVisibility(View.GONE);
                break;
            case Dismiss:
                ignoreButton.setText(BpaStrings.DISMISS);
                break;
            case Cancel:
                ignoreButton.setText(BpaStrings.CANCEL);
                break;
            // Leave as default
        }
    }

    /** Set the enabled state of the accept button.
     *  @param isEnabled Whether of not to enable.
     */
    void setAcceptEnabled(final boolean isEnabled) {
        acceptButton.setEnabled(isEnabled);
    }

    private void handleManualAction(final ManualAction action) {
        // The buttons are disabled only when a child took the action, which blocks a second press
        // while it is handled.
        if (forwardAction(action)){
            updateButtonsEnabled(false);
        }
    }

    @Override
    public void onManualAction(final ManualAction action) {
        // The dialog is dismissed before the host is told, so the host handles the action with the
        // dialog already going away.
        this.dismiss();
        getFragmentHost().onManualAction(action);
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        // Extract the datamodel
        if (getArguments() == null){
            // Without arguments there is no data model, and createBpaFragment would have nothing
            // to pass on.
            throw new IllegalStateException("Arguments to " + this.getClass().getName() + " must not be null");
        }

        dialogData = getArguments().getParcelable(DATAMODEL_ARG);
        allowDeepLinking = getArguments().getBoolean(ALLOW_DEEP_LINKING_ARG);
        dialogData.getNegativeActionType();

        // The title is shown through titleView in the layout instead of the dialog's own title
        // bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewContainer,
            final Bundle savedState) {
        final View v = layoutInflater.inflate(BpaLayouts.bpaDialog, viewContainer, false);

        titleView = (TextView)v.findViewById(BpaIds.TITLE);

        // Container for the content
        contentLayout = (LinearLayout)v.findViewById(BpaIds.CONTENT_LAYOUT);

        // Solidify references to buttons
        ignoreButton = (Button) v.findViewById(BpaIds.IGNORE_BUTTON);
        acceptButton = (Button) v.findViewById(BpaIds.ACCEPT_BUTTON);

        // Insert the bpa fragment, if it isn't already attached
        if (getBpaFragment() == null) {
            final BpaFragment bpaFragment = createBpaFragment();
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(BpaIds.FRAGMENT_CONTAINER, bpaFragment, BPA_FRAGMENT_TAG);
            transaction.commit();
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                handleManualAction(ManualAction.AcceptManualActions);
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                handleManualAction(ManualAction.IgnoreManualActions);
            }
        });

        return v;
    }

    @Override
    public boolean onNavigationChangeRequested(final NavigationEvent navigationEvent) {
        // Only DeepLink destinations are intercepted; every other type goes straight to the
        // superclass.
        switch (navigationEvent.getEntry().getKind()) {
            case DeepLink:
                // Allow hyperlinking outside if the specified action allows it
                if ( !allowDeepLinking ) {
                    // With no host activity, a disallowed deep link is not cancelled here and
                    // falls through to the superclass.
                    if ( getHostActivity() != null ) {
                        navigationEvent.cancel(getHostActivity());
                        Toast.makeText(getHostActivity().getBaseContext(), BpaStrings.DEEP_LINK_TOAST, Toast.LENGTH_LONG).show();
                        // Returning true marks the navigation request as handled.
                        return true;
                    }
                }
                break;
            // Deferred to super method
        }

        return super.onNavigationChangeRequested(navigationEvent);
    }

    @Override
    public void onResume() {
        // These settings are applied on every resume, since getDialog returns the dialog by then:
        // outside touches do not cancel it, and back presses are routed to the child fragment.
        super.onResume();

        // Disable "Cancel" on outside press
        getDialog().setCanceledOnTouchOutside(false);
        // Only the ACTION_UP back event goes to the child's onBackPressed, whose result decides
        // whether the key is consumed; the down event and all other keys return false.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        return getBpaFragment().onBackPressed();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void openWebLink(final String link, final String title) {
        // openWebLink throws if this dialog is not attached to a fragment manager.
        if (getFragmentManager() == null) {
            throw new IllegalStateException("Cannot show BPA web browser when fragment manager is null");
        } else {
            final Bundle arguments = BrowserDialog.createArguments(link, title);

            // Show a browser with this URL
            final BrowserDialog browserDialog = new BrowserDialog();
            browserDialog.setArguments(arguments);
            // The browser uses the same manager as this dialog, not the child manager, so it is
            // shown alongside the dialog rather than inside it.
            browserDialog.show(getFragmentManager(), BrowserDialog.class.getName());
        }
    }

    /**
     * Sets the title of the dialog box
     * @param title The title to set as
     */
    public void setTitle(final String title){
        // Requires onCreateView to have run, because titleView is assigned there.
        titleView.setText(title);
    }
}
