/*
 * A task of a care plan goal: its status, priority, due and completed dates, outcome and notes.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.switchboard.Entity;

import java.util.List;

public class TaskEntity extends Entity
{
    public String id;
    public String displayName;
    public String status;
    public String priority;
    public String dueDate;
    public String completedDate;
    public String outcome;
    public List<String> descriptionNote;
    public List<String> formattedDescription;
    public boolean dirty;
    public boolean noteEdited;
    public boolean lastEditedByCurrentUser;
    public String previousState;
}
