/*
 * Epic.Mobile.OrderEntry.SaveDxFromIndications: saves the diagnoses linked to an order's
 * indications. The reply carries error messages, and the diagnosis filing's state (FileDx) when
 * the wizard has steps left.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.orderentry.ErrorMessage;

import java.io.Serializable;

public final class SaveDxFromIndications {
    private SaveDxFromIndications() {
    }

    public static final class Request implements Serializable {
        private String _orderSession;
        private String _infoNode;

        public void setOrderSession(String orderSession) {
            _orderSession = orderSession;
        }

        public void setInfoNode(String infoNode) {
            _infoNode = infoNode;
        }
    }

    public static final class Response implements Serializable {
        private ErrorMessage[] _errorMessages;
        private FileDx.Response _fileDxResponse;

        public ErrorMessage[] getErrorMessages() {
            return _errorMessages;
        }

        public FileDx.Response getFileDxResponse() {
            return _fileDxResponse;
        }
    }
}
