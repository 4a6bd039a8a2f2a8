/*
 * The outcome of the checks on a patient encounter (GetPatientChecksIdentifier): the
 * break-the-glass data, and whether its settings are to come from the session's cache.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.command;

import com.brivitra.haiku.resources.infrastructure.patientcontext.btg.BTGDataEntity;
import com.brivitra.switchboard.Entity;

public final class GetPatientChecksEntity extends Entity {
    public boolean NeedsCachedBTGSettings;
    public BTGDataEntity BTGData;
}
