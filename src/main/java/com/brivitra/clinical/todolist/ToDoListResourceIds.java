/*
 * Groups four fixed int identifiers as compile-time constants in a final class that holds no
 * state.
 */
package com.brivitra.clinical.todolist;

public final class ToDoListResourceIds
{
    public static final int listLayoutId = 2131099739;
    public static final int emptyViewLayoutId = 2131100053;
    public static final int tabsLayoutId = 2131100060;
    public static final int pageLayoutId = 2131100461;

}
