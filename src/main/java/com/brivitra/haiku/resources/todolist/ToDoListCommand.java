/*
 * Loads a patient encounter's to-do list settings (ToDoListIdentifier): the priority and outcome
 * category lists.
 */
package com.brivitra.haiku.resources.todolist;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.todolist.entities.ToDoListEntity;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.annotation.IdentifierType;

@IdentifierType({ToDoListIdentifier.class})
public class ToDoListCommand extends HaikuCommand<ToDoListIdentifier, ToDoListEntity>
{
    // The web API name that get passes to callWebApi; it is public and static, so it can be read
    // without an instance.
    public static final String COMMAND_NAME = "Epic.Mobile.ToDoList.LoadToDoList";

    @Override
    public Task<ToDoListEntity> get(ToDoListIdentifier id)
    {
        // The request holds only the encounter's patient ID and DAT, both read from the
        // identifier.
        Request request = new Request();
        request.PatientID = id.Encounter.PatientIdentifier.PatientID;
        request.EncounterDAT = id.Encounter.EncounterDAT;
        return getClient().callWebApi(COMMAND_NAME, request, ToDoListEntity.class);
    }

    // The request has public fields and no constructor, and get fills them one by one.
    public static final class Request
    {
        public String PatientID;
        public String EncounterDAT;
    }
}
