/*
 * Serializable link in a chain of checks run before an administration. checkFailed looks at the
 * session, medication, admin, scan data, nurse notes, dose override, infusion stop date and
 * pre-admin response. next returns the following check.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.mar.services.LoadPreAdminData;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderScanData;

import java.io.Serializable;
import java.util.Date;

public interface PreAdminCheck extends Serializable
{
    PreAdminCheck next();

    boolean checkFailed(MARSession session,
                        Medication med,
                        Admin admin,
                        OrderScanData orderScanData,
                        String nurseNotes,
                        boolean doseOverridden,
                        Date infusionStopDate,
                        LoadPreAdminData.Response response);
}
