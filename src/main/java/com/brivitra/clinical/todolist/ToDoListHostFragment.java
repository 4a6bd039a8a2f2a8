package com.brivitra.clinical.todolist;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.clinical.components.fragments.SimpleLayoutFragment;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.resources.todolist.ToDoListIdentifier;
import com.brivitra.haiku.resources.todolist.entities.ToDoListEntity;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

/**
 * Fragment that represents the entire 'ToDo List' experience.
 */
public class ToDoListHostFragment extends FragmentContainer
        implements ResourceClientDelegate<ToDoListEntity>, BackPressHandler
{
    private ResourceClient<ToDoListEntity> entityClient;
    private ToDoListSession sessionState;
    /**
     * Decides, once per onActivityCreated, whether entityClient exists. onResume relies on it so
     * the client is never touched when it was not created.
     */
    private boolean hasDat;
    @Override
    public boolean onBackPressed()
    {
        // The active item is cleared on every back press, including one that is later blocked by
        // the leave dialog.
        getToDoSession().setActiveItem(null);
        if (getChildFragmentManager().getBackStackEntryCount() > 0)
        {
            // While the child manager's back stack is not empty, the press is consumed here after
            // flagging the session and popping it, so the leave check is skipped.
            getToDoSession().setBackStackPopped(true);
            getChildFragmentManager().popBackStack();
            return true;
        }

        // Returns true (consumed) only when the dialog was shown. The null event makes the
        // positive button fall back to the activity's onBackPressed.
        return showLeaveConfirmation(null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        FragmentActivity activity = getActivity();
        // The activity is later cast to PatientContext without a check, so it must implement that
        // interface as well as IRoverContext.
        if (!(activity instanceof IRoverContext))
        {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " +
                    IRoverContext.class.getSimpleName());
        }

        setTitle(ToDoListStringIds.title);
        String patientId = ((PatientContext) activity).getPatient().getID();
        String encounterId = ((PatientContext) activity).getEncounter().getDAT();

        Encounter alternateEncounter = ((PatientContext)getActivity()).getEncounter();
        // TextUtils.isEmpty treats both null and "" as empty, so either value sends the user to
        // the SimpleLayoutFragment branch. encounterId holds this same DAT.
        hasDat = !TextUtils.isEmpty(alternateEncounter.getDAT());
        if (!hasDat)
        {
            // In this branch entityClient stays null. No data is requested, and updated() is never
            // wired up.
            replaceFragment(SimpleLayoutFragment.class, null, SimpleLayoutFragment.class.getName(), true);
        }
        else
        {
            ToDoListIdentifier toDoListIdentifier = new ToDoListIdentifier(patientId, encounterId);
            entityClient = getHaikuApplication().getClientFor(toDoListIdentifier);

            // Either a read-only encounter or a read-only server is enough. The session flag then
            // makes task status text the read-only message and unlocks nothing.
            if (Encounter.isEncounterReadOnly(alternateEncounter) || getEpicSettings().getServerInfo().isReadOnly())
            {
                getToDoSession().setHideDiscipline(true);
            }

        }

    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event)
    {
        // When the dialog is shown, true holds the navigation until a button calls proceed or
        // cancel on the event. Otherwise the base class handles it.
        if(showLeaveConfirmation(event))
        {
            return true;
        }
        else
        {
            return super.onNavigationChangeRequested(event);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The delegate is set again on every resume, but only when the DAT branch created the
        // client.
        if(hasDat)
        {
            // Receive the ToDoListEntity from the client.
            entityClient.setDelegate(this);
        }

    }

    private boolean showLeaveConfirmation(final NavigationEvent navigationEvent)
    {
        // Example: pending changes with always-online off and no active network show the dialog.
        // The same changes while connected return false, and leaving goes ahead without a prompt.
        if (getToDoSession().hasPendingChanges() && !canUseNetwork())
        {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
            alertBuilder.setPositiveButton(getString(ToDoListStringIds.leaveConfirmationPositive), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface anInterface, int i)
                {
                    anInterface.dismiss();
                    // The dirty flag is cleared before proceeding, so a repeated leave check
                    // returns false instead of reopening this dialog.
                    getToDoSession().clearDirty();
                    if (navigationEvent != null)
                    {
                        navigationEvent.proceed(getActivity());
                    }
                    else
                    {
                        getActivity().onBackPressed();
                    }
                }
            });
            alertBuilder.setNegativeButton(getString(ToDoListStringIds.leaveConfirmationNegative), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface anInterface, int i)
                {
                    anInterface.dismiss();
                    if (navigationEvent != null)
                    {
                        navigationEvent.cancel(getActivity());
                    }
                }
            });
            // Not cancelable, so the dialog closes only through a button, and a given event is
            // always either proceeded or cancelled.
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(ToDoListStringIds.leaveConfirmationTitle);
            alertBuilder.setMessage(ToDoListStringIds.leaveConfirmationMessage);
            alertBuilder.show();
            return true;
        }

        return false;
    }

    public ToDoListSession getToDoSession()
    {
        if (sessionState == null)
        {
            sessionState = (ToDoListSession) ((IRoverContext) getActivity()).
                    getSession(RoverSessionType.ToDoList);

            if (sessionState == null)
            {
                sessionState = new ToDoListSession();
                ((IRoverContext) getActivity()).setSession(RoverSessionType.ToDoList, sessionState);
            }
        }

        return sessionState;

    }

    /**
     * Returns false when there is no Epic connection, no ConnectivityManager or no active network.
     * A network that is still connecting counts as available.
     */
    public boolean hasNetworkConnection()
    {
        if (getEpicConnection() == null)
        {
            return false;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return false;
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null)
        {
            return false;
        }

        return activeNetwork.isConnectedOrConnecting();
    }

    public boolean canUseNetwork()
    {
        // An always-online application (one that keeps an offline cache) counts as able to use the network even without an active
        // connection.
        return getHaikuApplication().isCacheEnabled() || hasNetworkConnection();
    }

    @Override
    public void updated(ToDoListEntity entity, ResourceStatus status)
    {
        // Null entities and busy statuses are ignored, so only finished loads reach the session.
        if (entity != null && !status.isBusy()) {
            getToDoSession().setToDoList(entity);
            // The session is updated even when detached, but the fragment swap needs this fragment
            // to be attached. Each later finished update replaces the tabs again.
            if (!isAdded()) {
                return;
            }

            replaceFragment(ToDoListTabsFragment.class, null, ToDoListTabsFragment.class.getName(), true);

        }
    }
}
