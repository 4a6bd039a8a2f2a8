/*
 * Holds the editable collection details for a lab specimen, with an optional snapshot of the
 * server's values. Callers can edit this object, compare it with another through equals, roll
 * edits back with restoreServerInfo, or copy another object's values in with
 * saveFromCollectionInfo. Each field's display text comes from getValueTextForField, and the
 * emptiness checks reuse it. So a field counts as empty whenever its display text is empty, even
 * when a value is stored but the settings needed to format it are null.
 */
package com.brivitra.clinical.lab.model;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.communication.mapping.ServerTypeName;
import com.brivitra.rover.printerselection.LabRecord;

import data.binding.core.api.TransportName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@ServerTypeName(name = "Epic.Mobile.Lab.LabCollectionInfo")
@TransportName(transportName = "LabCollectionInfo")
public final class LabCollectionInfo implements Serializable {
	
	private Date _collectionInstant;
	private String _drawType;
	private LabRecord _department;
	private LabRecord _user;
	private String _tubeType;
	private String _tubeIcon;
	private String _containerCount;
	private String _specimenComment;
	private String _specType;
	private String _specSource;
	
	/**
	 * This is the snapshot that restoreServerInfo copies from; it is set only through
	 * setServerCollectionInfo, and deepCopy does not carry it over.
	 */
	private LabCollectionInfo _serverCollectionInfo;
	private boolean _dirty;
	private boolean _previous;
	
	/**
	 * Strings start as empty text rather than null, while the Date and LabRecord fields stay null;
	 * two freshly built objects therefore compare equal.
	 */
	public LabCollectionInfo() {
		
		_drawType = "";
		_specSource = "";
		_tubeType = "";
		_tubeIcon = "";
		_containerCount = "";
		_specimenComment = "";
		_specType = "";
	}

	/**
	 * Compares only the collection instant, draw type, source, comment, tube type, department and
	 * user. Two objects that differ only in tube icon, container count, spec type or the flags are
	 * equal. TextUtils.equals treats two nulls as equal.
	 */
	private boolean isEqualToCollectionInfo(LabCollectionInfo collectionInfo) {
		
		if (!isSameCollectionInfoDate(_collectionInstant, collectionInfo._collectionInstant)) return false;
		if (!TextUtils.equals(_drawType, collectionInfo._drawType)) return false;
		if (!TextUtils.equals(_specSource, collectionInfo._specSource)) return false;
		if (!TextUtils.equals(_specimenComment, collectionInfo._specimenComment)) return false;
		if (!TextUtils.equals(_tubeType, collectionInfo._tubeType)) return false;
		if (!LabRecord.equals(_department, collectionInfo._department)) return false;
		if (!LabRecord.equals(_user, collectionInfo._user)) return false;
		
		return true;
	}
	
	/**
	 * Both null gives true, exactly one null gives false, and otherwise the two millisecond
	 * instants must match.
	 */
	private boolean isSameCollectionInfoDate(Date dateA, Date dateB) {
		
		if (dateA == null && dateB == null) return true;
		if (dateA == null || dateB == null) return false;
		return dateA.equals(dateB);
	}
	
	/**
	 * The Date is cloned and each LabRecord is deep-copied, so changes inside one object's date or
	 * records do not reach the other; strings are immutable and are shared. The server snapshot
	 * and the dirty flag are not copied.
	 */
	public LabCollectionInfo deepCopy() {
		
		LabCollectionInfo copy = new LabCollectionInfo();
		copy._previous = _previous;
		copy._drawType = _drawType;
		
		if (_collectionInstant != null) copy._collectionInstant = (Date) _collectionInstant.clone();
		
		copy._drawType = _drawType;
		copy._specSource = _specSource;
		copy._tubeType = _tubeType;
		copy._tubeIcon = _tubeIcon;
		copy._containerCount = _containerCount;
		copy._specimenComment = _specimenComment;
		copy._specType = _specType;
		
		if (_department != null) copy._department = _department.deepCopy();
		if (_user != null) copy._user = _user.deepCopy();
		
		return copy;
	}
	
	/**
	 * Checks only date/time, user and source, in that order. A field is added when its occSettings
	 * requirement is the same constant as dataRequirement and its display text is empty. For
	 * example, if the collector requirement matches and no user is set, the user text is empty and
	 * User is added. Null occSettings gives an empty list.
	 */
	public ArrayList<SpecimenField> emptyFieldsWithSettingsForRequirement(OccSettings occSettings, DataRequirement dataRequirement, LabSettings settings, Context c) {
		
		ArrayList<SpecimenField> emptyFields = new ArrayList<SpecimenField>();
		
		if (occSettings == null) return emptyFields;
		
		// Emptiness is judged on formatted text, so with null settings date/time and source read
		// as empty even when a value is stored.
		if (occSettings.requirementForDateTime() == dataRequirement) {
			if (isEmpty(SpecimenField.DateTime, settings, c)) {
				emptyFields.add(SpecimenField.DateTime);
			}
		}
		if (occSettings.getCollectorRequirement() == dataRequirement) {
			if (isEmpty(SpecimenField.User, settings, c)) {
				emptyFields.add(SpecimenField.User);
			}
		}
		if (occSettings.getSpecimenSourceRequirement() == dataRequirement) {
			if (isEmpty(SpecimenField.Source, settings, c)) {
				emptyFields.add(SpecimenField.Source);
			}
		}
		
		return emptyFields;
	}

