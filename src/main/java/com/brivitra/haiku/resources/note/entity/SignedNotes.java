/*
 * One page of a patient's signed notes; IsComplete is false while the server holds more of them.
 */
package com.brivitra.haiku.resources.note.entity;

import com.brivitra.switchboard.Entity;

public class SignedNotes extends Entity {
    public NoteSummary[] Summaries = new NoteSummary[0];
    public boolean IsComplete;
}
