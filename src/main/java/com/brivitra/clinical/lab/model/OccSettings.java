/*
 * Carries the data requirement for each collection-page field: specimen source, specimen type,
 * collection date, collection time and collector. requirementForField maps a SpecimenField to a
 * single requirement. Date and time are merged into one date/time requirement through
 * requirementForDateTime, and the container, department and draw-type fields get None. Both the
 * constructor and the Companion factory start every requirement at None, so a getter returns null
 * only after a setter has stored null.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;

/**
 * Holds the data requirements of the fields in the collection page.
 */
@TransportType(name = "Epic.Mobile.Lab.OccSettings")
public final class OccSettings implements Serializable
{
    /**
     * Returned for the Source field.
     */
    private DataRequirement specimenSourceRequirement;
    public DataRequirement getSpecimenSourceRequirement() { return specimenSourceRequirement; }
    public void setSpecimenSourceRequirement(DataRequirement specimenSourceRequirement) { this.specimenSourceRequirement = specimenSourceRequirement; }

    /**
     * Not read by requirementForField; callers read it only through its getter.
     */
    private DataRequirement specimenTypeRequirement;
    public DataRequirement getSpecimenTypeRequirement() { return specimenTypeRequirement; }
    public void setSpecimenTypeRequirement(DataRequirement specimenTypeRequirement) { this.specimenTypeRequirement = specimenTypeRequirement; }

    /**
     * The date and time requirements are combined by requirementForDateTime into the single
     * DateTime field.
     */
    private DataRequirement collectionDateRequirement;
    public DataRequirement getCollectionDateRequirement() { return collectionDateRequirement; }
    public void setCollectionDateRequirement(DataRequirement collectionDateRequirement) { this.collectionDateRequirement = collectionDateRequirement; }

    private DataRequirement collectionTimeRequirement;
    public DataRequirement getCollectionTimeRequirement() { return collectionTimeRequirement; }
    public void setCollectionTimeRequirement(DataRequirement collectionTimeRequirement) { this.collectionTimeRequirement = collectionTimeRequirement; }

    /**
     * Returned for the User field.
     */
    private DataRequirement collectorRequirement;
    public DataRequirement getCollectorRequirement() { return collectorRequirement; }
    public void setCollectorRequirement(DataRequirement collectorRequirement) { this.collectorRequirement = collectorRequirement; }

    /**
     * Generates an OccSettings type with the "None" default requirements for all field properties.
     */
    public OccSettings()
    {
        // A chained assignment gives all five fields the same None value.
        specimenSourceRequirement = specimenTypeRequirement = collectionDateRequirement = collectionTimeRequirement = collectorRequirement = DataRequirement.None;
    }

    /**
     * Maps the given field type to its requirement in the current OccSettings object.
     *
     * @param field A Lab collection field type.
     * @return The data requirement set for the specified type of field.
     */
    public DataRequirement requirementForField(SpecimenField field)
    {
        // Container, Department, DrawType and any other field have no configurable requirement and
        // always yield None. Passing a null field throws, because a switch on a null enum does.
        switch (field)
        {
            case DateTime:
                return requirementForDateTime();

            case Source:
                return getSpecimenSourceRequirement();

            case User:
                return getCollectorRequirement();

            case Container:
                return DataRequirement.None;

            case Department:
                return DataRequirement.None;

            case DrawType:
                return DataRequirement.None;

            default:
                return DataRequirement.None;
        }
    }

    // Generates a DataRequirement value for the logical Date/Time field (which consists of the two individual properties).
    public DataRequirement requirementForDateTime()
    {
        // The stricter setting wins: Required over Recommended over None. Date None with time
        // Recommended gives Recommended; date Required with time Recommended gives Required.
        if (collectionDateRequirement == DataRequirement.Required || collectionTimeRequirement == DataRequirement.Required)
        {
            return DataRequirement.Required;
        }
        else if (collectionDateRequirement == DataRequirement.Recommended || collectionTimeRequirement == DataRequirement.Recommended)
        {
            return DataRequirement.Recommended;
        }
        else
        {
            return DataRequirement.None;
        }
    }

    /** Provides the factory for default OccSettings instances. */
    public final static OccSettingsDefaults Companion = new OccSettingsDefaults();

    /**
     * Creates default instances of the OccSettings type.
     */
    public final static class OccSettingsDefaults
    {
        /**
         * The private constructor keeps Companion as the only instance.
         */
        private OccSettingsDefaults() { }

        /**
         * Creates an OccSettings object with default settings for all fields (all field requirements set to None).
         */
        public OccSettings createDefault()
        {
            // The setters repeat the constructor's None defaults, so the result equals a plain new
            // OccSettings().
            OccSettings settingsObj = new OccSettings();
            //Set all fields defaults.
            settingsObj.setSpecimenSourceRequirement(DataRequirement.None);
            settingsObj.setSpecimenTypeRequirement(DataRequirement.None);
            settingsObj.setCollectionDateRequirement(DataRequirement.None);
            settingsObj.setCollectionTimeRequirement(DataRequirement.None);
            settingsObj.setCollectorRequirement(DataRequirement.None);

            return settingsObj;
        }
    }
}
