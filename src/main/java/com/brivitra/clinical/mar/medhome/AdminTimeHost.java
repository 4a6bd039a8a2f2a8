package com.brivitra.clinical.mar.medhome;

import com.brivitra.clinical.model.mar.IMarHost;

import java.util.Date;

/**
 * AdminTime host fragment interface.
 */
public interface AdminTimeHost extends IMarHost {

  /**
   * Notifies the host that the time on the given admin item has changed.
   */
  void onAdminTimeChanged(Date adminTime);
}
