/*
 * The to-do list settings of a patient encounter: the category lists a task's priority and
 * outcome are chosen from.
 */
package com.brivitra.haiku.resources.todolist.entities;

import com.brivitra.haiku.resources.common.entity.GenericCategoryListEntity;
import com.brivitra.switchboard.Entity;

public class ToDoListEntity extends Entity
{
    public GenericCategoryListEntity taskPriorities;
    public GenericCategoryListEntity taskOutcomes;
}
