/*
 * Holds the result of a specimen-collection load as one mutable bean: captions and prompt text,
 * scan and label-printer flags, category lists, identifiers, an order, and an error code with its
 * message. The message framework maps it under the transport name on the type, and five getters
 * also name their own transport field. Each getter returns the stored reference and each setter
 * stores its argument as given, so maps, lists and category lists are shared rather than copied.
 * Unset objects stay null and unset flags stay false.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.Order;
import com.brivitra.clinical.model.worklist.PatientScanRequirement;
import com.brivitra.clinical.model.worklist.SpecimenCollectionError;
import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.TaskDocumentationType;
import com.brivitra.clinical.model.worklist.WorkListCollection;
import com.brivitra.model.CategoryList;

import app.messages.MessageField;
import app.messages.MessageType;

import java.util.ArrayList;
import java.util.HashMap;

@MessageType(transportName="TLLoadSpecimenCollectionResponse")
public class LoadSpecimenCollection$Response
{
	public String getAcceptCaption()
	{
		return this._acceptCaption;
	}

	private String _acceptCaption;

	/**
	 * Boolean getters here mix the is and get prefixes, as isAccessionRequired beside
	 * getBlockPopup, while every setter uses set; callers bind to these exact names, so keep each
	 * prefix when editing.
	 */
	public boolean isAccessionRequired()
	{
		return this._accessionRequired;
	}

	private boolean _accessionRequired;

	public boolean getBlockPopup()
	{
		return this._blockPopup;
	}

	private boolean _blockPopup;

	/**
	 * Returns the live map rather than a copy, so a caller that adds or removes entries changes
	 * this response; HashMap iteration order is unspecified.
	 */
	public HashMap<String, WorkListCollection> getCollections()
	{
		return this._collections;
	}

	private HashMap<String, WorkListCollection> _collections;

	/**
	 * The transport field name defaultLabelPrinter is stated here explicitly, as on the
	 * ghost-text, label-printer and sorted-ID getters; keep those strings unchanged when renaming
	 * a getter.
	 */
	@MessageField(transportName="defaultLabelPrinter")
	public String getDefaultLabelPrinter()
	{
		return this._defaultLabelPrinter;
	}

	private String _defaultLabelPrinter;

	public boolean isDeferScan()
	{
		return this._deferScan;
	}

	private boolean _deferScan;

	public TaskDocumentationType getDocType()
	{
		return this._docType;
	}

	private TaskDocumentationType _docType;

	public String getEptDAT()
	{
		return this._eptDAT;
	}

	private String _eptDAT;

	public String getEptID()
	{
		return this._eptID;
	}

	private String _eptID;

	/**
	 * Null until set. The error is carried both as this typed code and as the free-text message
	 * below, and nothing in the bean keeps the two consistent.
	 */
	public SpecimenCollectionError getErrorCode()
	{
		return this._errorCode;
	}

	private SpecimenCollectionError _errorCode;

	public String getErrorMessage()
	{
		return this._errorMessage;
	}

	private String _errorMessage;

	public String getFormCaption()
	{
		return this._formCaption;
	}

	private String _formCaption;

	@MessageField(transportName="ghostText")
	public String getGhostText()
	{
		return this._ghostText;
	}

	private String _ghostText;

	public boolean getIsInpatient()
	{
		return this._isInpatient;
	}

	private boolean _isInpatient;

	@MessageField(transportName="labelPrinterEnabled")
	public boolean isLabelPrinterEnabled()
	{
		return this._labelPrinterEnabled;
	}

	private boolean _labelPrinterEnabled;

	@MessageField(transportName="labelPrinterRequired")
	public boolean isLabelPrinterRequired()
	{
		return this._labelPrinterRequired;
	}

	private boolean _labelPrinterRequired;

	public String getLockMessage()
	{
		return this._lockMessage;
	}

	private String _lockMessage;

	/**
	 * Holds the same Order type that SaveMSOrders$Request and the pre-save check requests send as
	 * their MSOrder.
	 */
	public Order getMSOrder()
	{
		return this._MSOrder;
	}

	private Order _MSOrder;

	public boolean getNeedAuthentication()
	{
		return this._needAuthentication;
	}

	private boolean _needAuthentication;

	public String getOrderID()
	{
		return this._orderID;
	}

	private String _orderID;

	public CategoryList getPatNotScannedList()
	{
		return this._patNotScannedList;
	}

	private CategoryList _patNotScannedList;

	public boolean getPatientIDRequired()
	{
		return this._patientIDRequired;
	}

	private boolean _patientIDRequired;

	public String getPatientMismatchAlertText()
	{
		return this._patientMismatchAlertText;
	}

	private String _patientMismatchAlertText;

	/**
	 * Typed as PatientScanRequirement, whereas SaveMSOrders$Request carries patientScanRequired as
	 * a boolean, so passing this value into a save request needs an explicit mapping.
	 */
	public PatientScanRequirement getPatientScanRequired()
	{
		return this._patientScanRequired;
	}

	private PatientScanRequirement _patientScanRequired;

	/**
	 * Map from string key to CategoryList, separate from the single sourceList and typeList
	 * fields; like the other maps it is returned by reference.
	 */
	public HashMap<String, CategoryList> getProcSrcLists()
	{
		return this._procSrcLists;
	}

	private HashMap<String, CategoryList> _procSrcLists;

	public boolean getScanAtEnd()
	{
		return this._scanAtEnd;
	}

	private boolean _scanAtEnd;

	public boolean getScanningEnabled()
	{
		return this._scanningEnabled;
	}

	private boolean _scanningEnabled;

	/**
	 * An ArrayList, so it keeps the order its entries were added in, unlike the collections map.
	 */
	@MessageField(transportName="sortedOrderIDs")
	public ArrayList<String> getSortedOrderIDs()
	{
		return this._sortedOrderIDs;
	}

	private ArrayList<String> _sortedOrderIDs;

	/**
	 * The CategoryList fields for sources, types, defaults and not-scanned items each hold a list,
	 * while SaveMSOrders$Request sends back one CategoryValue each for specimen source and type.
	 */
	public CategoryList getSourceList()
	{
		return this._sourceList;
	}

	private CategoryList _sourceList;

	public CategoryList getSpecNotScannedList()
	{
		return this._specNotScannedList;
	}

	private CategoryList _specNotScannedList;

	public CategoryList getSpecSourceDefaults()
	{
		return this._specSourceDefaults;
	}

	private CategoryList _specSourceDefaults;

	public CategoryList getSpecTypeDefaults()
	{
		return this._specTypeDefaults;
	}

	private CategoryList _specTypeDefaults;

	public boolean getSpecimenScanRequired()
	{
		return this._specimenScanRequired;
	}

	private boolean _specimenScanRequired;

	public State getState()
	{
		return this._state;
	}

	private State _state;

	/**
	 * Success is a String, not a boolean: it is null until set, and nothing here parses it or
	 * gives it a default, so callers compare its text themselves.
	 */
	public String getSuccessFlag()
	{
		return this._successFlag;
	}

	private String _successFlag;

	public CategoryList getTypeList()
	{
		return this._typeList;
	}

	private CategoryList _typeList;

	public boolean getUseProcSpecSource()
	{
		return this._useProcSpecSource;
	}

	private boolean _useProcSpecSource;

	public String getValidationPPs()
	{
		return this._validationPPs;
	}

	private String _validationPPs;

	public void setAcceptCaption(String value)
	{
		this._acceptCaption = value;
	}

	public void setAccessionRequired(boolean value)
	{
		this._accessionRequired = value;
	}

	public void setBlockPopup(boolean value)
	{
		this._blockPopup = value;
	}

	/**
	 * Stores the caller's map itself, so later edits to that map through either reference show in
	 * getCollections.
	 */
	public void setCollections(HashMap<String, WorkListCollection> value)
	{
		this._collections = value;
	}

	public void setDefaultLabelPrinter(String value)
	{
		this._defaultLabelPrinter = value;
	}

	public void setDeferScan(boolean value)
	{
		this._deferScan = value;
	}

	public void setDocType(TaskDocumentationType value)
	{
		this._docType = value;
	}

	public void setEptDAT(String value)
	{
		this._eptDAT = value;
	}

	public void setEptID(String value)
	{
		this._eptID = value;
	}

	public void setErrorCode(SpecimenCollectionError value)
	{
		this._errorCode = value;
	}

	public void setErrorMessage(String value)
	{
		this._errorMessage = value;
	}

	public void setFormCaption(String value)
	{
		this._formCaption = value;
	}

	public void setGhostText(String value)
	{
		this._ghostText = value;
	}

	public void setIsInpatient(boolean value)
	{
		this._isInpatient = value;
	}

	public void setLabelPrinterEnabled(boolean value)
	{
		this._labelPrinterEnabled = value;
	}

	public void setLabelPrinterRequired(boolean value)
	{
		this._labelPrinterRequired = value;
	}

	public void setLockMessage(String value)
	{
		this._lockMessage = value;
	}

	public void setMSOrder(Order value)
	{
		this._MSOrder = value;
	}

	public void setNeedAuthentication(boolean value)
	{
		this._needAuthentication = value;
	}

	public void setOrderID(String value)
	{
		this._orderID = value;
	}

	public void setPatNotScannedList(CategoryList value)
	{
		this._patNotScannedList = value;
	}

	public void setPatientIDRequired(boolean value)
	{
		this._patientIDRequired = value;
	}

	public void setPatientMismatchAlertText(String value)
	{
		this._patientMismatchAlertText = value;
	}

	public void setPatientScanRequired(PatientScanRequirement value)
	{
		this._patientScanRequired = value;
	}

	public void setProcSrcLists(HashMap<String, CategoryList> value)
	{
		this._procSrcLists = value;
	}

	public void setScanAtEnd(boolean value)
	{
		this._scanAtEnd = value;
	}

	public void setScanningEnabled(boolean value)
	{
		this._scanningEnabled = value;
	}

	public void setSortedOrderIDs(ArrayList<String> value)
	{
		this._sortedOrderIDs = value;
	}

	public void setSourceList(CategoryList value)
	{
		this._sourceList = value;
	}

	public void setSpecNotScannedList(CategoryList value)
	{
		this._specNotScannedList = value;
	}

	public void setSpecSourceDefaults(CategoryList value)
	{
		this._specSourceDefaults = value;
	}

	public void setSpecTypeDefaults(CategoryList value)
	{
		this._specTypeDefaults = value;
	}

	public void setSpecimenScanRequired(boolean value)
	{
		this._specimenScanRequired = value;
	}

	/**
	 * Same State type that the load-collection, save and load-tasks requests carry; the reference
	 * is stored as given.
	 */
	public void setState(State value)
	{
		this._state = value;
	}

	public void setSuccessFlag(String value)
	{
		this._successFlag = value;
	}

	public void setTypeList(CategoryList value)
	{
		this._typeList = value;
	}

	public void setUseProcSpecSource(boolean value)
	{
		this._useProcSpecSource = value;
	}

	/**
	 * validationPPs is a single String; the bean does not split or check it.
	 */
	public void setValidationPPs(String value)
	{
		this._validationPPs = value;
	}
}
