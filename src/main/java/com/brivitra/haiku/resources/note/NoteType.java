/*
 * A type of note the user may write: its category (Type: value and title, shown in the type
 * choice), its sensitivity rules, its default date of service, and the save actions it offers
 * (Actions, the primary one, the one an autosave uses and the one a timeout uses). Two note types
 * are the same type when their categories are (a copied note keeps its type).
 */
package com.brivitra.haiku.resources.note;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Entity;

import java.util.Date;
import java.util.Objects;

public final class NoteType extends Entity {
    public GenericCategoryEntity Type;
    public boolean SensitiveByDefault;
    public boolean SensitivityEnabled;
    public boolean SensitivityLocked;
    public Date DefaultDateOfService;
    public NoteAction[] Actions;
    public NoteAction PrimaryAction;
    public NoteAction AutosaveAction;
    public NoteAction TimeoutAction;

    @Override
    public boolean equals(Object other) {
        return other instanceof NoteType && Objects.equals(Type, ((NoteType) other).Type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(Type);
    }

    @Override
    public String toString() {
        return Type != null ? Type.Title : "";
    }
}
