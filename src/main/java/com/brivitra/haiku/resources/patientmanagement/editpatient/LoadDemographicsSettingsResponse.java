/*
 * Data contract returned with the demographics form settings. It carries warning and extra
 * messages, national identifier rules, and option lists for sex, ethnicity, language, race and
 * no-email reasons. It also holds an integer RestrictionLevel, and fields both grouped into
 * Sections and listed flat in Fields.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.Demographics.LoadDemographicsSettings.Response")
@SerializationVersion(1)
final class LoadDemographicsSettingsResponse
{
    public boolean HideFaceSheet;

    public String[] WarningMessage;
    public String[] AdditionalMessages;

    public NationalIdentifiersettings NationalIdentifierSettings;

    public GenericCategory[] Sexes;

    public GenericCategory[] Ethnicities;
    public GenericCategory[] Languages;
    public GenericCategory[] Races;
    public GenericCategory[] NoEmailReasons;

    public int RestrictionLevel;
    public Section[] Sections;
    public Field[] Fields;
}
