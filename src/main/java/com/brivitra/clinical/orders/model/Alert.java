/*
 * An ordering alert as the server sends it: its type, title, HTML body and whether it keeps the
 * orders from being signed. Type 12 is a help tip. isSupported tells whether the screens can show it.
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;
import java.util.Objects;

public class Alert implements Serializable, com.brivitra.clinical.orders.alert.OverrideAlert {
    private int _alertType;
    private String _title;
    private String _body;
    private boolean _preventsSign;

    public static boolean isSupported(Alert alert) {
        return alert != null && alert.getBody() != null;
    }

    public int getAlertType() {
        return _alertType;
    }

    public String getTitle() {
        return _title;
    }

    public String getBody() {
        return _body;
    }

    public boolean getPreventsSign() {
        return _preventsSign;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Alert)) {
            return false;
        }
        Alert other = (Alert) o;
        return _alertType == other._alertType && _preventsSign == other._preventsSign
                && Objects.equals(_title, other._title) && Objects.equals(_body, other._body);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_alertType, _title, _body, _preventsSign);
    }
}
