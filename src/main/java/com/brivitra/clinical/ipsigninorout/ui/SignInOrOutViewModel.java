/*
 * State of the sign-in-or-out screen (SignInOrOutFragment), built by SignInViewModelFactory with
 * the repository that loads and signs out.
 */
package com.brivitra.clinical.ipsigninorout.ui;

import androidx.lifecycle.ViewModel;

import com.brivitra.clinical.ipsigninorout.signinorout.SignInOrOutRepository;

public final class SignInOrOutViewModel extends ViewModel {
    private final SignInOrOutRepository repository;

    public SignInOrOutViewModel(SignInOrOutRepository repository) {
        this.repository = repository;
    }
}
