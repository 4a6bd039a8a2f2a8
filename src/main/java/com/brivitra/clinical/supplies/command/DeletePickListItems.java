/*
 * Sends a list of pick list items to the server for deletion and passes the reply to the caller's
 * delegate. deleteItems wraps the items in a Request, builds a Command from the connection, the
 * command name and the Response class, and starts it with the call context and delegate. The reply
 * comes back as a Response holding success, message and title.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DeletePickListItems {
    public static void deleteItems(CallContext callContext, Connection connection, List<PickListItem> items, ResponseDelegate<? super Request, ? super Response> responseDelegate) {
        // The Request constructor copies the list, so later changes to the caller's list do not
        // change what is sent. A null list fails here with an exception from ArrayList.
        Request request = new Request(items);
        // Response.class tells the command which type to read the reply into. The delegate
        // receives both the Request and the Response.
        new Command<>(connection, "Epic.Mobile.Supplies.DeletePickListItems", request, Response.class).beginExecuteWithDelegate(callContext, responseDelegate);
    }
    @TransportClass(name="Epic.Mobile.Supplies.DeletePickListItems.Response")
    public final static class Response implements DisplayMessage, Serializable {
        private boolean _success;
        private String _message;
        private String _title;

        @Override
        public String getMessage() {
            return _message;
        }

        public boolean getSuccess()
        {
            return _success;
        }

        /**
         * Title is marked as a local field on both its getter and its setter, unlike message and
         * success.
         */
        @TransportField(local = true)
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

        @TransportField(local = true)
        public void setTitle(String title)
        {
            _title = title;
        }
    }

    @TransportClass(name="Epic.Mobile.Supplies.DeletePickListItems.Request")
    public static final class Request implements Serializable {
        private ArrayList<PickListItem> _items;

        public Request() {}

        Request(List<PickListItem> items) {
            // This is a shallow copy: the PickListItem objects themselves are still shared with
            // the caller.
            _items = new ArrayList<>(items);
        }

        public ArrayList<PickListItem> getItems() {
            return _items;
        }

        public void setItems(ArrayList<PickListItem> items) {
            _items = items;
        }
    }
}
