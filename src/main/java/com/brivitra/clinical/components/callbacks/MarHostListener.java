/*
 * Host type for the MAR BPA dialog: BPA results plus IMarHost.
 */
package com.brivitra.clinical.components.callbacks;

import com.brivitra.clinical.model.mar.IMarHost;

public interface MarHostListener extends BpaResultListener, IMarHost {
}
