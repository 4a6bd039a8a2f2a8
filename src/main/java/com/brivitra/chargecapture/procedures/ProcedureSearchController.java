/*
 * Runs the procedure search screen for one patient: it loads the patient's preference lists into
 * the preference list (Epic.Mobile.ChargeCapture.LoadPreferenceLists), searches procedures by the
 * typed text (Epic.Mobile.ChargeCapture.SearchProcedures) for the search fragment to show, and
 * hands the chosen procedure or preference list entry to the ProcedureSelectionListener.
 */
package com.brivitra.chargecapture.procedures;

import com.brivitra.chargecapture.StringResources;
import com.brivitra.chargecapture.model.PrefListItem;
import com.brivitra.chargecapture.model.PrefListSection;
import com.brivitra.chargecapture.model.Procedure;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no screen state of its own; each call starts a new command, and the results go straight to
 * the view or the listener.
 */
public class ProcedureSearchController {
    /**
     * The activity receives the user's choice; ProcedureSearchFragment casts its activity to this
     * interface.
     */
    public interface ProcedureSelectionListener {
        void onProcedureSelected(Procedure item);

        void onPreferenceItemSelected(PrefListItem item);
    }

    /** What the screen shows: the preference lists and the procedures a search found. */
    public interface ProcedureSearchView {
        PreferenceListFragment getPreferenceList();

        void showProcedures(List<Procedure> procedures);
    }

    /**
     * One request type serves both commands: LoadPreferenceLists gets a null search term, and
     * SearchProcedures gets the typed text. The fields are only set here and travel as the
     * serialized request.
     */
    public static final class Request implements Serializable {
        private final String _patientID;
        private final String _patientDAT;
        private final String _searchTerm;

        Request(String patientID, String patientDAT, String searchTerm) {
            _patientID = patientID;
            _patientDAT = patientDAT;
            _searchTerm = searchTerm;
        }
    }

    /**
     * One response type serves both commands too; the getters turn a missing array into an empty
     * one, so callers can iterate without null checks.
     */
    public static final class Response implements Serializable {
        private PrefListSection[] _sections;
        private Procedure[] _procedures;

        public PrefListSection[] getSections() {
            return _sections != null ? _sections : new PrefListSection[0];
        }

        public Procedure[] getProcedures() {
            return _procedures != null ? _procedures : new Procedure[0];
        }
    }

    /**
     * In ProcedureSearchFragment this is the fragment itself, and it is passed to every command's
     * beginExecuteWithDelegate.
     */
    private final CallContext callContext;
    private final Connection connection;
    private final ProcedureSearchView view;
    private final ProcedureSelectionListener listener;
    private final String patientID;
    private final String patientDAT;

    public ProcedureSearchController(CallContext callContext, Connection connection, ProcedureSearchView view,
                                     ProcedureSelectionListener listener, String patientID, String patientDAT) {
        this.callContext = callContext;
        this.connection = connection;
        this.view = view;
        this.listener = listener;
        this.patientID = patientID;
        this.patientDAT = patientDAT;
    }

    public void loadPreferenceLists() {
        // The loading state is shown before the call. On success, showSections then onContentShown
        // replace it; on error, showErrorMessage does.
        view.getPreferenceList().showLoading();
        new Command<>(connection, "Epic.Mobile.ChargeCapture.LoadPreferenceLists", new Request(patientID, patientDAT, null), Response.class)
                .beginExecuteWithDelegate(callContext, (context, command) -> {
                    // The list fragment is looked up again inside the callback rather than kept
                    // from before the call.
                    PreferenceListFragment list = view.getPreferenceList();
                    if (command.hasError()) {
                        list.showErrorMessage(StringResources.preference_list_load_error, command.getError());
                        return;
                    }
                    list.showSections(command.getResponse().getSections());
                    list.onContentShown();
                });
    }

    public void search(String searchTerm) {
        new Command<>(connection, "Epic.Mobile.ChargeCapture.SearchProcedures", new Request(patientID, patientDAT, searchTerm), Response.class)
                .beginExecuteWithDelegate(callContext, (context, command) -> {
                    // A failed search shows an empty list, which ProcedureSearchFragment hides,
                    // and no error message. Nothing cancels an earlier search, so whichever
                    // response is delivered last is the one that stays shown.
                    view.showProcedures(Arrays.asList(command.hasError() ? new Procedure[0] : command.getResponse().getProcedures()));
                });
    }

    /**
     * Passes the tap straight to the listener.
     */
    public void onProcedureClicked(Procedure procedure) {
        listener.onProcedureSelected(procedure);
    }

    /**
     * Passes the tapped entry straight to the listener.
     */
    public void onPreferenceItemClicked(PrefListItem item) {
        listener.onPreferenceItemSelected(item);
    }
}
