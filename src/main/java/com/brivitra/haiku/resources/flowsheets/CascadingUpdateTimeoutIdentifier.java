/*
 * Names the cascade choices (condition groups) to keep for a template of a patient's contact until the given time.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds a template, patient and contact id, a time and a list of condition numbers, and joins them
 * under flowsheets/cascadingtimeout/update. copy() duplicates the Date and the list, so the copy
 * shares no mutable field with this one.
 */
public final class CascadingUpdateTimeoutIdentifier extends Identifier
{
    public final String templateIdTypeId;
    public final String patientID;
    public final String csn;
    public final Date time;
    public final List<Integer> conditions;

    public CascadingUpdateTimeoutIdentifier(String templateIdTypeId, String patientID, String csn, Date time, List<Integer> conditions)
    {
        // The condition list reaches the base as an array, and a null list stays null.
        super(templateIdTypeId, patientID, csn, time, conditions == null ? null : conditions.toArray());
        this.templateIdTypeId = templateIdTypeId;
        this.patientID = patientID;
        this.csn = csn;
        this.time = time;
        this.conditions = conditions;
    }

    @Override
    public String getURI()
    {
        // The time enters through Date.toString and the list through its toString, so conditions 1
        // and 3 in an ArrayList add [1, 3].
        return "flowsheets/cascadingtimeout/update/" + templateIdTypeId + "/" + patientID + "/" + csn + "/" + time + "/" + conditions;
    }

    @Override
    public CascadingUpdateTimeoutIdentifier copy()
    {
        return new CascadingUpdateTimeoutIdentifier(templateIdTypeId, patientID, csn, time == null ? null : new Date(time.getTime()), conditions == null ? null : new ArrayList<>(conditions));
    }
}
