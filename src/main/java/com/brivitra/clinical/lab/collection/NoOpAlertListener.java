/*
 * Alert result callback that ignores every result; the static initializer creates the single
 * shared INSTANCE for alerts whose outcome is not needed.
 */
package com.brivitra.clinical.lab.collection;

import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;

import java.util.List;

final class NoOpAlertListener implements AlertResultCallback {

  public static final NoOpAlertListener INSTANCE;

  @Override
  public final void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> allAlerts) {
  }

  static {
    NoOpAlertListener listener = new NoOpAlertListener();
    INSTANCE = listener;
  }
}
