/*
 * Names the in-basket message about a suspect height or weight of a patient.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

/**
 * Names one in-basket message about a suspect height or weight. The flag, patient, weight and
 * height all go to the Identifier constructor and all appear in the URI, so changing any one of
 * them gives a different name.
 */
public final class SendHtWtIBMessageIdentifier extends Identifier
{
    public final boolean isHeight;
    public final String patientId;
    public final String weight;
    public final String height;

    public SendHtWtIBMessageIdentifier(boolean isHeight, String patientId, String weight, String height)
    {
        super(isHeight, patientId, weight, height);
        this.isHeight = isHeight;
        this.patientId = patientId;
        this.weight = weight;
        this.height = height;
    }

    @Override
    public String getURI()
    {
        // The values are concatenated as they are, so a null weight or height shows as "null",
        // e.g. flowsheets/htwtmessage/true/P1/null/170.
        return "flowsheets/htwtmessage/" + isHeight + "/" + patientId + "/" + weight + "/" + height;
    }

    @Override
    public SendHtWtIBMessageIdentifier copy()
    {
        return new SendHtWtIBMessageIdentifier(isHeight, patientId, weight, height);
    }
}
