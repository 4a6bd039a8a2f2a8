/*
 * The GetQuickTasks service: the quick tasks (a named flowsheet task that a patient list can be
 * narrowed to) the user can choose on the patient list.
 */
package com.brivitra.patientmanagement.patientlist.command;

import com.brivitra.communication.ServiceName;
import com.brivitra.patientmanagement.patientlist.model.QuickTask;

import java.io.Serializable;

public final class GetQuickTasks {

    public static final String COMMAND_NAME = "Epic.Mobile.PatientManager.GetQuickTasks";

    private GetQuickTasks() {
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.GetQuickTasks.Request")
    public static final class Request implements Serializable {
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.GetQuickTasks.Response")
    public static final class Response implements Serializable {
        private QuickTask[] _quickTasks;

        public QuickTask[] getQuickTasks() { return _quickTasks; }
    }
}
