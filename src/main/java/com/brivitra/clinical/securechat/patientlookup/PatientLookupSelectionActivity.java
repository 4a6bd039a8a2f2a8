/*
 * Patient lookup screen for secure chat that intercepts navigation away from it and asks, through
 * a UserSearchFragment dialog, before leaving. A navigation request is held in
 * pendingNavigationEvent while the dialog is shown. Completing the dialog performs that held
 * navigation and finishes the activity, while cancelling drops it. The held event is saved in
 * onSaveExtras and read back in onContentReady, where the dialog gets its listener again after
 * recreation. Scans and typed codes go straight to the base class lookup.
 */
package com.brivitra.clinical.securechat.patientlookup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.conversationbuilder.usersearch.UserSearchFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.patientmanagement.ScanResult2;
import com.brivitra.patientmanagement.patientlookup.BasePatientLookupActivity;
import com.brivitra.patientmanagement.patientlookup.PatientLookupTypes;

public class PatientLookupSelectionActivity extends BasePatientLookupActivity
{
    /**
     * Fragment tag for the dialog. Both getUserSearchFragment and show use it, so a restored
     * dialog is found again instead of a new one being made.
     */
    private final static String DIALOG_TAG = PatientLookupSelectionActivity.class.getName() + "!AlertDialog";

    private NavigationEvent pendingNavigationEvent = null;

    public static Intent createIntent(Context context)
    {
        return new Intent(context, PatientLookupSelectionActivity.class);
    }

    @Override
    public String getScreenTitle()
    {
        return getString(StringIds.patient_lookup_selection_title);
    }

    @Override
    public void onScanResult(ScanResult2 scanResult)
    {
        handleScanResult(scanResult);
    }

    @Override
    protected void onCodesEntered(String majorCode, String minorCode)
    {
        lookUpCodes(majorCode, minorCode);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState)
    {
        super.onContentReady(savedInstanceState);

        if ((savedInstanceState != null) && (savedInstanceState.containsKey("StoredNavigationEvent")))
        {
            pendingNavigationEvent = (NavigationEvent) savedInstanceState.getSerializable("StoredNavigationEvent");
        }

        // The listener is an anonymous object that is not saved, so a dialog restored by the
        // fragment manager has none until showUserSearchDialog attaches a new one. The dialog is
        // not shown a second time because it is already added.
        if ((getFragmentManager() != null) && (getFragmentManager().findFragmentByTag(DIALOG_TAG) != null) && (pendingNavigationEvent != null))
        {
            showUserSearchDialog();
        }
    }

    @Override
    protected void onSaveExtras(Bundle outState)
    {
        super.onSaveExtras(outState);

        if (pendingNavigationEvent != null) outState.putSerializable("StoredNavigationEvent", pendingNavigationEvent);
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event)
    {
        // Compared by reference: an event object that is already pending goes to the base class,
        // and any other one replaces the pending event and prompts.
        if (pendingNavigationEvent != event)
        {
            pendingNavigationEvent = event;

            // Prompt the user if they want to cancel out of the compose path. At this point, if they choose 'yes'
            // we will re-dispatch the original navigation request.
            showUserSearchDialog();
            return true;
        }

        return super.onNavigationChangeRequested(event);
    }

    @Override
    protected PatientLookupTypes.LookupType getLookupType()
    {
        return PatientLookupTypes.LookupType.SecureChatMessage;
    }

    private UserSearchFragment getUserSearchFragment()
    {
        UserSearchFragment userSearchFragment = (UserSearchFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (userSearchFragment == null)
        {
            userSearchFragment = new UserSearchFragment();
        }

        return userSearchFragment;
    }

    private void showUserSearchDialog()
    {
        final UserSearchFragment userSearchFragment = getUserSearchFragment();
        if (userSearchFragment == null) return;

        userSearchFragment.setUserSearchListener(new UserSearchFragment.UserSearchListener()
        {
            @Override
            public void onSearchCompleted()
            {
                // The held navigation runs through the base class's performNavigation before the
                // field is cleared and the activity finishes.
                if (pendingNavigationEvent != null)
                {
                    PatientLookupSelectionActivity.super.performNavigation(pendingNavigationEvent);
                    pendingNavigationEvent = null;
                }

                userSearchFragment.dismiss();
                finish();
            }

            @Override
            public void onSearchCanceled()
            {
                // Clearing it means the next navigation request prompts again.
                pendingNavigationEvent = null;
            }
        });

        if (!userSearchFragment.isAdded()) userSearchFragment.show(getFragmentManager(), DIALOG_TAG);
    }
}
