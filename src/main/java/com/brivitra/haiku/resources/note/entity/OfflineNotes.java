/*
 * The notes of a patient encounter kept on the device; ShouldDisplayWarning asks the list to warn
 * that they are not yet on the server.
 */
package com.brivitra.haiku.resources.note.entity;

import com.brivitra.switchboard.Entity;

public class OfflineNotes extends Entity {
    public OfflineNote[] Notes = new OfflineNote[0];
    public boolean ShouldDisplayWarning;
}
