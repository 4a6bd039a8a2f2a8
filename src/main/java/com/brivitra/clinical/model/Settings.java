/*
 * Serializable transport model named FSSettings that holds flowsheet settings and converts them to
 * and from FlowsheetsSettingsEntity. fromEntity reads an entity into a new Settings, and
 * convertToEntity writes one back. Along the way, unit formats, wound status, identifier lists and
 * time intervals are translated between the model and entity types, while strings, booleans and
 * dates are carried across unchanged. The two methods are close mirrors, so a field added to one
 * usually needs the matching line in the other. Getters and setters expose every field with no
 * validation.
 */
package com.brivitra.clinical.model;

import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.model.flowsheets.TimeInterval;
import com.brivitra.clinical.model.flowsheets.UnitFormat;
import com.brivitra.clinical.model.flowsheets.WoundDocumentationStatus;
import com.brivitra.haiku.communication.model.ColorValue;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.FltIdentifierEntity;
import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;

import com.brivitra.communication.transport.TransportField;
import app.core.messages.annotation.TransportModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@TransportModel(transportName = "FSSettings")
public class Settings implements Serializable {

    /**
     * _CFATStatus, _HCUnit and _defaultCosignerID are reached only through their setters and
     * getters; neither fromEntity nor convertToEntity reads or writes them.
     */
    private int _CFATStatus;
    private String _HCUnit;
    private String _defaultCosignerID;
    private boolean _disableFutureColumnCreation;
    /**
     * String form kept beside the boolean _disableFutureColumnCreation; the two are stored
     * independently and never derived from each other.
     */
    private String _disableFutureColumnCreationString;
    private String _encDisplayName;
    private String _endInstant;
    private Date _endTimeLine;
    private boolean _forcePend;
    private UnitFormat _headCircumferenceUnit;
    private UnitFormat _heightWeightUnit;
    private String _htUnitReqd;
    private boolean _htUnitRequired;
    private String _htWtUnit;
    private String _intId;
    /**
     * Stays null when the source entity has no list, and convertToEntity then leaves the entity's
     * list unset, so null and empty remain distinct.
     */
    private ArrayList<FltIdentifier> _list;
    private String _miniFLT;
    private ColorValue _pendedColor;
    private String _startInstant;
    private Date _startTimeLine;
    private String _stringForcePend;
    private String _taskListFLT;
    private String _tempUnit;
    private UnitFormat _temperatureUnit;
    private String _templates;
    private ArrayList<TimeInterval> _timeIntervalList;
    private WoundDocumentationStatus _woundDocumentationStatus;

