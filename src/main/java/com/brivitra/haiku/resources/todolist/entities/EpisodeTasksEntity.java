/*
 * One episode of care and its to-do tasks.
 */
package com.brivitra.haiku.resources.todolist.entities;

import com.brivitra.switchboard.Entity;

import java.util.ArrayList;

public class EpisodeTasksEntity extends Entity
{
    public String episodeID;
    public String episodeName;
    public ArrayList<ToDoTaskEntity> tasks = new ArrayList<>();
}
