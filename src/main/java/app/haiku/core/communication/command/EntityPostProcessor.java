/*
 * Changes the entities loaded for the identifier types it names (@IdentifierType, @PostProcessor)
 * before the resource server caches and delivers them. It loads and saves nothing itself.
 */
package app.haiku.core.communication.command;

import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.messaging.ResourceController;

public abstract class EntityPostProcessor extends ResourceController<Identifier, Entity> {
    public final Entity process(Entity entity, Identifier from) {
        return postProcess(entity, from);
    }

    protected abstract Entity postProcess(Entity entity, Identifier from);
}
