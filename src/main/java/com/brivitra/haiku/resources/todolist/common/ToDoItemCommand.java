/*
 * Loads and saves the care plan tasks of a patient encounter's to-do list
 * (CarePlanTaskListIdentifier). A save sends the whole task list with the user's changes and puts
 * the list the server returns (with the PRN tasks it moved to a new instant) in the cache.
 */
package com.brivitra.haiku.resources.todolist.common;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.todolist.entities.ToDoTaskListEntity;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.support.Function;

@IdentifierType({CarePlanTaskListIdentifier.class})
public class ToDoItemCommand extends HaikuCommand<CarePlanTaskListIdentifier, ToDoTaskListEntity>
{
    public static final String LOAD_COMMAND_NAME = "Epic.Mobile.ToDoList.LoadToDoItems";
    public static final String SAVE_COMMAND_NAME = "Epic.Mobile.ToDoList.SaveToDoItems";

    @Override
    public Task<ToDoTaskListEntity> get(CarePlanTaskListIdentifier id)
    {
        return getClient().callWebApi(LOAD_COMMAND_NAME, new Request(id, null), ToDoTaskListEntity.class);
    }

    @Override
    public Task<MultiResponseMessage> save(final CarePlanTaskListIdentifier id, ResourceContent<ToDoTaskListEntity> content)
    {
        return getClient().callWebApi(SAVE_COMMAND_NAME, new Request(id, content.getEntity()), ToDoTaskListEntity.class)
                .continueWith(new Function<ToDoTaskListEntity, MultiResponseMessage>()
                {
                    @Override
                    public MultiResponseMessage apply(ToDoTaskListEntity saved)
                    {
                        return new MultiResponseMessage(id, CacheMessages.update(id, makeContent(saved)));
                    }
                });
    }

    public static final class Request
    {
        public String PatientID;
        public String EncounterDAT;
        public ToDoTaskListEntity TaskList;

        Request(CarePlanTaskListIdentifier id, ToDoTaskListEntity taskList)
        {
            PatientID = id.Encounter.PatientIdentifier.PatientID;
            EncounterDAT = id.Encounter.EncounterDAT;
            TaskList = taskList;
        }
    }
}
