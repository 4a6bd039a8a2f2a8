/*
 * Looks up the pump an order was associated with at a time (Epic.Mobile.MAR.Devices.
 * GetAssociationAtTime): the order and the time go out; the reply holds the association, or none.
 */
package com.brivitra.clinical.model.mar.devices.services;

import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.Date;

public final class GetDeviceAssociation {
    public static final String COMMAND_NAME = "Epic.Mobile.MAR.Devices.GetAssociationAtTime";

    private GetDeviceAssociation() {
    }

    /** Asks for the order's association at the time; the reply goes to the owner's @ServiceName(COMMAND_NAME) method. */
    public static void getAssociation(Connection connection, String orderID, Date time, Object owner) {
        Request request = new Request();
        request.setOrderID(orderID);
        request.setTime(time);
        connection.createCommand(COMMAND_NAME, request, Response.class).beginExecuteWithEvents(owner);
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
