/*
 * ViewModelProvider factory that builds the four sign-in view models, each with a new repository
 * or service constructed from the stored Application.
 */
package com.brivitra.clinical.ipsigninorout;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.clinical.ipsigninorout.groupers.GroupersStateRepository;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersStateViewModel;
import com.brivitra.clinical.ipsigninorout.list.ShiftDetailsRepository;
import com.brivitra.clinical.ipsigninorout.list.ShiftDetailsViewModel;
import com.brivitra.clinical.ipsigninorout.reassign.ReassignService;
import com.brivitra.clinical.ipsigninorout.reassign.ReassignViewModel;
import com.brivitra.clinical.ipsigninorout.signinorout.SignInOrOutRepository;
import com.brivitra.clinical.ipsigninorout.ui.SignInOrOutViewModel;

public final class SignInViewModelFactory implements ViewModelProvider.Factory {
    /**
     * Each repository or service this factory builds is given this Application.
     */
    private final Application application;

    /**************************************************************************************************************
     *  Factory for the sign-in ViewModels
     ***************************************************************************************************************/
    public SignInViewModelFactory(Application _app) {
        this.application = _app;
    }

    /**************************************************************************************************************
     *  Returns the ViewModel for the requested class
     ***************************************************************************************************************/
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        ViewModel viewModel;
        if (modelClass == ReassignViewModel.class) {
            ReassignService reassignService = new ReassignService(this.application);
            viewModel = new ReassignViewModel(reassignService);
        } else if (modelClass == SignInOrOutViewModel.class) {
            SignInOrOutRepository signInOrOutRepository = new SignInOrOutRepository(this.application);
            viewModel = new SignInOrOutViewModel(signInOrOutRepository);
        } else if (modelClass == ShiftDetailsViewModel.class) {
            ShiftDetailsRepository shiftDetailsRepository = new ShiftDetailsRepository(this.application);
            viewModel = new ShiftDetailsViewModel(shiftDetailsRepository);
        } else {
            if (modelClass == GroupersStateViewModel.class) {
                GroupersStateRepository groupersStateRepository = new GroupersStateRepository(this.application);
                // Returns directly instead of falling through, with the same effect as the other
                // branches.
                return (T) new GroupersStateViewModel(groupersStateRepository);
            }


            // Any other class fails here, and the exception propagates to whoever asked the
            // provider for it.
            throw new IllegalArgumentException("Invalid ViewModel class requested");
        }

        // The unchecked cast matches because each branch builds exactly the class it compared
        // against.
        return (T) viewModel;
    }
}
