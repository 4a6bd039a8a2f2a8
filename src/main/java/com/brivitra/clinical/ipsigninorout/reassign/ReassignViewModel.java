/*
 * State of the reassign screen, built by SignInViewModelFactory with the ReassignService that
 * sends its requests.
 */
package com.brivitra.clinical.ipsigninorout.reassign;

import androidx.lifecycle.ViewModel;

public final class ReassignViewModel extends ViewModel {
    private final ReassignService service;

    public ReassignViewModel(ReassignService service) {
        this.service = service;
    }
}
