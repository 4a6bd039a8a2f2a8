package com.brivitra.clinical.mar.medhome;

import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.IMarHost;

import java.util.Date;

/**
 * Minimal set of methods needed by fragments in this package.
 */
public interface AdministrationTabsHost extends IMarHost {

  /**
   * Opens the provided {@link AdministrationTab} for the given administration time.
   */
  void openAdministrationTab(AdministrationTab adminTab, Date adminTime);

  /**
   * Sets whether the host is busy.
   */
  void setBusy(boolean busy);
}
