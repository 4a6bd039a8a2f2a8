/*
 * Names a patient encounter's to-do list settings (ToDoListEntity): the patient and the
 * encounter's DAT.
 */
package com.brivitra.haiku.resources.todolist;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.IndexType;
import com.brivitra.switchboard.annotations.Index;

public final class ToDoListIdentifier extends Identifier
{
    @Index(IndexType.Encounter)
    public final EncounterIdentifier Encounter;

    /**
     * The public constructor wraps the two strings in a new EncounterIdentifier; the private
     * constructor lets copy pass in an encounter it already holds.
     */
    public ToDoListIdentifier(String patientId, String encounterDat)
    {
        this(new EncounterIdentifier(patientId, encounterDat));
    }

    private ToDoListIdentifier(EncounterIdentifier encounter)
    {
        super(encounter);
        Encounter = encounter;
    }

    @Override
    public String getURI()
    {
        return Encounter.getURI() + "/activity/todolist";
    }

    @Override
    public ToDoListIdentifier copy()
    {
        // The copy wraps Encounter.copy() rather than the same Encounter field.
        return new ToDoListIdentifier(Encounter.copy());
    }
}
