/*
 * Declares the single callback that receives an alert's result, model and history.
 */
package com.brivitra.clinical.alerts;

import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;

import java.util.List;

public interface AlertResultCallback
{
	void notifyAlertResult(AlertResult result, AlertModel alertModel, List<AlertModel> alertHistory);
}
