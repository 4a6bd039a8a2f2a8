/*
 * A note kept on the device while offline, with the local identifier it is stored under.
 */
package com.brivitra.haiku.resources.note.entity;

import com.brivitra.switchboard.Identifier;

import java.io.Serializable;

public class OfflineNote implements Serializable {
    public NoteEntity note;
    public Identifier identifier;
}
