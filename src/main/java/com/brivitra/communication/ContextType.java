/*
 * The level of a session's settings: the login's root, a department under it, a patient under
 * the department.
 */
package com.brivitra.communication;

public enum ContextType {
    ROOT,
    DEPARTMENT,
    PATIENT
}
