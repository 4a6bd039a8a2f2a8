/*
 * Holds one note as public mutable fields: identifiers, service date and time, type, service, body
 * and status. Equality compares content. Body, NoteType, DateOfServiceUTCInstant, Sensitive and
 * Service must match exactly, while the identifier fields only conflict when both sides are set.
 * hashCode uses only fields that equals compares strictly, so equal notes always hash alike.
 */
package com.brivitra.haiku.resources.note.entity;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.note.NoteType;
import com.brivitra.switchboard.Entity;

import java.util.Date;

public final class Note extends Entity
{
    /**
     * "HNO:DAT" of Hnv
     */
    public String HnoDAT;

    /**
     * "HNO:"+HNO_INFO_ID
     */
    public String HnoID;

    /**
     * HNV_DATE_REAL
     */
    public String DateOfService;

    /**
     * From Hnv: UTC time
     */
    public Date DateOfServiceUTCInstant;

    /**
     * Hnv Time value "20:22"
     */
    public String TimeOfService;

    /**
     * HNV_INSTANT
     */
    public String InstantOfService;

    public boolean Sensitive;

    /**
     * LDT_ID
     */
    public String LogID;

    /**
     * CSN of the open visit (can be null)
     */
    public String CaseID;

    /**
     * HNO_NOTE_TYPE_C for Hnv
     */
    public NoteType NoteType;

    /**
     * Hsp or Dep
     */
    public GenericCategoryEntity Service;

    /**
     * Body of the Note
     */
    public String Body;

    /**
     * 0-default unknown; 1- doc; 2-nurse etc
     */
    public int SaveAction;

    /**
     * Current status of Hnv
     */
    public int CurrentStatus;

    /**
     * Compares the note type's code with the literal "41". note, its NoteType, that type's Type
     * and its Value must be non-null, or this throws NullPointerException.
     */
    public static boolean isLetter(final Note note)
    {
        return note.NoteType.Type.Value.equals("41");
    }

    /**
     * A null field matches only null in the strict checks. DateOfService, TimeOfService,
     * InstantOfService, SaveAction and CurrentStatus are never compared.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final Note note = (Note) obj;
        if (Body != null ? !Body.equals(note.Body) : note.Body != null) return false;
        if (NoteType != null ? !NoteType.equals(note.NoteType) : note.NoteType != null) return false;
        if (DateOfServiceUTCInstant != null ? !DateOfServiceUTCInstant.equals(note.DateOfServiceUTCInstant) : note.DateOfServiceUTCInstant != null) return false;
        if (Sensitive != note.Sensitive) return false;
        // Lenient check: if either HnoID is null the check passes, so a note without HnoID can
        // equal one that has it. The three checks below work the same way.
        if (HnoID != null && note.HnoID != null && !HnoID.equals(note.HnoID)) return false;
        if (HnoDAT != null && note.HnoDAT != null && !HnoDAT.equals(note.HnoDAT)) return false;
        if (CaseID != null && note.CaseID != null && !CaseID.equals(note.CaseID)) return false;
        if (LogID != null && note.LogID != null && !LogID.equals(note.LogID)) return false;

        if (Service != null ? !Service.equals(note.Service) : note.Service != null) return false;

        return true;
    }

    /**
     * Skips the leniently compared identifiers, which can differ between equal notes. For example,
     * null Body, NoteType and Service give 31*(31*0+0)+0 = 0.
     */
    @Override
    public int hashCode()
    {
        int result = Body != null ? Body.hashCode() : 0;
        result = 31 * result + (NoteType != null ? NoteType.hashCode() : 0);
        result = 31 * result + (Service != null ? Service.hashCode() : 0);
        return result;
    }


}
