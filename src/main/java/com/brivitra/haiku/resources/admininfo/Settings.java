/*
 * Holds five boolean encounter settings that arrive with the visit admin load response. As
 * primitives, each reads false when not set.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Clinical.HomeHealth.AdminInfo.Settings")
@ContractVersion(1)
final class Settings
{
    public boolean EncounterDrivingTimesRequired;
    public boolean EncounterMileageRequired;
    public boolean EncounterStartBeforeEnd;
    public boolean EncounterTimesRequired;
    public boolean EncounterTypeOfServiceRequired;
}
