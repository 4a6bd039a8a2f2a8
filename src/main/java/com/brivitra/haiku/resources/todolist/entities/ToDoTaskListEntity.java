/*
 * The care plan tasks of a patient encounter's to-do list, grouped by episode, with the filters
 * they are shown under and the server's error message (if any). After a save, updatedTasks lists
 * the PRN tasks the server moved to a new instant.
 */
package com.brivitra.haiku.resources.todolist.entities;

import com.brivitra.switchboard.Entity;

import java.util.ArrayList;

public class ToDoTaskListEntity extends Entity
{
    public FiltersEntity filters = new FiltersEntity();
    public ArrayList<EpisodeTasksEntity> episodeTasks = new ArrayList<>();
    public String errorMessage;
    public ArrayList<ToDoTaskEntity> updatedTasks;
}
