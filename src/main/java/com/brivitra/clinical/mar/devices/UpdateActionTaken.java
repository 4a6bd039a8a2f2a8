/*
 * Builds a request reporting what was done about a device alert and wraps it in a Command bound to
 * the given connection, with Response as the expected reply type. Request and Response are
 * serializable message bodies named through @MessageName. Action and WorkflowStep expose fixed
 * integer codes through getValue.
 */
package com.brivitra.clinical.mar.devices;

import android.text.TextUtils;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.serialization.MessageName;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;

public class UpdateActionTaken {
    /**
     * alertLine arrives as text and is parsed to an Integer only when non-empty, so null or ""
     * leaves the line unset. A non-numeric string makes Integer.parseInt throw
     * NumberFormatException. pumpOrderAlertLine is copied only when non-null.
     */
    public static Command<Request, Response> buildUpdateRequest(Connection connection, String alertId,
                                                         String alertLine, Integer pumpOrderAlertLine,
                                                         Action action, WorkflowStep step, boolean override) {
        Request request = new Request();
        request.setAlertID(alertId);
        if (!TextUtils.isEmpty(alertLine)) {
            request.setAlertLine(Integer.parseInt(alertLine));
        }
        if (pumpOrderAlertLine != null)
            request.setPumpOrderAlertLine(pumpOrderAlertLine);
        request.setAction(action);
        request.setWorkflowStep(step);
        request.setOverride(override);
        return new Command<>(connection, "Epic.Mobile.MAR.Devices.UpdateActionTaken", request, Response.class);
    }

    /**
     * Each constant carries the integer code returned by getValue, from Accept 1 through Timeout
     * 4.
     */
    public enum Action implements ValueHolder<Integer> {
        Accept(1),
        Resend(2),
        Cancel(3),
        Timeout(4);
        final int _value;
        Action(int value) {
            this._value = value;
        }
        @Override
        public Integer getValue() { return _value; }
    }

    /**
     * Workflow step codes returned by getValue, from StepNoError 0 to SideBySide 3.
     */
    public enum WorkflowStep implements ValueHolder<Integer> {
        StepNoError(0),
        PCD03(1),
        Waiting(2),
        SideBySide(3);
        final int _value;
        WorkflowStep(int value) {
            this._value = value;
        }
        @Override
        public Integer getValue() { return _value; }
    }

    @MessageName(name = "Epic.Mobile.MAR.Devices.UpdateActionTaken.Request")
    public static final class Request implements Serializable {
        private Action _action;
        private String _alertID;
        private Integer _alertLine;
        private boolean _override;
        private Integer _pumpOrderAlertLine;
        private WorkflowStep _workflowStep;

        public Action getAction() {
            return this._action;
        }

        public String getAlertID() {
            return this._alertID;
        }

        public Integer getAlertLine() {
            return this._alertLine;
        }

        public boolean getOverride() {
            return this._override;
        }

        public Integer getPumpOrderAlertLine() { return this._pumpOrderAlertLine; }

        public WorkflowStep getWorkflowStep() { return this._workflowStep; }

        public void setAction(Action value) {
            this._action = value;
        }

        public void setAlertID(String value) {
            this._alertID = value;
        }

        public void setAlertLine(Integer value) {
            this._alertLine = value;
        }

        public void setOverride(boolean value) {
            this._override = value;
        }

        public void setPumpOrderAlertLine(Integer value) { this._pumpOrderAlertLine = value; }

        public void setWorkflowStep(WorkflowStep value) { this._workflowStep = value; }
    }

    @MessageName(name = "Epic.Mobile.MAR.Devices.UpdateActionTaken.Response")
    public static final class Response implements Serializable {
        private boolean _success;

        public boolean getSuccess() {
            return this._success;
        }

        public void setSuccess(boolean value) {
            this._success = value;
        }
    }
}
