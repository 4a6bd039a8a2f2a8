/*
 * One order of a cosign (chart deficiency) message: its deficiency id, the link the server signs
 * it by, whether it can be signed or declined here, and whether the app can't handle it at all.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class DeficiencyOrder implements Serializable {
    private String _deficiencyID;
    private String _orderLink;
    private boolean _canBeSigned;
    private boolean _canBeDeclined;
    private boolean _isUnsupported;

    public String getDeficiencyID() {
        return _deficiencyID;
    }

    public String getOrderLink() {
        return _orderLink;
    }

    public boolean getCanBeSigned() {
        return _canBeSigned;
    }

    public boolean getCanBeDeclined() {
        return _canBeDeclined;
    }

    public boolean isUnsupported() {
        return _isUnsupported;
    }
}
