/*
 * Sends a patient's pick list items to the server as one asynchronous command, and describes the
 * data that travels each way. Both static entry points build the same Request from the patient's
 * ID, the encounter's DAT value, the item list and a flag. They wrap it in a Command named
 * "Epic.Mobile.Supplies.SavePickListItems" that expects a Response, then start it. They differ
 * only in where the outcome goes: a ServiceCallback typed on the caller's context, or a
 * ResponseDelegate. The Response carries a success flag plus a title and message that it exposes
 * through DisplayMessage.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.contract.DataContract;
import com.brivitra.haiku.android.solberen.PatientContext;

import java.io.Serializable;
import java.util.ArrayList;

public final class SavePickListItems
{
    /**
     * Request payload. The getter and setter pairs read and write the four private fields directly
     * with no checks, so null IDs or a null list pass through as given.
     */
    @DataContract(name = "Epic.Mobile.Supplies.SavePickListItems.Request")
    public static final class Request implements Serializable
    {
        /**
         * Leaves every field at its default: null strings, a null list and isEdit false.
         */
        public Request() {}

        /**
         * Keeps the caller's list itself rather than a copy, so edits to that list after
         * construction are seen through getItems.
         */
        public Request(String patientId, String patientDat, ArrayList<PickListItem> items, boolean isEdit)
        {
            _eptId = patientId;
            _eptDat = patientDat;
            _items = items;
            _isEdit = isEdit;
        }

        public String getEptDat()
        {
            return _eptDat;
        }

        public String getEptId()
        {
            return _eptId;
        }

        public boolean getIsEdit()
        {
            return _isEdit;
        }

        public ArrayList<PickListItem> getItems()
        {
            return _items;
        }

        public void setEptDat(String eptDat)
        {
            _eptDat = eptDat;
        }

        public void setEptId(String eptId)
        {
            _eptId = eptId;
        }

        public void setIsEdit(boolean isEdit)
        {
            _isEdit = isEdit;
        }

        public void setItems(ArrayList<PickListItem> items)
        {
            _items = items;
        }

        private boolean _isEdit;

        private String _eptDat;

        private String _eptId;

        private ArrayList<PickListItem> _items;
    }

    /**
     * Server reply. Success stays false and title and message stay null until set.
     */
    @DataContract(name = "Epic.Mobile.Supplies.SavePickListItems.Response")
    public static final class Response implements Serializable, DisplayMessage
    {
        public Response() {}

        @Override
        public String getMessage()
        {
            return _message;
        }

        public boolean getSuccess()
        {
            return _success;
        }

        @Override
        public String getTitle()
        {
            return _title;
        }

        public void setMessage(String message)
        {
            _message = message;
        }

        public void setSuccess(boolean success)
        {
            _success = success;
        }

        public void setTitle(String title)
        {
            _title = title;
        }

        private String _message;

        private boolean _success;

        private String _title;
    }

    /**
     * Z lets the callback receive the caller's own CallContext subtype. The addToExisting argument
     * becomes the request's isEdit flag, so passing true sends isEdit true.
     */
    public static <Z extends CallContext> void save(Z callContext, Connection connection,
                                                    PatientContext patientContext, ArrayList<PickListItem> items,
                                                    boolean addToExisting, ServiceCallback<Request,Response,Z> callback)
    {
        Request r = new Request(patientContext.getPatient().getID(), patientContext.getEncounter().getDAT(), items, addToExisting);
        Command<Request,Response> command = new Command<>(connection,
            "Epic.Mobile.Supplies.SavePickListItems", r, Response.class);
        command.beginExecute(callContext, callback);
    }

    /**
     * Builds the same request and command as save, but the result goes to a delegate that may
     * accept any supertype of Request and Response.
     */
    public static void saveWithDelegate(CallContext callContext, Connection connection,
                                        PatientContext patientContext, ArrayList<PickListItem> items,
                                        boolean addToExisting, ResponseDelegate<? super Request,? super Response> responseDelegate)
    {
        Request r = new Request(patientContext.getPatient().getID(), patientContext.getEncounter().getDAT(), items, addToExisting);
        Command<Request,Response> command = new Command<>(connection,
            "Epic.Mobile.Supplies.SavePickListItems", r, Response.class);
        command.beginExecuteWithDelegate(callContext, responseDelegate);
    }
}
