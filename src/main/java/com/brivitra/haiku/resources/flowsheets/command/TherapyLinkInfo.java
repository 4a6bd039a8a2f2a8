/*
 * A serialized contract for one therapy application. The LdaID ties it to an LDA, and a start and
 * end Date give its time span.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.Date;

/**
 * For a therapy LDA, contains information of a therapy application associated with it.
 */
@SerializableType(name="Epic.Mobile.Flowsheets.TherapyLinkInfo")
@ContractVersion(1)
final class TherapyLinkInfo
{
    //link id for this therapy application
    public String LdaID;
    /**
     * StartInstant and EndInstant are independent Dates, and nothing here checks their order.
     */
    public Date StartInstant;
    public Date EndInstant;
}
