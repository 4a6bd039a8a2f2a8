/*
 * Narrows an entity loaded for an identifier before it is handed on (its subclass says how). Nothing in
 * the code says when an entity is to be restricted, so the resource server applies no restrictor.
 */
package framework.resources.common.capabilities.restriction;

import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;

public abstract class EntityRestrictor<I extends Identifier, E extends Entity> {
    protected abstract E restrict(E entity, I identifier);
}
