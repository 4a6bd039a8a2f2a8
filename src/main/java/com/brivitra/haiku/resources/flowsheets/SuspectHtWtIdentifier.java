/*
 * Names the suspect-value check of a height or weight value of a patient's contact.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

public final class SuspectHtWtIdentifier extends Identifier
{
    public final ValueType type;
    public final String dat;
    public final String patientID;
    public final String eventID;
    public final String value;
    public final String date;

    public SuspectHtWtIdentifier(ValueType type, String dat, String patientID, String eventID, String value, String date)
    {
        // The six values go to the base class in the same order that getURI writes them.
        super(type, dat, patientID, eventID, value, date);
        this.type = type;
        this.dat = dat;
        this.patientID = patientID;
        this.eventID = eventID;
        this.value = value;
        this.date = date;
    }

    @Override
    public String getURI()
    {
        // The type is written by its enum constant name, and null parts appear as "null". For
        // example, Weight, "5", "P", "E", "70", "d" give
        // "flowsheets/suspecthtwt/Weight/5/P/E/70/d".
        return "flowsheets/suspecthtwt/" + type + "/" + dat + "/" + patientID + "/" + eventID + "/" + value + "/" + date;
    }

    @Override
    public SuspectHtWtIdentifier copy()
    {
        // Every field is a final, immutable reference, so the copy shares them unchanged.
        return new SuspectHtWtIdentifier(type, dat, patientID, eventID, value, date);
    }
}
