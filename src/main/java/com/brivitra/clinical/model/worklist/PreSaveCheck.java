/*
 * The server-side check a specimen collection save is at; None before the first check runs.
 */
package com.brivitra.clinical.model.worklist;

public enum PreSaveCheck {
    None
}
