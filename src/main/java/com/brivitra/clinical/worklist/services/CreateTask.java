/*
 * Groups the request and response types of the CreateTask service with a static helper that sends
 * one call. createTask builds a Request from the four values, wraps it in a Command with the
 * connection, the service name and the Response class, and starts it with beginExecute on the
 * given call context and callback. Both nested types are Serializable and have package-private
 * constructors, so only code in this package can construct them directly.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.ServiceName;

import java.io.Serializable;
import java.util.Date;

public final class CreateTask {

    @ServiceName(name = "Epic.Mobile.Worklist.CreateTask.Request")
    public static final class Request implements Serializable {
        private String _eptId;
        private String _eptDat;
        private String _name;
        private Date _date;

        public Date getDate() {
            return _date;
        }

        public String getEptDat() {
            return _eptDat;
        }

        public String getEptId() {
            return _eptId;
        }

        public String getName() {
            return _name;
        }

        public void setDate(Date value) {
            _date = value;
        }

        public void setEptDat(String value) {
            _eptDat = value;
        }

        public void setEptId(String value) {
            _eptId = value;
        }

        public void setName(String value) {
            _name = value;
        }

        Request() {
        }

        /**
         * Used by createTask. All four values are stored as given, with no null checks.
         */
        Request(String eptId, String eptDat, String name, Date date) {
            _eptId = eptId;
            _eptDat = eptDat;
            _name = name;
            _date = date;
        }
    }

    @ServiceName(name = "Epic.Mobile.Worklist.CreateTask.Response")
    public static final class Response implements Serializable {
        /**
         * A boxed Boolean, so it is null until set, and readers must handle null as well as true
         * and false.
         */
        private Boolean _hasError;
        private String _message;
        private String _title;

        public Boolean getHasError() {
            return _hasError;
        }

        public String getMessage() {
            return _message;
        }

        public String getTitle() {
            return _title;
        }

        public void setHasError(Boolean hasError) {
            _hasError = hasError;
        }

        public void setMessage(String message) {
            _message = message;
        }

        public void setTitle(String title) {
            _title = title;
        }

        Response() {
        }
    }

    /**
     * The first parameter, named conn, is the CallContext passed to beginExecute as the owner.
     * connection is the Connection that the Command is built on.
     */
    public static <Z extends CallContext> void createTask(Z conn, Connection connection, String eptId, String eptDat, String name, Date date, ServiceCallback<Request, Response, Z> callback) {
        CreateTask.Request request = new CreateTask.Request(eptId, eptDat, name, date);
        Command<CreateTask.Request, CreateTask.Response> command = new Command<>(connection, "Epic.Mobile.Worklist.CreateTask", request, CreateTask.Response.class);
        command.beginExecute(conn, callback);
    }
}