	@Override
	public boolean equals(Object o) {
		
		if (this == o) return true;
		if (!(o instanceof LabCollectionInfo)) return false;
		
		LabCollectionInfo collectionInfo = (LabCollectionInfo) o;
		return isEqualToCollectionInfo(collectionInfo);
	}

	public Date getCollectionInstant() {
		return _collectionInstant;
	}

	public String getContainerCount() {
		return _containerCount;
	}

	public LabRecord getDepartment() {
		return _department;
	}

	public boolean getDirty() {
		return _dirty;
	}
	
	public String getDrawType() {
		return _drawType;
	}
	
	public boolean getPrevious() {
		return _previous;
	}

	public LabCollectionInfo getServerCollectionInfo() {
		return _serverCollectionInfo;
	}
	
	public String getSpecSource() {
		return _specSource;
	}
	
	public String getSpecType() {
		return _specType;
	}
	
	public String getSpecimenComment() {
		return _specimenComment;
	}
	
	public String getTubeIcon() {
		return _tubeIcon;
	}

	public String getTubeType() {
		return _tubeType;
	}

	public LabRecord getUser() {
		return _user;
	}
	
	/**
	 * Date/time, draw type, source and container need settings to turn the stored value into a
	 * title, and they give empty text without settings. User and department use the record's name,
	 * and the comment is returned as stored. Fields without a case give empty text.
	 */
	public String getValueTextForField(SpecimenField specimenField, LabSettings settings, Context c) {
		
		switch (specimenField) {
		
		case DateTime:
			return (settings != null) ? settings.getFormattedDateTime(getCollectionInstant(), c) : "";
		case User:
			return (getUser() != null ? getUser().getName() : "");
		case Department:
			return (getDepartment() != null ? getDepartment().getName() : "");
		case DrawType:
			return (settings != null) ? settings.getDrawTypeTitleForCategoryValue(getDrawType()) : "";
		case Source:
			return (settings != null) ? settings.getSpecimenSourceTitleForCategoryValue(getSpecSource()) : "";
		case Container:
			return (settings != null) ? settings.getTubeTypeTitleForCategoryValue(getTubeType()) : ""; 
		case Comment:
			return getSpecimenComment();
		default:
			break;
		}
		
		return "";
	}
	
	public boolean hasEmptyFieldsWithSettingsForRequirement(OccSettings occSettings, DataRequirement dataRequirement, LabSettings settings, Context c) {
		
		if (occSettings == null) return false;
		
		return emptyFieldsWithSettingsForRequirement(occSettings, dataRequirement, settings, c).size() > 0;
	}
	
	public boolean isEmpty(SpecimenField specimenField, LabSettings settings, Context context) {
		return (TextUtils.isEmpty(getValueTextForField(specimenField, settings, context)));
	}
	
	/**
	 * A server snapshot must have been set first, since deepCopy is called on it directly. Copying
	 * from a deep copy keeps later edits here from changing the snapshot's Date and records. Spec
	 * type and both flags keep their local values.
	 */
	public void restoreServerInfo() {
		
		// Start with a copy of the server object
		LabCollectionInfo serverCopy = _serverCollectionInfo.deepCopy();
		
		// Then copy all values onto this local object
		_collectionInstant = serverCopy._collectionInstant;
		_drawType = serverCopy._drawType;
		_specSource = serverCopy._specSource;
		_tubeType = serverCopy._tubeType;
		_tubeIcon = serverCopy._tubeIcon;
		_containerCount = serverCopy._containerCount;
		_department = serverCopy._department;
		_user = serverCopy._user;
		_specimenComment = serverCopy._specimenComment;
	}
	
	/**
	 * Copies the same nine fields as restoreServerInfo, but by reference. The Date and LabRecord
	 * objects become shared with collectionInfo, so a change made inside one shows in both.
	 */
	public void saveFromCollectionInfo(LabCollectionInfo collectionInfo) {
		
		_collectionInstant = collectionInfo._collectionInstant;
		_drawType = collectionInfo._drawType;
		_specSource = collectionInfo._specSource;
		_tubeType = collectionInfo._tubeType;
		_tubeIcon = collectionInfo._tubeIcon;
		_containerCount = collectionInfo._containerCount;
		_department = collectionInfo._department;
		_user = collectionInfo._user;
		_specimenComment = collectionInfo._specimenComment;
	}

	public void setCollectionInstant(Date d) {
		_collectionInstant = d;
	}

	public void setContainerCount(String s) {
		_containerCount = s;
	}

	public void setDepartment(LabRecord department) {
		_department = department;
	}

	public void setDirty(boolean flag) {
		_dirty = flag;
	}
	
	public void setDrawType(String s) {
		_drawType = s;
	}
	
	public void setPrevious(boolean flag) {
		_previous = flag;
	}
	
	public void setServerCollectionInfo(LabCollectionInfo serverCollectionInfo) {
		_serverCollectionInfo = serverCollectionInfo;
	}

	public void setSpecSource(String s) {
		_specSource = s;
	}
	
	public void setSpecType(String s) {
		_specType = s;
	}

	public void setSpecimenComment(String specimenComment) {
		_specimenComment = specimenComment;
	}

	public void setUser(LabRecord user) {
		_user = user;
	}

	public void setTubeIcon(String s) {
		_tubeIcon = s;
	}

	public void setTubeType(String s) {
		_tubeType = s;
	}
}
