/*
 * Host contract for the multi-package dialog, adding to IMarHost a dismissal callback that carries
 * a cancelled flag.
 */
package com.brivitra.clinical.mar.multipackage;

import com.brivitra.clinical.model.mar.IMarHost;

public interface MultiPackageHost extends IMarHost {
    void onDialogDismissed(boolean wasCancelled);
}
