/*
 * The flowsheet settings as the settings service sends them: unit codes as numbers, the pended
 * colour as text, the template list and the time intervals.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import java.util.Date;
import java.util.List;

public class Settings {
    public String DefaultLdaFltID;
    public String DisableFutureColumnCreation;
    public String EncDisplayName;
    public String EndInstant;
    public Date EndTimeLine;
    public boolean ForcePend;
    public boolean FutureColumnCreation;
    public int HeadCircumferenceUnit;
    public int HeightWeightUnit;
    public String HtUnitReqd;
    public boolean HtUnitRequired;
    public String HtWtUnit;
    public String IntId;
    public FltIdentifier[] List;
    public String MiniFLT;
    public String PendedColor;
    public String StartInstant;
    public Date StartTimeLine;
    public String StringForcePend;
    public String TaskListFLT;
    public String TempUnit;
    public int TemperatureUnit;
    public String Templates;
    public List<TimeInterval> TimeIntervalList;
    public int WoundDocumentationStatus;

    /** Whether columns after now may not be made (the reply's FutureColumnCreation flag). */
    public boolean getDisableFutureColumnCreation() {
        return FutureColumnCreation;
    }

    /** The settings as the flowsheet session keeps them. */
    public com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity convertToEntity() {
        return FlowsheetsSettingsAndSecurityMapper.toSettingsEntity(this, true);
    }
}
