/*
 * Content of IPSignInOrOutActivity: loads the sign-in data (GroupersStateViewModel), then shows the
 * sign-in-or-out screen with it in its frame; signing in (or updating the sign-in) shows the shift
 * details form with it (filling the ShiftDetailsViewModel that its child screens share), and the
 * form done goes on to the groupers list. It is
 * the GroupersListener of those screens: patients a sign-in could not take open the reassign
 * screen over the list, and the list comes back when that is done.
 */
package com.brivitra.clinical.ipsigninorout.groupers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.clinical.ipsigninorout.BaseSignInFragment;
import com.brivitra.clinical.ipsigninorout.LayoutIds;
import com.brivitra.clinical.ipsigninorout.SignInViewModelFactory;
import com.brivitra.clinical.ipsigninorout.ViewIds;
import com.brivitra.clinical.ipsigninorout.communication.Load;
import com.brivitra.clinical.ipsigninorout.list.GroupersFragment;
import com.brivitra.clinical.ipsigninorout.list.ShiftDetailsFragment;
import com.brivitra.clinical.ipsigninorout.reassign.ReassignFragment;
import com.brivitra.clinical.ipsigninorout.ui.SignInOrOutFragment;
import com.brivitra.communication.CommandError;

public final class GroupersContainerFragment extends BaseSignInFragment implements GroupersListener {
    private GroupersStateViewModel stateViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInViewModelFactory factory = new SignInViewModelFactory(getHaikuApplication());
        stateViewModel = new ViewModelProvider(this, factory).get(GroupersStateViewModel.class);
        stateViewModel.getResponse().observe(this, new Observer<Load.Response>() {
            @Override
            public void onChanged(Load.Response response) {
                if (response == null) {
                    return;
                }
                showContent();
                // A recreated container finds its child already there and its view model loaded.
                if (getChildFragmentManager().findFragmentById(ViewIds.groupersContentFrame) == null) {
                    Fragment signInOrOut = new SignInOrOutFragment();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("LOADED_SIGN_IN_BUNDLE_KEY", response);
                    signInOrOut.setArguments(arguments);
                    getChildFragmentManager().beginTransaction()
                            .replace(ViewIds.groupersContentFrame, signInOrOut)
                            .commitNow();
                }
            }
        });
        stateViewModel.getError().observe(this, new Observer<CommandError>() {
            @Override
            public void onChanged(CommandError error) {
                if (error != null) {
                    showError(error);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(inflater.inflate(LayoutIds.groupers_container_fragment, container, false));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stateViewModel.getResponse().getValue() == null) {
            showProgressBar();
            stateViewModel.load();
        }
    }

    @Override
    public void onNoSelection() {
        // GroupersFragment has told the user already; the list stays up for a choice.
    }

    @Override
    public void openReassign(Bundle arguments) {
        Fragment reassign = new ReassignFragment();
        reassign.setArguments(arguments);
        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.groupersContentFrame, reassign)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onProviderAssigned() {
        // The reassign screen shows the provider on its rows itself; it stays up for the next one.
    }

    @Override
    public void onDismiss() {
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void showSignIn(Bundle arguments, boolean refreshRoles) {
        Fragment details = new ShiftDetailsFragment();
        details.setArguments(arguments);
        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.groupersContentFrame, details)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSignOutFailed() {
        // The sign-in-or-out screen has told the user; it stays up to try again.
    }

    @Override
    public void onShiftDetailsDone() {
        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.groupersContentFrame, new GroupersFragment())
                .addToBackStack(null)
                .commit();
    }
}
