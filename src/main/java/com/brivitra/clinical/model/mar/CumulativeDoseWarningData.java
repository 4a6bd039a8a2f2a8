/*
 * One line of a cumulative dose warning: a header or message (its words) or a table of admins.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;

public class CumulativeDoseWarningData implements Serializable {
    private MessageType _type;
    private ArrayList<String> _displayMessage = new ArrayList<>();
    private ArrayList<CumulativeDoseWarningTable> _doseTable = new ArrayList<>();

    public MessageType getType() {
        return _type;
    }

    public ArrayList<String> getDisplayMessage() {
        return _displayMessage;
    }

    public ArrayList<CumulativeDoseWarningTable> getDoseTable() {
        return _doseTable;
    }
}
