/*
 * How the patients of a list matched a search: the characters to append to a matching patient's
 * name, the ids of the matching patients, the text style to show them in and their tooltip.
 */
package com.brivitra.patientmanagement;

import com.brivitra.communication.serialization.SerializedType;

import java.io.Serializable;
import java.util.ArrayList;

@SerializedType(name = "Epic.Mobile.PatientManager.PatientMatchInfo")
public final class PatientMatchInfo implements Serializable {

    private String _chars;
    private ArrayList<String> _matchingIDs;
    private boolean _isBold;
    private boolean _isItalics;
    private String _tooltip;

    public String getChars() { return _chars; }

    public ArrayList<String> getMatchingIDs() { return _matchingIDs; }

    public boolean isBold() { return _isBold; }

    public boolean isItalics() { return _isItalics; }

    public String getTooltip() { return _tooltip; }
}
