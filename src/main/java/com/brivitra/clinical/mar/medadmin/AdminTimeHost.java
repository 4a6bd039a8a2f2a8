/*
 * IMarHost told when the admin time changes, receiving the new time plus the back-calculation
 * state and settings.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.mar.BackCalculationState;
import com.brivitra.clinical.mar.NamedStringList;
import com.brivitra.clinical.model.mar.IMarHost;

import java.util.Date;

public interface AdminTimeHost extends IMarHost {
    void onAdminTimeChanged(boolean changed, Date adminTime, BackCalculationState backCalculationState, NamedStringList backCalculationSettings);
}
