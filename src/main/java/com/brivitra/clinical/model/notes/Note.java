/*
 * A note as the in-basket's compose page fills it: it holds a haiku.resources Note entity and sets its
 * fields (the service as a category value) so the note goes to the server in the entity's form.
 */
package com.brivitra.clinical.model.notes;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;

public class Note {
    private final com.brivitra.haiku.resources.note.entity.Note entity = new com.brivitra.haiku.resources.note.entity.Note();

    public com.brivitra.haiku.resources.note.entity.Note getEntity() { return entity; }

    public void setBody(String body) { entity.Body = body; }

    public void setInstantOfService(String instant) { entity.InstantOfService = instant; }

    public void setSensitive(boolean sensitive) { entity.Sensitive = sensitive; }

    public void setService(String service) {
        GenericCategoryEntity category = new GenericCategoryEntity();
        category.Value = service;
        entity.Service = category;
    }
}
