/*
 * Host contract for flowsheet columns during administration. It finds a column by name in loaded
 * mini flowsheet details for an admin, receives the saved outcome with a refresh flag, records an
 * Rx lock by request id and supplies the barcode scan context.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.flowsheets.services.LoadMiniFlowsheets;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;

public interface FlowsheetColumnHost extends IMarHost
{
    ColumnEntity findColumn(LoadMiniFlowsheets.Response mfsDetails, Admin admin, String columnName);

    void onFlowsheetSaved(String columnName, PreAdminValidationsFragment.ValidationOutcome message, boolean refresh);

    void addRxLock(String requestId);

    BarcodeScanContext getBarcodeScanContext();
}
