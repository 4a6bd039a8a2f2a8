/*
 * The HIM (co-sign) settings of the session, kept as a shared object: whether declining a
 * deficiency needs a comment or a reason, and the reasons offered. It is filled once, from the
 * first co-sign message that carries them (settingsLoaded).
 */
package com.brivitra.inbasket.cosign;

import java.io.Serializable;
import java.util.ArrayList;

public class HIMSystemConfig implements Serializable {
    private boolean _settingsLoaded;
    private boolean _declineCommentReq;
    private boolean _declineReasonReq;
    private ArrayList<String> _declineReasons;

    public boolean isSettingsLoaded() {
        return _settingsLoaded;
    }

    public void setSettingsLoaded(boolean settingsLoaded) {
        _settingsLoaded = settingsLoaded;
    }

    public boolean getDeclineCommentReq() {
        return _declineCommentReq;
    }

    public void setDeclineCommentReq(boolean declineCommentReq) {
        _declineCommentReq = declineCommentReq;
    }

    public boolean getDeclineReasonReq() {
        return _declineReasonReq;
    }

    public void setDeclineReasonReq(boolean declineReasonReq) {
        _declineReasonReq = declineReasonReq;
    }

    public ArrayList<String> getDeclineReasons() {
        return _declineReasons;
    }

    public void setDeclineReasons(ArrayList<String> declineReasons) {
        _declineReasons = declineReasons;
    }
}
