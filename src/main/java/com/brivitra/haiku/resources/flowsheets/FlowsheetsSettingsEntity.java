/*
 * Bundles the flowsheet settings as public, mutable fields with no logic. Several values exist in
 * more than one form: as booleans and as strings, and as unit strings alongside UnitFormat values.
 * Each form is a separate field that is set independently.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

import java.util.Date;
import java.util.List;

/**
 * Entity with the various flowsheets settings
 */
public final class FlowsheetsSettingsEntity extends Entity
{
    public String empInternalID;
    public String encDisplayName;
    public String htWtUnit;
    public String startInstant;
    public String endInstant;
    public Date startTimeLine;
    public Date endTimeLine;
    /**
     * disableFutureColumnCreationString is a separate field, and nothing here derives one of the
     * pair from the other.
     */
    public boolean disableFutureColumnCreation;
    public String disableFutureColumnCreationString;
    public boolean htUnitRequired;
    public String miniFLT;
    public String taskListFLT;
    public String htUnitReqd;
    public String tempUnit;
    /**
     * forcePend and stringForcePend are stored apart, so a change to one does not update the
     * other.
     */
    public boolean forcePend;
    public String stringForcePend;
    /**
     * FlowsheetsSettingsAndSecurityRestrictor sets this to WoundDocumentationStatus.Disabled on
     * its copy, and it also clears enableFileColumnButton and isAddingLDAsSupported.
     */
    public WoundDocumentationStatus woundDocumentationStatus;
    public boolean enableFileColumnButton;
    public boolean isAvatarSupported;
    public boolean isAddingLDAsSupported;
    public int CFATStatus;
    public UnitFormat temperatureUnit;
    public UnitFormat heightWeightUnit;
    public UnitFormat headCircumferenceUnit;
    public int pendedColor;
    public String defaultLdaFltID;
    public String templates;

    public List<TimeIntervalEntity> timeIntervalEntityList;
    public FltIdentifierEntity[]  list;
    public String defaultCosignerID;
    public String HCUnit;
}
