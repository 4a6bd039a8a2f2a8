/*
 * Hosts the pending-admins list inside a dialog with confirm and cancel buttons, and relays
 * traffic between that list and the dialog's own host. On resume it adds the list fragment as a
 * child if none exists, then registers itself as the host's listener; on pause it unregisters.
 * Admins pushed in through onAdminsSelected are copied and held until a listener is set, then
 * handed over once. Confirm and cancel either go through the child list fragment when it exists or
 * straight to the host. In both cases the dialog dismisses itself before forwarding.
 */
package com.brivitra.clinical.mar.hostcallbacks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.PendingAdmin;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog which hosts the list of pending admins together with the confirm and cancel buttons.
 * <p/>
 * The dialog requires {@link #setListener(PendingAdminsListener) a listener} to deliver
 * pending admins given by the host of the dialog.
 */
public class PendingAdminsDialog extends NavigationAwareDialog<PendingAdminsHost> implements PendingAdminsHost, PendingAdminsListener {
    // Constants
    public static final String tag = PendingAdminsDialog.class.getName();

    /**
     * Whether or not to show the instructions label.
     */
    private boolean showInstructionsLabel = false;

    /**
     * The view associated with this fragment
     */
    private View rootView;

    /**
     * The button which confirms the action
     */
    private Button confirmButton;

    /**
     * The button which cancels the action
     */
    private Button cancelButton;

    /**
     * The listener for calls from the host fragment
     */
    private PendingAdminsListener listener;

    /**
     * The given pending admins, kept until they can be delivered to the listener
     */
    private List<? extends PendingAdmin> pendingAdmins;

    // Actions
    // /////////////

    /**
     * Delivers the pending admins which this fragment has been given to the listener
     */
    private void deliverPendingAdmins(){
        // Both a listener and stored admins must be present. If the admins arrive before any
        // listener is set, they wait here, and setListener delivers them later.
        if(null != this.listener && null != this.pendingAdmins) {
            listener.onAdminsSelected(this.pendingAdmins);
            // Clearing after delivery means each batch reaches the listener once, even if
            // setListener runs again.
            this.pendingAdmins = null;
        }
    }

    /**
     * Perform the cancel action
     */
    private void handleCancel(){
        // The list fragment is looked up by its container id each time rather than cached, so a
        // lookup before onResume has committed it returns null.
        PendingAdminsListFragment listFrag = (PendingAdminsListFragment) getChildFragmentManager().findFragmentById(MarIds.pendingAdminsListContainer);
        if (null != listFrag) {
            // The list fragment's handleBack routes the cancel through the fragment host, so the
            // dialog's cancelSelection is skipped here.
            listFrag.onBackPressed();
        }
        else {
            // With no list fragment to delegate to, the dialog dismisses and cancels directly.
            cancelSelection();
        }
    }

    // PendingAdminsListener Implementation
    // ////////////////////////////////////////////

    /**
     * Stores a copy of the given admins and delivers them to the listener
     */
    @Override
    public void onAdminsSelected(List<? extends PendingAdmin> pendingAdmins) {
        // Copies into a new list so later changes to the caller's list do not alter what is
        // delivered.
        this.pendingAdmins = new ArrayList<PendingAdmin>(pendingAdmins);
        deliverPendingAdmins();
    }

    /**
     * Enable or disable the confirm button
     */
    public void setConfirmEnabled(boolean enabled){
        // Needs onCreateView to have run first, since confirmButton is only assigned there.
        confirmButton.setEnabled(enabled);
    }

    /**
     * Show or hide the confirm button
     */
    public void setConfirmVisible(boolean visible) {
        confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Update the number of selected pending actions shown on the confirm button
     *
     * @param selectedCount The number of pending actions selected
     */
    public void updateConfirmCount(int selectedCount){
        // Without an attached activity there is no application to give locale settings, so the
        // labels are left unchanged.
        if (getHaikuActivity() == null){
            return;
        }
        HaikuApplication app = (HaikuApplication) getHaikuActivity().getApplication();
        String countString = app.getLocaleSettings().formatNumber(selectedCount);
        // Example: with 3 selected, the button shows the confirm label followed by " (3)", with
        // the number formatted for the locale.
        confirmButton.setText(String.format("%s (%s)", getResources().getString(MarStrings.confirmButtonLabel), countString));

        // The cancel label switches to the "selected" text whenever at least one admin is selected
        // and goes back to the plain label at zero.
        if (selectedCount != 0) {
            cancelButton.setText(MarStrings.cancelButtonSelectedLabel);
        }
        else{
            cancelButton.setText(MarStrings.cancelButtonLabel);
        }
    }

    // PendingAdminsHost Implementation
    // /////////////////////////////////////////////

    /**
     * Set the listener whose callbacks will be called
     */
    @Override
    public void setListener(PendingAdminsListener listener){
        this.listener = listener;
        // Flushes any admins that arrived before this listener was registered.
        deliverPendingAdmins();
    }

    /**
     * Cancel a selection operation - dismiss the dialog and run other clean-up tasks
     */
    @Override
    public void cancelSelection() {
        // Dismisses first and then tells the host, so the host's clean-up runs after the dialog is
        // already gone.
        dismiss();
        getFragmentHost().cancelSelection();
    }

    /**
     * Pass selected pending actions back to the host
     *
     * @param pendingAdmins The pending actions
     */
    @Override
    public void returnSelectedAdmins(ArrayList<PendingAdmin> pendingAdmins) {
        // Same order as cancelSelection: dismiss, then hand the list to the host, cast to
        // PendingAdminsHost.
        dismiss();
        ((PendingAdminsHost)getFragmentHost()).returnSelectedAdmins(pendingAdmins);
    }

    /**
     * Get the session
     */
    @Override
    public MARSession getSession() {
        return getFragmentHost().getSession();
    }

    // Fragment life-cycle
    // ////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (null != this.getArguments()) {
            // When no arguments are passed, the instructions label stays hidden because the field
            // defaults to false.
            showInstructionsLabel = this.getArguments().getBoolean("PendingAdminsDialogFragment.showInstructionsLabel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        this.rootView = inflater.inflate(MarLayouts.pendingAdminsDialog, container, false);

        // Confirm
        this.confirmButton = this.rootView.findViewById(MarIds.confirmButton);
        // Confirming is delegated to the list fragment, which owns the adapter that knows the
        // current selection.
        this.confirmButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PendingAdminsListFragment listFrag = (PendingAdminsListFragment)getChildFragmentManager().findFragmentById(MarIds.pendingAdminsListContainer);
                if (null != listFrag) {
                    listFrag.confirmSelection();
                }
            }
        });
        // Starts disabled; the list fragment turns it on through setConfirmEnabled once its
        // selection state allows.
        confirmButton.setEnabled(false);
        setConfirmVisible(true);


        // Cancel
        this.cancelButton = this.rootView.findViewById(MarIds.cancelButton);
        this.cancelButton.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handleCancel();
            }
        });
        this.cancelButton.setText(MarStrings.cancelButtonLabel);

        TextView titleLabel = this.rootView.findViewById(MarIds.titleLabel);
        // The title resource depends on the server's version check; the list fragment makes the
        // same check for its empty message.
        if (getEpicConnection().getServerInfo().versionIsAtLeast("8.2"))
        {
            titleLabel.setText(MarStrings.pendingAdminsTitle);
        }
        else
        {
            titleLabel.setText(MarStrings.pendingAdminsTitleLegacy);
        }

        // Handle back-button and back-tapping behavior
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is acted on only at key-up, so one press triggers one cancel. Returning
                // true consumes it, and every other key falls through to default handling.
                if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // The PendingAdminsListFragment handles back/cancel logic when it is present
                    handleCancel();
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        // Outside taps must not close the dialog, because that would skip the cancel path that
        // notifies the host.
        this.getDialog().setCanceledOnTouchOutside(false);

        TextView instructionsLabel = this.rootView.findViewById(MarIds.instructionsLabel);
        instructionsLabel.setVisibility(showInstructionsLabel ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        getFragmentHost().setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Add fragment
        FragmentManager manager = this.getChildFragmentManager();
        // The tag check stops a second list fragment from being added on each resume, since the
        // child manager keeps the first across pause and resume.
        if (null == manager.findFragmentByTag(PendingAdminsListFragment.tag)){
            // Clear any existing content
            PendingAdminsListFragment listFrag = new PendingAdminsListFragment();
            ViewGroup container = this.rootView.findViewById(MarIds.pendingAdminsListContainer);
            // Empties the container of leftover views before the new fragment's view is placed in
            // it.
            container.removeAllViews();
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.add(MarIds.pendingAdminsListContainer, listFrag, PendingAdminsListFragment.tag);
            transaction.commit();
        }

        BusyIndicator.attach(this);
        // Registered on resume and cleared in onPause, so the host only calls back while the
        // dialog is in the foreground.
        getFragmentHost().setListener(this);
    }
}
