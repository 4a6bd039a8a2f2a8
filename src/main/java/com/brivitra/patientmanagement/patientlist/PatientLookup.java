/*
 * Looks up the patient a scanned barcode (a wristband) identifies, on the server (PatientLookup),
 * and tells the listener the patient with the encounter the barcode names, or null when the
 * barcode names no patient; a failed call reports onLookupFailed. Lookups are keyed by a tag: a
 * new lookup under a tag cancels the one still running under it.
 */
package com.brivitra.patientmanagement.patientlist;

import com.brivitra.android.EpicApplication;
import com.brivitra.communication.Command;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientEncounter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class PatientLookup {

    public static final String COMMAND_NAME = "Epic.Mobile.PatientManager.PatientLookup";

    public interface LookupListener extends InvocableObject {
        void onPatientFound(PatientEncounter encounter);

        void onLookupFailed();
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.PatientLookup.Request")
    public static final class Request implements Serializable {
        private String _barcode;

        public Request(String barcode) {
            this._barcode = barcode;
        }
    }

    @ServiceName(name = "Epic.Mobile.PatientManager.PatientLookup.Response")
    public static final class Response implements Serializable {
        private PLPatient _patient;
        private String _encounterDAT;

        public PLPatient getPatient() { return _patient; }

        public String getEncounterDAT() { return _encounterDAT; }
    }

    private static final Map<String, Command<?, ?>> running = new HashMap<>();

    private PatientLookup() {
    }

    public static void lookupPatient(LookupListener listener, final String tag, String barcode) {
        Command<?, ?> previous = running.remove(tag);
        if (previous != null) {
            previous.cancel();
        }
        Command<Request, Response> command = new Command<>(EpicApplication.getInstance().getEpicConnection(),
                COMMAND_NAME, new Request(barcode), Response.class);
        running.put(tag, command);
        command.beginExecute(listener, new ServiceCallback<Request, Response, LookupListener>() {
            @Override
            public void didFinish(LookupListener listener, Command<Request, Response> command) {
                if (running.get(tag) == command) {
                    running.remove(tag);
                }
                if (command.getError() != null) {
                    listener.onLookupFailed();
                } else if (command.getResponse().getPatient() == null) {
                    listener.onPatientFound(null);
                } else {
                    listener.onPatientFound(new PatientEncounter(command.getResponse().getPatient(), command.getResponse().getEncounterDAT()));
                }
            }
        });
    }
}
