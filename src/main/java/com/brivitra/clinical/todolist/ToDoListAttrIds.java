/*
 * Holds fixed int identifiers. tabLayoutStyleAttr is passed with the context to pick the tab strip
 * background colour.
 */
package com.brivitra.clinical.todolist;

public final class ToDoListAttrIds
{
    public static final int tabBackgroundAttr = 2130968927;
    public static final int tabIndicatorAttr = 2130968931;
    public static final int tabLayoutStyleAttr = 2130968932;

}