    /**
     * The entity is dereferenced on the first line, so a null entity throws NullPointerException.
     * Every call returns a new Settings, and fields the entity does not supply keep Java defaults.
     */
    public static Settings fromEntity(FlowsheetsSettingsEntity entity) {
        Settings result = new Settings();
        result._intId = entity.empInternalID;
        result._templates = entity.templates;
        result._miniFLT = entity.miniFLT;
        result._taskListFLT = entity.taskListFLT;
        result._disableFutureColumnCreationString = entity.disableFutureColumnCreationString;
        result._stringForcePend = entity.stringForcePend;
        result._forcePend = entity.forcePend;
        result._disableFutureColumnCreation = entity.disableFutureColumnCreation;

        result._htUnitReqd = entity.htUnitReqd;
        result._htUnitRequired = entity.htUnitRequired;
        result._htWtUnit = entity.htWtUnit;
        // Each unit format is moved through its integer value, from the entity's getValue into the
        // model's fromValue. A null entity unit leaves the model field null rather than choosing a
        // default.
        com.brivitra.haiku.resources.flowsheets.UnitFormat heightWeightUnit = entity.heightWeightUnit;
        if (heightWeightUnit != null) {
            result._heightWeightUnit = UnitFormat.fromValue(heightWeightUnit.getValue());
        }
        result._tempUnit = entity.tempUnit;
        com.brivitra.haiku.resources.flowsheets.UnitFormat temperatureUnit = entity.temperatureUnit;
        if (temperatureUnit != null) {
            result._temperatureUnit = UnitFormat.fromValue(temperatureUnit.getValue());
        }
        com.brivitra.haiku.resources.flowsheets.UnitFormat headCircumferenceUnit = entity.headCircumferenceUnit;
        if (headCircumferenceUnit != null) {
            result._headCircumferenceUnit = UnitFormat.fromValue(headCircumferenceUnit.getValue());
        }

        // Always builds a ColorValue, even when the entity carries no colour, so after fromEntity
        // _pendedColor is never null.
        result._pendedColor = new ColorValue(entity.pendedColor);

        // Copies each identifier's id, abbreviation and simple-template flag into a new
        // FltIdentifier, keeping the entity's order.
        if (entity.list != null) {
            ArrayList<FltIdentifier> list = new ArrayList<>();
            for (FltIdentifierEntity identifier : entity.list) {
                list.add(new FltIdentifier(identifier.id, identifier.abbreviation, identifier.isSimpleTemplate));
            }
            result._list = list;
        }

        // Dates are assigned by reference, not copied, so the entity and this object share the
        // same Date instances.
        result._startInstant = entity.startInstant;
        result._startTimeLine = entity.startTimeLine;
        result._endInstant = entity.endInstant;
        result._endTimeLine = entity.endTimeLine;

        result._encDisplayName = entity.encDisplayName;
        // A missing wound status becomes Disabled, so after fromEntity this field is never null.
        com.brivitra.haiku.resources.flowsheets.WoundDocumentationStatus woundDocumentationStatus = entity.woundDocumentationStatus;
        if (woundDocumentationStatus == null) {
            result._woundDocumentationStatus = WoundDocumentationStatus.Disabled;
        } else {
            result._woundDocumentationStatus = WoundDocumentationStatus.fromValue(woundDocumentationStatus);
        }

        // A null interval list stays null, while an empty one becomes an empty ArrayList; each
        // entry goes through TimeInterval.fromEntity.
        if (entity.timeIntervalEntityList != null) {
            result._timeIntervalList = new ArrayList<>();
            for (TimeIntervalEntity interval : entity.timeIntervalEntityList) {
                result._timeIntervalList.add(TimeInterval.fromEntity(interval));
            }
        }
        return result;
    }

