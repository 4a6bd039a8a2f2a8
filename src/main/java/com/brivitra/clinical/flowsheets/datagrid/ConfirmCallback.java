/*
 * Resumes or ends the presenter's suspect height and weight check after the user answers a flagged
 * value.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import com.brivitra.haiku.resources.flowsheets.ValueType;

/**
 * Convenience class for Confirm Listener Interface of the Data Validate Presenter
 *
 * This callback is provided when a height or weight value is flagged as suspicious.
 * If the user confirms, IB messages are sent for the value and validation continues.
 */
class ConfirmCallback implements DataValidatePresenter.ConfirmListener {

    final ValidateCallback callback;
    final String message;

    /**
     * Constructor assigning class attributes
     */
    ConfirmCallback(ValidateCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    /**
     * Sends IB messages and continues validation if confirmed, otherwise stops loading
     */
    @Override
    public void onConfirm(boolean affirmedConfidence) {
        if (affirmedConfidence) {
            callback.presenter.communicator.sendHtWtIbMessages(message,
                    callback.valueType == ValueType.PatientHeight);
            callback.presenter.validateNext(callback.devices, callback.index + 1);
        } else {
            // Declining ends the chain: nothing is saved and the loading state is cleared.
            callback.presenter.view.setLoading(false);
        }
    }
}
