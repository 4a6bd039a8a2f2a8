/*
 * Looks up the pump an order was associated with at a time (Epic.Mobile.MAR.Devices.
 * GetAssociationAtTime): the order and the time go out; the reply holds the association, or none.
 */
package com.brivitra.clinical.model.mar.devices.services;

import java.io.Serializable;
import java.util.Date;

public final class GetDeviceAssociation {

    private GetDeviceAssociation() {
    }

    public static class Request implements Serializable {
        private String _orderID;
        private Date _time;

        public void setOrderID(String orderID) {
            _orderID = orderID;
        }

        public void setTime(Date time) {
            _time = time;
        }
    }

    public static class Response implements Serializable {
        private DeviceLinkInformation _linkInformation;

        public DeviceLinkInformation getLinkInformation() {
            return _linkInformation;
        }
    }
}
