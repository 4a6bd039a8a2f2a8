/*
 * A fragment without a view that creates an encounter for the open patient in the user's login
 * department (Epic.Mobile.Core.CreateEncounter, a name chosen after the Epic.Mobile.Core
 * neighbours; request PatientID and DepartmentID, reply Encounter or ErrorMessage). The host
 * activity, a Listener, gets the new encounter, the server's refusal or the command's error, and
 * the fragment removes itself.
 */
package com.brivitra.haiku.android.solberen;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.android.EpicApplication;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public class EncounterCreationFragment extends Fragment implements InvocableObject {
    /**
     * The host activity implements this. For each finished command, onCreated calls exactly one of
     * onEncounterChanged, onCreationFailed or onCommandError.
     */
    public interface Listener {
        void onEncounterChanged(@Nullable Encounter encounter, OpenPatientSource source);

        void onCreationFailed(@NonNull String message);

        void onCommandError(@NonNull CommandError error);

        void onCancelled();
    }

    public static final String COMMAND_NAME = "Epic.Mobile.Core.CreateEncounter";

    /**
     * onCreate fills both fields: PatientID from the activity's open patient, DepartmentID from
     * the login settings' department.
     */
    public static final class Request {
        public String PatientID;
        public String DepartmentID;
    }

    /**
     * A null Encounter means the server refused, and ErrorMessage then gives the reason.
     */
    public static final class Response {
        public Encounter Encounter;
        public String ErrorMessage;
    }

    /**
     * The type bound guarantees the casts in onCreate and onCreated succeed. While a fragment
     * under this tag is found, a further call adds nothing.
     */
    public static <A extends FragmentActivity & Listener & PatientContext> void show(A activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag(EncounterCreationFragment.class.getName()) == null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(new EncounterCreationFragment(), EncounterCreationFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state sends no new request, so recreating the activity
        // does not ask for a second encounter.
        if (savedInstanceState != null) {
            return;
        }
        // This assumes the activity has an open patient, because getPatient() is dereferenced
        // directly.
        PatientContext patientContext = (PatientContext) requireActivity();
        Request request = new Request();
        request.PatientID = patientContext.getPatient().getID();
        request.DepartmentID = EpicApplication.getInstance().getEpicSettings().getDepartment().getID();
        Command<Request, Response> command = new Command<>(EpicApplication.getInstance().getEpicConnection(), COMMAND_NAME, request, Response.class);
        command.addOption(ConnectionOption.SuppressConnectionErrors);
        command.beginExecute(this, new ServiceCallback<Request, Response, EncounterCreationFragment>() {
            @Override
            public void didFinish(EncounterCreationFragment fragment, Command<Request, Response> command) {
                fragment.onCreated(command);
            }
        });
    }

    private void onCreated(Command<Request, Response> command) {
        // getActivity() is null once the fragment is detached, and the instanceof check then
        // fails. In that case nothing is reported.
        if (!(getActivity() instanceof Listener)) {
            return;
        }
        Listener listener = (Listener) getActivity();
        // The command error is checked first, so the response is only read when there is none. For
        // example, a reply with Encounter null and ErrorMessage null calls onCreationFailed("").
        if (command.getError() != null) {
            listener.onCommandError(command.getError());
        } else if (command.getResponse().Encounter == null) {
            listener.onCreationFailed(command.getResponse().ErrorMessage == null ? "" : command.getResponse().ErrorMessage);
        } else {
            // The new encounter is reported with the activity's original open-patient source, not
            // a source of its own.
            listener.onEncounterChanged(command.getResponse().Encounter, ((PatientContext) getActivity()).getOriginalOpenPatientSource());
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