    /**
     * Builds a new entity on each call. Null model fields are skipped, leaving the entity's
     * defaults in place, except wound status, which always gets a value.
     */
    public FlowsheetsSettingsEntity convertToEntity() {
        FlowsheetsSettingsEntity result = new FlowsheetsSettingsEntity();
        result.empInternalID = _intId;
        result.templates = _templates;
        result.miniFLT = _miniFLT;
        result.taskListFLT = _taskListFLT;
        result.disableFutureColumnCreationString = _disableFutureColumnCreationString;
        result.stringForcePend = _stringForcePend;
        result.forcePend = _forcePend;
        result.disableFutureColumnCreation = _disableFutureColumnCreation;

        result.htUnitReqd = _htUnitReqd;
        result.htUnitRequired = _htUnitRequired;
        result.htWtUnit = _htWtUnit;
        // Each unit is converted with entityFormat only when set; an unset unit leaves the entity
        // field untouched.
        UnitFormat heightWeightUnit = _heightWeightUnit;
        if (heightWeightUnit != null) {
            result.heightWeightUnit = heightWeightUnit.entityFormat();
        }
        result.tempUnit = _tempUnit;
        UnitFormat temperatureUnit = _temperatureUnit;
        if (temperatureUnit != null) {
            result.temperatureUnit = temperatureUnit.entityFormat();
        }
        UnitFormat headCircumferenceUnit = _headCircumferenceUnit;
        if (headCircumferenceUnit != null) {
            result.headCircumferenceUnit = headCircumferenceUnit.entityFormat();
        }

        // Unlike fromEntity, this checks for null, because a setter can clear the colour after
        // construction.
        ColorValue pendedColor = _pendedColor;
        if (pendedColor != null) {
            result.pendedColor = pendedColor.toEntityValue();
        }

        ArrayList<FltIdentifier> list = _list;
        if (list != null) {
            // Builds an array sized to the list, and slot i receives the converted identifier at
            // index i, so order survives the round trip; an empty list yields an empty array.
            FltIdentifierEntity[] entityList = new FltIdentifierEntity[list.size()];
            for (int i = 0; i < _list.size(); i++) {
                FltIdentifier identifier = _list.get(i);

                FltIdentifierEntity entity = new FltIdentifierEntity();
                entity.abbreviation = identifier.getAbbreviation();
                entity.id = identifier.getID();
                entity.isSimpleTemplate = identifier.isSimpleTemplate();

                entityList[i] = entity;
            }
            result.list = entityList;
        }

        result.startInstant = _startInstant;
        result.startTimeLine = _startTimeLine;
        result.endInstant = _endInstant;
        result.endTimeLine = _endTimeLine;

        result.encDisplayName = _encDisplayName;
        WoundDocumentationStatus woundDocumentationStatus = _woundDocumentationStatus;
        // A null status is written as Disabled, so calling setWoundDocumentationStatus(null) and
        // then converting gives the same entity value as an explicit Disabled.
        if (woundDocumentationStatus == null) {
            result.woundDocumentationStatus = com.brivitra.haiku.resources.flowsheets.WoundDocumentationStatus.Disabled;
        } else {
            result.woundDocumentationStatus = com.brivitra.haiku.resources.flowsheets.WoundDocumentationStatus.fromValue(woundDocumentationStatus.getValue());
        }

        // These three capability flags are set to true on every entity built here, whatever this
        // object holds.
        result.isAvatarSupported = true;
        result.isAddingLDAsSupported = true;
        result.enableFileColumnButton = true;

        // Mirrors fromEntity: a null list stays null, and each interval is converted through its
        // own convertToEntity in order.
        if (_timeIntervalList != null) {
            result.timeIntervalEntityList = new ArrayList<>();
            for (TimeInterval interval : _timeIntervalList) {
                result.timeIntervalEntityList.add(interval.convertToEntity());
            }
        }

        return result;
    }

    public int getCFATStatus() {
        return _CFATStatus;
    }

    public String getDefaultCosignerID() {
        return _defaultCosignerID;
    }

    /**
     * The boolean travels under the transport name FutureColumnCreation while the string form
     * below uses DisableFutureColumnCreation, so renaming either changes which wire field feeds
     * which member.
     */
    @TransportField(transportName = "FutureColumnCreation")
    public boolean getDisableFutureColumnCreation() {
        return _disableFutureColumnCreation;
    }

    /**
     * Deprecated string companion of the boolean above; both are still copied by fromEntity and
     * convertToEntity.
     */
    @Deprecated
    @TransportField(transportName = "DisableFutureColumnCreation")
    public String getDisableFutureColumnCreationString() {
        return _disableFutureColumnCreationString;
    }

    public String getEncDisplayName() {
        return _encDisplayName;
    }

    public String getEndInstant() {
        return _endInstant;
    }

    public Date getEndTimeLine() {
        return _endTimeLine;
    }

    public boolean getForcePend() {
        return _forcePend;
    }

    public String getHCUnit() {
        return _HCUnit;
    }

    public UnitFormat getHeadCircumferenceUnit() {
        return _headCircumferenceUnit;
    }

    public UnitFormat getHeightWeightUnit() {
        return _heightWeightUnit;
    }

    public String getHtUnitReqd() {
        return _htUnitReqd;
    }

    public boolean getHtUnitRequired() {
        return _htUnitRequired;
    }

    public String getHtWtUnit() {
        return _htWtUnit;
    }

    public String getIntId() {
        return _intId;
    }

    /**
     * Returns the stored list itself, so caller edits show up in the next convertToEntity.
     */
    public ArrayList<FltIdentifier> getList() {
        return _list;
    }

    public String getMiniFLT() {
        return _miniFLT;
    }

    public ColorValue getPendedColor() {
        return _pendedColor;
    }

