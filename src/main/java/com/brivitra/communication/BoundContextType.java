/*
 * The settings level (ContextType of the same name) a SharedObject is bound to: it is kept with
 * the settings of that level, and shared by everything under it.
 */
package com.brivitra.communication;

public enum BoundContextType {
    ROOT,
    DEPARTMENT,
    PATIENT
}
