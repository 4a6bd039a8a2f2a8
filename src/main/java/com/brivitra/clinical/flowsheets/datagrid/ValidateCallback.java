/*
 * Continues the presenter's one-at-a-time check of suspect height and weight values, holding the
 * list and the index of the value being checked. A valid result moves to the next index; a flagged
 * one asks the view to confirm through a ConfirmCallback that carries this callback and the
 * message.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import com.brivitra.clinical.flowsheets.datavalidate.communication.FlowsheetValidationService;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.util.List;

/**
 * Suspicious height/weight callback
 */
class ValidateCallback implements FlowsheetValidationService.SuspectHtWtCallback {

    final List devices;
    final int index;
    final ValueType valueType;
    final DataValidatePresenter presenter;


    /**
     * Constructor that passes the presenter to the helper class
     */
    ValidateCallback(DataValidatePresenter presenter, List devices, int index, ValueType type){
        this.presenter = presenter;
        this.devices = devices;
        this.index = index;
        this.valueType = type;
    }

    /**
     * Validation response returned
     */
    @Override
    public void onSuspectResult(boolean valid, String message) {
        if (!valid) {
            // The chain pauses here until the user answers; ConfirmCallback resumes it at index +
            // 1 or stops it.
            presenter.view.showValidation(message, new ConfirmCallback(this, message));
        } else {
            presenter.validateNext(devices, index + 1);
        }
    }

    /**
     * Error
     */
    @Override
    public void onError(CommandError error) {
        // The check chain ends here without saving.
        presenter.view.showCommError(error);
    }
}
