/*
 * Single-method callback; implementers receive a BaseAlert through onResult.
 */
package com.brivitra.clinical.alerts;

import com.brivitra.clinical.alerts.dialogs.BaseAlert;

public interface ResultCallback {
	public void onResult(BaseAlert alert);
}
