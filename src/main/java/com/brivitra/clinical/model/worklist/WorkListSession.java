/*
 * The worklist's session in the patient workspace: the task list State for the user, patient and
 * encounter it was opened for, and whether the worklist is to be refreshed when it shows again
 * (after a collection or a flowsheet changed something).
 */
package com.brivitra.clinical.model.worklist;

import android.content.Context;

import com.brivitra.clinical.model.IRoverSession;

public class WorkListSession implements IRoverSession {
    private final State state = new State();
    private boolean requestRefreshOnWorkList;

    public WorkListSession(String userID, String patientID, String patientDAT) {
        state.setEmpID(userID);
        state.setEptIDExt(patientID);
        state.setEptDAT(patientDAT);
    }

    public State getState() {
        return state;
    }

    public boolean isRequestRefreshOnWorkList() {
        return requestRefreshOnWorkList;
    }

    public void setRequestRefreshOnWorkList(boolean requestRefreshOnWorkList) {
        this.requestRefreshOnWorkList = requestRefreshOnWorkList;
    }

    @Override
    public HandleCloseResult handleClose(Context context) {
        // Nothing the worklist holds is unsaved: tasks are completed on the server at once.
        return null;
    }

    @Override
    public void close() {
    }
}
