/*
 * Ends an order's pump association at an instant (Epic.Mobile.MAR.Devices.EndPumpAssociation):
 * the order, the end instant and the patient go out; the reply carries a result text to show,
 * empty when there is nothing to say.
 */
package com.brivitra.clinical.model.mar.devices.services;

import java.io.Serializable;
import java.util.Date;

public final class DeviceEndPumpAssociation {

    private DeviceEndPumpAssociation() {
    }

    public static class Request implements Serializable {
        private String _orderID;
        private Date _endInstant;
        private String _patientID;
        private String _patientDAT;

        public void setOrderID(String orderID) {
            _orderID = orderID;
        }

        public void setEndInstant(Date endInstant) {
            _endInstant = endInstant;
        }

        public void setPatientID(String patientID) {
            _patientID = patientID;
        }

        public void setPatientDAT(String patientDAT) {
            _patientDAT = patientDAT;
        }
    }

    public static class Response implements Serializable {
        private String _result;

        public String getResult() {
            return _result;
        }
    }
}
