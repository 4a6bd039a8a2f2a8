/*
 * Serializable lab record with an ID and a name that also acts as a Record, reporting the ID as
 * record ID and the name as display name. It converts to and from plain Records. Equality prefers
 * the ID and falls back to the name only when both IDs are null.
 */
package com.brivitra.rover.printerselection;

import android.text.TextUtils;

import data.binding.core.api.TransportName;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.core.Record;

import java.io.Serializable;

/**
 * Data Contract Object representing a lab record.
 */
@DataContract(name = "Epic.Mobile.Lab.LabRecord")
@TransportName(transportName = "LabRecord")
public final class LabRecord extends Record implements Serializable {

	/**
	 * Internal reference for the ID of this record
	 */
	private String _ID;
	
	/**
	 * Human-friendly display name for this record
	 */
	private String _name;
	
	public Record convertToRecord()
	{
		// Builds a plain Record from the ID and name, the form PrinterSelectionFragment puts in
		// its adapter.
		Record record = new Record();
		record.setRecordID(this.getID());
		record.setDisplayName(this.getName());
		return record;
	}
	
	/**
	 * Both fields are immutable strings, so copying the references gives an independent record.
	 */
	public LabRecord deepCopy()
	{
		LabRecord newRecord = new LabRecord();
		newRecord._ID = this._ID;
		newRecord._name = this._name;
		return newRecord;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object x) {
		if (this == x) {
			return true;
		}
		
		if (!(x instanceof LabRecord)) {
			return false;
		}
		
		LabRecord list = (LabRecord)x;
		
		// Delegates to the static equals, so the ID-before-name rules apply.
		return LabRecord.equals(this, list);
	}

	/* (non-Javadoc)
	 * @see com.brivitra.core.Record#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return getName();
	}

	public String getID()
	{
		return _ID;
	}
	
	public String getName()
	{
		return _name;
	}
	
	/* (non-Javadoc)
	 * @see com.brivitra.core.Record#getRecordID()
	 */
	@Override
	public String getRecordID() {
		return getID();
	}
	
	public boolean hasValue()
	{
		// True if either field is non-empty. TextUtils.isEmpty treats null and empty alike, so a
		// record whose ID and name are both null or empty has no value.
		return !TextUtils.isEmpty(_ID) || !TextUtils.isEmpty(_name);
	}
	
	public LabRecord() {
	}
	
	public void setID(String ID)
	{
		_ID = ID;
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public LabRecord(String id, String name)
	{
		this.setID(id);
		this.setName(name);
	}
	
	public LabRecord(Record r)
	{
		// Copies through the Record getters, so a null r throws NullPointerException.
		this.setID(r.getRecordID());
		this.setName(r.getDisplayName());
	}
	
	/**
	 * Worked cases: ("7","A") and ("7","B") are equal because the IDs match. ("7","A") and
	 * (null,"A") differ because only one has an ID. (null,"A") and (null,"A") are equal by name.
	 * Two null records are equal; one null record is not equal to a non-null one.
	 */
	public static boolean equals(LabRecord x, LabRecord y) {
		if (x == null && y == null) return true;
		if (x == null || y == null) return false;
		
		// Exactly one null ID means the records differ, whatever their names.
		if ((x.getID() == null && y.getID() != null)
			|| (x.getID() != null && y.getID() == null)) {
			return false;
		}
		else if (x.getID() != null && y.getID() != null) {
			return TextUtils.equals(x.getID(), y.getID());
		}
		else {
			// Null IDs so compare name
			return TextUtils.equals(x.getName(), y.getName());
		}
	}
}
