/*
 * Defines the command that sets the signed-in user's department. Request carries the department's
 * ID. Response carries the department's settings (Result, a name-value map that also holds the
 * department's security points), the server's barcode settings and the user's recent
 * supervising providers. createCommand builds the command for a connection.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.barcoding.BarcodeSettings;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.serialization.CommandDescriptor;
import com.brivitra.core.Record;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Command Name:      Epic.Mobile.Core.SetDepartment
 */
public final class SetDepartment {

    public static final String COMMAND_NAME = "Epic.Mobile.Core.SetDepartment";

    private SetDepartment() {
    }

    public static Command<Request, Response> createCommand(Connection connection, String departmentID) {
        return new Command<>(connection, COMMAND_NAME, new Request(departmentID), Response.class);
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.SetDepartment.Request")
    public static class Request implements Serializable {
        private String _departmentID;

        public Request() {
        }

        public Request(String departmentID) {
            _departmentID = departmentID;
        }

        public String getDepartmentID() {
            return _departmentID;
        }
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.SetDepartment.Response")
    public static class Response implements Serializable {
        private HashMap<String, String> _result;
        private BarcodeSettings _barcodeSettings;
        private Record[] _recentSupProviders;

        public HashMap<String, String> getResult() {
            return _result;
        }

        public BarcodeSettings getBarcodeSettings() {
            return _barcodeSettings;
        }

        public Record[] getRecentSupProviders() {
            return _recentSupProviders;
        }
    }
}
