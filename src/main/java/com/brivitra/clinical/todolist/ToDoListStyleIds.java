package com.brivitra.clinical.todolist;

public final class ToDoListStyleIds
{
    public static final int toDoListThemeId = 2131623943;

}
