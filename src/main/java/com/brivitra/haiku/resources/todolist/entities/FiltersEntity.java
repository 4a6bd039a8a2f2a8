/*
 * Which tasks a to-do list shows: this visit's, the user's discipline's, PRN, completed and
 * overdue ones.
 */
package com.brivitra.haiku.resources.todolist.entities;

import com.brivitra.switchboard.Entity;

public class FiltersEntity extends Entity
{
    public boolean showThisVisit;
    public boolean showMyDiscipline;
    public boolean showPRN;
    public boolean showCompleted;
    public boolean showOverdue;
}
