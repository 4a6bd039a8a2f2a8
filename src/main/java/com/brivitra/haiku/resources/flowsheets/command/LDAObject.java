/*
 * A serialized contract describing one LDA. It holds IDs and name strings, its avatar position as
 * an AvatarLocation, its assessment rows, and two lists of TherapyLinkInfo.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

/**
 * A single LDA object.
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.LDAObject")
@ContractVersion(1)
final class LDAObject
{
    public String AutoCompletionDelay;
    public String TemplateID;
    public String LdaID;
    public String LdaFloID;
    public String Name;
    public String VelID;
    public String LdaRowID;
    /**
     * Properties is a single string.
     */
    public String Properties;
    public AvatarLocation Location;
    public List<TherapyLinkInfo> ActiveTherapies;
    /**
     * HasAssessmentRows is a separate flag sent alongside this array, and nothing here keeps the
     * two consistent.
     */
    public String[] AssessmentRows;
    public boolean HasAssessmentRows;
    public boolean HasPropertiesGroup;
    /* The icon type code */
    public int IconType;
    /* Therapy applications linked to this LDA */
    public List<TherapyLinkInfo> ActiveTherapyApplications;
    public boolean NoteCaptureEnabled;
}
