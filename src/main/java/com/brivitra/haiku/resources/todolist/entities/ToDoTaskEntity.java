/*
 * One to-do task of a care plan: what it is (name, descriptions, problem, goal, intervention,
 * discipline, frequency), when it is due and was completed (epoch seconds as text), its priority,
 * outcome and comments, and its instant (taskInstant, with the instant it replaced in
 * previousInstant for a PRN task). dirty marks a task the user changed.
 */
package com.brivitra.haiku.resources.todolist.entities;

import com.brivitra.switchboard.Entity;

import java.util.List;

public class ToDoTaskEntity extends Entity
{
    public String taskId;
    public String taskInstant;
    public String previousInstant;
    public String displayName;
    public List<String> description;
    public String problem;
    public String goal;
    public String intervention;
    public String discipline;
    public boolean userHasProperDiscipline;
    public String frequency;
    public String toolTipDetails;
    public boolean PRN;
    public boolean thisVisit;
    public boolean thisVisitCompleted;
    public String dueDate = "";
    public String completedDate = "";
    public String priority;
    public String outcome;
    public List<String> comment;
    public boolean dirty;
}
