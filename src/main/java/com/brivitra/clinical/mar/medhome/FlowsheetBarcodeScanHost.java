/*
 * Specializes the single-admin med home (SingleAdminHomeFragment) only by reporting the Flowsheet
 * barcode scan context.
 */
package com.brivitra.clinical.mar.medhome;

import com.brivitra.clinical.model.barcoding.BarcodeScanContext;

/**
 * Barcode scan fragment for flowsheets.
 */
public class FlowsheetBarcodeScanHost extends SingleAdminHomeFragment {

  @Override
  public BarcodeScanContext getBarcodeScanContext() {

    return BarcodeScanContext.Flowsheet;
  }
}
