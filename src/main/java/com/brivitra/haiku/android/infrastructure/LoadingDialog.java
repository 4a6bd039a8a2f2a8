/*
 * The legacy blocking progress dialog an activity may show while it loads; dismissDialog closes it.
 */
package com.brivitra.haiku.android.infrastructure;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
