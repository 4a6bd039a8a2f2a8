/*
 * Serializable chained scan check: checkFailed tests one admin with its scan data and action, and
 * next() gives the following step.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.OrderScanData;

import java.io.Serializable;

public interface ScanCheckStep extends Serializable {
	boolean checkFailed(MARSession session, Admin admin, OrderScanData scanData, Action action);

	ScanCheckStep next();
}
