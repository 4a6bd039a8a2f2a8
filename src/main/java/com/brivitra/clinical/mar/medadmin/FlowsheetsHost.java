/*
 * Host contract for flowsheet entry. Alongside the MAR and authentication hosts, it supplies the
 * flowsheet session, receives a flowsheet result for an order column and shows a list of warnings.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.authentication.AuthenticatedHost;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.mar.IMarHost;

import java.util.ArrayList;
import java.util.List;

public interface FlowsheetsHost extends IMarHost, AuthenticatedHost
{
    FlowsheetsSession getFlowsheetsSession();

    void onFlowsheetResult(boolean rxChange, String orderId, String columnId, List<String> resultFlags);

    void showWarnings(ArrayList<String> warningList);

}
