/*
 * Names the care plan tasks of a patient encounter's to-do list (ToDoTaskListEntity): the
 * patient and the encounter's DAT.
 */
package com.brivitra.haiku.resources.todolist.common;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class CarePlanTaskListIdentifier extends Identifier
{
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;

    /**
     * The public constructor builds the EncounterIdentifier from the patient ID and the encounter
     * DAT; copy uses the private constructor to pass an encounter it has already copied.
     */
    public CarePlanTaskListIdentifier(String patientId, String encounterDat)
    {
        this(new EncounterIdentifier(patientId, encounterDat));
    }

    private CarePlanTaskListIdentifier(EncounterIdentifier encounter)
    {
        super(encounter);
        Encounter = encounter;
    }

    @Override
    public String getURI()
    {
        return Encounter.getURI() + "/activity/todolist/tasks";
    }

    @Override
    public CarePlanTaskListIdentifier copy()
    {
        return new CarePlanTaskListIdentifier(Encounter.copy());
    }
}
