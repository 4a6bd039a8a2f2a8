/*
 * Names one to-do task: the task and its instant. A PRN task gets a new instant each time it is
 * done, so the same task at another instant is another identifier.
 */
package com.brivitra.haiku.resources.todolist.common;

import com.brivitra.switchboard.Identifier;

public final class TaskIdentifier extends Identifier
{
    public final String TaskID;
    public final String TaskInstant;

    public TaskIdentifier(String taskId, String taskInstant)
    {
        super(taskId, taskInstant);
        TaskID = taskId;
        TaskInstant = taskInstant;
    }

    @Override
    public String getURI()
    {
        return "todolist/task/" + TaskID + "/" + TaskInstant;
    }

    @Override
    public TaskIdentifier copy()
    {
        return new TaskIdentifier(TaskID, TaskInstant);
    }
}
