/*
 * One row of a patient's note list: the note's ID and DAT, its type, service, status, date of
 * service and author as display text, and, for a note kept offline, the local identifier it is stored under.
 */
package com.brivitra.haiku.resources.note.entity;

import com.brivitra.switchboard.Identifier;

import java.io.Serializable;

public class NoteSummary implements Serializable {
    public String HnoID;
    public String HnoDAT;
    public String NoteTypeTitle;
    public String Service;
    public String Status;
    public String DateOfService;
    public String AuthorName;
    public String AuthorType;
    public String EncounterType;
    public String PatientDAT;
    public int CurrentStatus;
    public boolean ReadOnly;
    public transient Identifier identifier;
}
