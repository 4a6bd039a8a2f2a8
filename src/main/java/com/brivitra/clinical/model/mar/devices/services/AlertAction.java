/*
 * One choice a pump conflict alert offers (the server's text for it), sent back with the next
 * conflict check when the user takes it.
 */
package com.brivitra.clinical.model.mar.devices.services;

import java.io.Serializable;

public class AlertAction implements Serializable {
    private AlertActionType _actionType;
    private String _message;

    public AlertAction(AlertActionType actionType, String message) {
        _actionType = actionType;
        _message = message;
    }

    public AlertActionType getActionType() {
        return _actionType;
    }

    public String getMessage() {
        return _message;
    }
}
