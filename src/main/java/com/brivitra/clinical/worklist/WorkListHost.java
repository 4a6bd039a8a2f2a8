/*
 * Callbacks a worklist child uses to reach its host: opening a flowsheet or a collection, sharing
 * the MAR session, and reading the worklist session. WorkListHostFragment implements them by
 * pushing child fragments and reading sessions stored on the activity.
 */
package com.brivitra.clinical.worklist;

import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.worklist.Task;
import com.brivitra.clinical.model.worklist.WorkListSession;

import java.util.ArrayList;
import java.util.Date;

public interface WorkListHost extends WorklistCallback {

    void openFlowsheet(ArrayList<String> taskRowIDs, String taskFLTID, Date taskInstant);

    void openCollection(Task task, ScanResult result);

    MARSession getMarSession();
    void setMarSession(MARSession session);

    WorkListSession getSession();
}
