/*
 * Serializable chained check: checkFailed tests an admin at a given time with an enabled flag, and
 * next() gives the following step.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;

import java.io.Serializable;
import java.util.Date;

public interface DueTimeCheckStep extends Serializable {
	boolean checkFailed(MARSession session, Admin admin, Date time, boolean enabled);

	DueTimeCheckStep next();
}
