/*
 * Names a flowsheet load that covers only the listed column instants. The Date list is turned into
 * strings when the object is built and parsed back into Dates when copy() runs. The longer
 * constructor wraps a raw encounter ID and DAT and delegates to the shorter one, which also gives
 * the Date list to Identifier. getURI() depends only on the encounter URI and fltId.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.util.EpochDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Flowsheet resource identifier that specifies a subset of the flowsheet columns to load.
 * Useful for loading only a few columns from the flowsheet without having to load the
 * entire flowsheet.
 */
public final class PartialFlowsheetsIdentifier extends Identifier
{

    public final String fltId;
    public final String depId;
    public final List<String> floIds;
    public final EncounterIdentifier encounterIdentifier;
    /**
     * Each entry is the EpochDateUtils.toUtcOffsetSeconds form of one requested instant, in the
     * same order as the Date list it came from.
     */
    public final List<String> columnInstantsToLoad;

    /**
     * @param encounterId The encounter ID (ID element in {@link EncounterIdentifier} class).
     * @param dat The encounter DAT (DAT element in {@link EncounterIdentifier} class).
     * @param depId The department ID.
     * @param fltId The flowsheet ID.
     * @param floIds The flowsheet row IDs.
     * @param columnInstantsToLoad Dates of columns to load.
     */
    public PartialFlowsheetsIdentifier(String encounterId,
                                       String dat,
                                       String depId,
                                       String fltId,
                                       List<String> floIds,
                                       List<Date> columnInstantsToLoad)
    {
        // Builds a new EncounterIdentifier from the ID and DAT, then delegates with the remaining
        // arguments unchanged.
        this(
                new EncounterIdentifier(encounterId, dat),
                depId,
                fltId,
                floIds,
                columnInstantsToLoad
        );
    }

    @Override
    public String getURI()
    {
        // "partial" is appended straight after fltId with no separator. For example, fltId "123"
        // yields ".../activity/flowsheets/fltId/123partial".
        return encounterIdentifier.getURI() + "/activity/flowsheets/" + "fltId/" + fltId + "partial";
    }

    /**
     * @param encounterIdentifier The encounter Identifier.
     * @param depId The department ID.
     * @param fltId The flowsheet ID.
     * @param floIds The flowsheet row IDs.
     * @param columnInstantsToLoad Dates of columns to load.
     */
    public PartialFlowsheetsIdentifier(EncounterIdentifier encounterIdentifier,
                                       String depId,
                                       String fltId,
                                       List<String> floIds,
                                       List<Date> columnInstantsToLoad)
    {
        // The superclass receives the original Date list, while this class keeps only the string
        // form built below.
        super(encounterIdentifier, depId, fltId, floIds, columnInstantsToLoad);
        this.encounterIdentifier = encounterIdentifier;
        this.depId = depId;
        this.fltId = fltId;
        this.floIds = floIds;

        // Column instants are kept as serialized date strings.
        this.columnInstantsToLoad = new ArrayList<String>();

        // columnInstantsToLoad must not be null, because iterating a null list throws
        // NullPointerException. An empty list yields an empty string list.
        for (Date columnInstantToLoad : columnInstantsToLoad)
        {
            // Calendar.getInstance() uses the default time zone and locale, and that calendar is
            // what gets serialized.
            Calendar cal = Calendar.getInstance();
            cal.setTime(columnInstantToLoad);
            this.columnInstantsToLoad.add(EpochDateUtils.toUtcOffsetSeconds(cal));
        }
    }

    @Override
    public Identifier copy()
    {
        // Convert the stored column instants back to dates:
        ArrayList<Date> copiedColumnInstants = new ArrayList<>();
        for (String s : this.columnInstantsToLoad)
        {
            // Each string is parsed back into a Date, so the copy is built from the stored strings
            // and not from the original Dates.
            copiedColumnInstants.add(EpochDateUtils.parseZonedTime(s).getTime());
        }
        // floIds must be non-null here, because new ArrayList of a null list throws
        // NullPointerException. The constructor then converts the copied Dates into strings again.
        return new PartialFlowsheetsIdentifier(encounterIdentifier.copy(), depId, fltId, new ArrayList<String>(floIds), new ArrayList<Date>(copiedColumnInstants));
    }

}
