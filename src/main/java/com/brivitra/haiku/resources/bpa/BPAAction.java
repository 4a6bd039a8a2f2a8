/*
 * The workflow step whose advisories are asked for: filing flowsheet documentation, a travel
 * update, and administering or accepting a medication administration on the MAR.
 */
package com.brivitra.haiku.resources.bpa;

public enum BPAAction
{
    FileDocFlowsheets,
    TravelUpdate,
    MedicationAdministration,
    AcceptMARAdministration
}
