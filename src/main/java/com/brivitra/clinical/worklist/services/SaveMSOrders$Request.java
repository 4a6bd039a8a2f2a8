/*
 * Request that saves MSOrders: the order and its collections map, the time, specimen source and
 * type picks, scan flags and scanned ID, label printer, session details, State, and a list of
 * collect fields. Every setter stores its argument by reference and the bean checks nothing, so
 * null or empty values pass through unchanged.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.Order;
import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.WorkListCollection;
import com.brivitra.model.CategoryValue;

import app.messages.MessageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@MessageType(transportName="TLSaveMSOrdersRequest")
public class SaveMSOrders$Request
{
	/**
	 * Integer entries are boxed, so the list can hold null; the bean gives them no meaning and
	 * keeps them in insertion order.
	 */
	public ArrayList<Integer> getCollectFields()
	{
		return this._collectFields;
	}

	private ArrayList<Integer> _collectFields;

	public HashMap<String, WorkListCollection> getCollections()
	{
		return this._collections;
	}

	private HashMap<String, WorkListCollection> _collections;

	/**
	 * Date is mutable and stored by reference, so altering it after setInstant changes the value
	 * this request holds.
	 */
	public Date getInstant()
	{
		return this._instant;
	}

	private Date _instant;

	public boolean getIsMultistep()
	{
		return this._isMultistep;
	}

	private boolean _isMultistep;

	public String getLabelPrinterID()
	{
		return this._labelPrinterID;
	}

	private String _labelPrinterID;

	public Order getMSOrder()
	{
		return this._MSOrder;
	}

	private Order _MSOrder;

	/**
	 * A plain boolean here, while the load response describes the same need as a
	 * PatientScanRequirement.
	 */
	public boolean getPatientScanRequired()
	{
		return this._patientScanRequired;
	}

	private boolean _patientScanRequired;

	public String getScanAltID()
	{
		return this._scanAltID;
	}

	private String _scanAltID;

	/**
	 * The session ID and node pair also appears on both pre-save check requests.
	 */
	public String getSessionID()
	{
		return this._sessionID;
	}

	private String _sessionID;

	public String getSessionNode()
	{
		return this._sessionNode;
	}

	private String _sessionNode;

	public boolean getSpecimenScanRequired()
	{
		return this._specimenScanRequired;
	}

	private boolean _specimenScanRequired;

	/**
	 * One CategoryValue, where the load response offers CategoryList fields for sources and types;
	 * it is null until set.
	 */
	public CategoryValue getSpecimenSource()
	{
		return this._specimenSource;
	}

	private CategoryValue _specimenSource;

	public CategoryValue getSpecimenType()
	{
		return this._specimenType;
	}

	private CategoryValue _specimenType;

	public State getState()
	{
		return this._state;
	}

	private State _state;

	public void setCollectFields(ArrayList<Integer> value)
	{
		this._collectFields = value;
	}

	public void setCollections(HashMap<String, WorkListCollection> value)
	{
		this._collections = value;
	}

	public void setInstant(Date value)
	{
		this._instant = value;
	}

	public void setIsMultistep(boolean value)
	{
		this._isMultistep = value;
	}

	public void setLabelPrinterID(String value)
	{
		this._labelPrinterID = value;
	}

	public void setMSOrder(Order value)
	{
		this._MSOrder = value;
	}

	public void setPatientScanRequired(boolean value)
	{
		this._patientScanRequired = value;
	}

	public void setScanAltID(String value)
	{
		this._scanAltID = value;
	}

	public void setSessionID(String value)
	{
		this._sessionID = value;
	}

	public void setSessionNode(String value)
	{
		this._sessionNode = value;
	}

	public void setSpecimenScanRequired(boolean value)
	{
		this._specimenScanRequired = value;
	}

	public void setSpecimenSource(CategoryValue value)
	{
		this._specimenSource = value;
	}

	public void setSpecimenType(CategoryValue value)
	{
		this._specimenType = value;
	}

	public void setState(State value)
	{
		this._state = value;
	}
}
