/*
 * Callbacks a MedHome screen's fragments call on their host. They open order details, edits and
 * tabs keyed by order ID and administration time, react to scans, open an order scan, show order
 * notes, build a BarcodeMatcher for a matching caller and report whether loading has finished. The
 * host also has to meet IMarHost and AuthenticatedHost.
 */
package com.brivitra.clinical.mar.medhome;

import androidx.annotation.Nullable;

import com.brivitra.authentication.AuthenticatedHost;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.IMarHost;

import java.util.Date;

/**
 * MedHome host.
 */
public interface MedHomeHost extends IMarHost, AuthenticatedHost {

  /**
   * The title is nullable, so implementations must accept a scan reported without one.
   */
  void onBarcodeScanned(@Nullable String title);

  /**
   * Opens the order details for the given order ID and administration time.
   */
  void openAdminDetail(String orderId, Date adminTime);

  /**
   * Opens the edit administration for the given order ID and administration time.
   */
  void openAdminEdit(String orderId, Date adminTime);

  /**
   * Opens the given {@link AdministrationTab} for the given order ID and
   * administration time.
   */
  void openTabForOrder(AdministrationTab adminTab, String orderId, Date adminTime);

  void openOrderScan(String mrn, String msn);

  void showOrderNotes(String orderId);

  BarcodeMatcher createBarcodeMatcher(BarcodeMatchingCaller medLabelController);

  /**
   * @return The value indicating whether the host has finished loading.
   */
  boolean isLoaded();

  /**
   * @return whether the host shows a dialog of its own.
   */
  boolean hasOpenDialog();

  /**
   * @return whether the host keeps its pages' options menus hidden.
   */
  boolean isOptionsMenuSuppressed();

  /**
   * @return whether the host is still waiting for its MAR session to load.
   */
  boolean isWaitingForSession();
}