    public String getStartInstant() {
        return _startInstant;
    }

    public Date getStartTimeLine() {
        return _startTimeLine;
    }

    public String getStringForcePend() {
        return _stringForcePend;
    }

    public String getTaskListFLT() {
        return _taskListFLT;
    }

    public String getTempUnit() {
        return _tempUnit;
    }

    public UnitFormat getTemperatureUnit() {
        return _temperatureUnit;
    }

    public String getTemplates() {
        return _templates;
    }

    /**
     * Returns the live list; it is null when the source had no intervals.
     */
    public ArrayList<TimeInterval> getTimeIntervalList() {
        return _timeIntervalList;
    }

    public WoundDocumentationStatus getWoundDocumentationStatus() {
        return _woundDocumentationStatus;
    }

    public void setCFATStatus(int CFATStatus) {
        _CFATStatus = CFATStatus;
    }

    public void setDefaultCosignerID(String defaultCosignerID) {
        _defaultCosignerID = defaultCosignerID;
    }

    @TransportField(transportName = "FutureColumnCreation")
    public void setDisableFutureColumnCreation(boolean disableFutureColumnCreation) {
        _disableFutureColumnCreation = disableFutureColumnCreation;
    }

    @Deprecated
    @TransportField(transportName = "DisableFutureColumnCreation")
    public void setDisableFutureColumnCreationString(String disableFutureColumnCreationString) {
        _disableFutureColumnCreationString = disableFutureColumnCreationString;
    }

    public void setEncDisplayName(String encDisplayName) {
        _encDisplayName = encDisplayName;
    }

    public void setEndInstant(String endInstant) {
        _endInstant = endInstant;
    }

    public void setEndTimeLine(Date endTimeLine) {
        _endTimeLine = endTimeLine;
    }

    public void setForcePend(boolean forcePend) {
        _forcePend = forcePend;
    }

    public void setHCUnit(String HCUnit) {
        _HCUnit = HCUnit;
    }

    public void setHeadCircumferenceUnit(UnitFormat headCircumferenceUnit) {
        _headCircumferenceUnit = headCircumferenceUnit;
    }

    public void setHeightWeightUnit(UnitFormat heightWeightUnit) {
        _heightWeightUnit = heightWeightUnit;
    }

    public void setHtUnitReqd(String htUnitReqd) {
        _htUnitReqd = htUnitReqd;
    }

    public void setHtUnitRequired(boolean htUnitRequired) {
        _htUnitRequired = htUnitRequired;
    }

    public void setHtWtUnit(String htWtUnit) {
        _htWtUnit = htWtUnit;
    }

    public void setIntId(String intId) {
        _intId = intId;
    }

    public void setList(ArrayList<FltIdentifier> list) {
        _list = list;
    }

    public void setMiniFLT(String miniFLT) {
        _miniFLT = miniFLT;
    }

    public void setPendedColor(ColorValue pendedColor) {
        _pendedColor = pendedColor;
    }

    public void setStartInstant(String startInstant) {
        _startInstant = startInstant;
    }

    public void setStartTimeLine(Date startTimeLine) {
        _startTimeLine = startTimeLine;
    }

    public void setStringForcePend(String stringForcePend) {
        _stringForcePend = stringForcePend;
    }

    public void setTaskListFLT(String taskListFLT) {
        _taskListFLT = taskListFLT;
    }

    public void setTempUnit(String tempUnit) {
        _tempUnit = tempUnit;
    }

    public void setTemperatureUnit(UnitFormat temperatureUnit) {
        _temperatureUnit = temperatureUnit;
    }

    public void setTemplates(String templates) {
        _templates = templates;
    }

    public void setTimeIntervalList(ArrayList<TimeInterval> timeIntervalList) {
        _timeIntervalList = timeIntervalList;
    }

    /**
     * Accepts null, which convertToEntity writes out as Disabled.
     */
    public void setWoundDocumentationStatus(WoundDocumentationStatus woundDocumentationStatus) {
        _woundDocumentationStatus = woundDocumentationStatus;
    }
}
