/*
 * A day of the week as the server names it (its week starts on Sunday).
 */
package com.brivitra.model;

public enum DayOfWeek {
    Sunday,
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday,
    Saturday
}
