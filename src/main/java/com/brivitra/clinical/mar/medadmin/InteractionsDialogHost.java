/*
 * Callbacks for the final outcome of an order's interaction alert, keyed by order ID.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.mar.IMarHost;

/**
 * Interactions fragment dialog host.
 */
public interface InteractionsDialogHost extends IMarHost {
  void onAlertDismissed(String orderId);
  void onAlertOverridden(String orderId);
}
