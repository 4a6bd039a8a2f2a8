/*
 * Base of the facades whose resource belongs to one patient contact: a save goes to the encounter
 * the identifier names.
 */
package com.brivitra.haiku.resources.infrastructure.facade;

import app.client.service.core.facade.BaseFacade;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;

/**
 * Base for facades whose saves go to one encounter. A subclass says which encounter an identifier
 * belongs to, and the inherited two-argument save looks that encounter up and passes it to the
 * subclass's three-argument save.
 */
public abstract class ProcedureSearchAdapter<I extends Identifier, E extends Entity> extends BaseFacade<I, E> {

    public abstract EncounterIdentifier getEncounterIdentifier(I identifier);

    public abstract Task<MultiResponseMessage> save(I identifier, EncounterIdentifier encounterIdentifier, ResourceContent<E> content);

    @Override
    public Task<MultiResponseMessage> save(I identifier, ResourceContent<E> content) {
        return save(identifier, getEncounterIdentifier(identifier), content);
    }
}
