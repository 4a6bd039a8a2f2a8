/*
 * Names the checks run on one patient encounter before it is opened (break-the-glass and the
 * like), for a user in a department.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.btg;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;

public final class GetPatientChecksIdentifier extends Identifier {
    public final EncounterIdentifier Encounter;
    public final String UserID;
    public final String DepartmentID;

    public GetPatientChecksIdentifier(EncounterIdentifier encounter, String userID, String departmentID) {
        super(encounter, userID, departmentID);
        Encounter = encounter;
        UserID = userID;
        DepartmentID = departmentID;
    }

    @Override
    public String getURI() {
        return Encounter.getURI() + "/checks/" + UserID + "/" + DepartmentID;
    }

    @Override
    public GetPatientChecksIdentifier copy() {
        return new GetPatientChecksIdentifier(Encounter.copy(), UserID, DepartmentID);
    }
}
