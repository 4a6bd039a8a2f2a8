/*
 * Holds one allergy for clinical review: name, reaction, type, date, comment, error text and
 * severity, plus a high-severity flag and a header-highlight flag. These are set through plain
 * setters and read back through getters, with toString giving a short label.
 */
package com.brivitra.haiku.android.solberen.model;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.model.CategoryValue;

import java.io.Serializable;

@SerializedType(name = "Epic.Mobile.SolbeRen.Allergy")
public class Allergy implements Serializable
{
	private String _comment;
	private String _date;
	private boolean _isHighSeverity;
	private String _error;
	private String _name;
	private String _reaction;
	private CategoryValue _severity;
    private String _type;
	/**
	 * Boxed, so it stays null until setShouldHighlightInHeader is called, and unboxing that null
	 * result of shouldHighlightInHeader throws NullPointerException.
	 */
	private Boolean _shouldHighlightInHeader;

	public String getComment() { return _comment; }
	public String getDate() { return _date; }
	public String getError() { return _error; }
	public String getName() { return _name; }
	public String getReaction() { return _reaction; }
	public CategoryValue getSeverity() { return _severity; }
	public boolean isHighSeverity() { return _isHighSeverity; }
	public String getType() { return _type; }

	public void setComment(String inComment) { this._comment = inComment; }
	public void setDate(String inDate) { this._date = inDate; }
	public void setError(String inError) { this._error = inError; }
	public void setIsHighSeverity(boolean isHighSeverity) { this._isHighSeverity = isHighSeverity; }
	public void setName(String inName) { this._name = inName; }
	public void setReaction(String inReaction) { this._reaction = inReaction; }
	public void setSeverity(CategoryValue inSeverity) { this._severity = inSeverity; }
	public void setType(String inAllergyType) { this._type = inAllergyType; }

	public void setShouldHighlightInHeader(boolean inShouldHighlightInHeader) { this._shouldHighlightInHeader = inShouldHighlightInHeader;
	}
	public Boolean shouldHighlightInHeader() { return _shouldHighlightInHeader; }

	@Override
	public String toString()
	{
		// A name of Latex, a severity whose value is Mild and the high-severity flag set gives
		// Latex (SEVERE Mild); without the flag it gives Latex (Mild). A null severity throws
		// NullPointerException.
		return _name + " (" + (isHighSeverity() ? "SEVERE " : "") + getSeverity().getValue() + ")";
	}
}
