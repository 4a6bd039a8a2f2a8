/*
 * Asks the server for the pick list items of the current patient and encounter. load reads the
 * patient ID and encounter DAT from the PatientContext and packs them into a Request. It then
 * starts a Command whose reply is read into a Response that holds the items.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.haiku.android.solberen.PatientContext;

import java.io.Serializable;
import java.util.ArrayList;

public final class LoadPickLists {
    public static void load(CallContext callContext, Connection connection, PatientContext patientContext, ResponseDelegate<? super Request, ? super Response> responseDelegate) {
        // Both the patient and the encounter must be present on the context, or the chained
        // getters fail before anything is sent.
        Request request = new Request(patientContext.getPatient().getID(), patientContext.getEncounter().getDAT());
        new Command<>(connection, "Epic.Mobile.Supplies.LoadPickLists", request, Response.class).beginExecuteWithDelegate(callContext, responseDelegate);
    }
    @TransportClass(name="Epic.Mobile.Supplies.LoadPickLists.Response")
    public final static class Response implements Serializable {
        private ArrayList<PickListItem> _items;

        public ArrayList<PickListItem> getItems() {
            // This never returns null. When the server sent no items, a fresh empty list is
            // returned but not stored, so items added to it are lost.
            return _items == null ? new ArrayList<PickListItem>() : _items;
        }

        public void setItems(ArrayList<PickListItem> items) {
            _items = items;
        }
    }

    @TransportClass(name="Epic.Mobile.Supplies.LoadPickLists.Request")
    public static final class Request implements Serializable {
        private String _eptId;
        private String _eptDat;

        /**
         * The no-argument constructor, together with the public setters, lets the transport build
         * a Request one field at a time.
         */
        public Request() {}

        public Request(String patientId, String patientDat) {
            _eptId = patientId;
            _eptDat = patientDat;
        }

        public String getEptDat() {
            return _eptDat;
        }

        public String getEptId() {
            return _eptId;
        }

        public void setEptDat(String eptDat) {
            _eptDat = eptDat;
        }

        public void setEptId(String eptId) {
            _eptId = eptId;
        }
    }
}
