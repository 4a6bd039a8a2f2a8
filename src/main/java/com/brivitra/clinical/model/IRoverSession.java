/*
 * A session of the patient workspace: asked before the patient is closed whether it may close,
 * and closed with the patient.
 */
package com.brivitra.clinical.model;

import android.content.Context;

import java.io.Serializable;

public interface IRoverSession extends Serializable {

    /**
     * What a session answers when the patient is about to be closed: whether it may close, and
     * otherwise the confirmation to show before its work is dropped.
     */
    class HandleCloseResult {
        public boolean canClose;
        public String title;
        public String message;
        public String positiveButtonTitle;
        public String negativeButtonTitle;
    }

    /**
     * @return null or a result with canClose set when the session may close without asking.
     */
    HandleCloseResult handleClose(Context context);

    void close();
}
