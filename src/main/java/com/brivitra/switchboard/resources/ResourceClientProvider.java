/*
 * Makes resource clients: one for an identifier, or one for every identifier of a type.
 */
package com.brivitra.switchboard.resources;

import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;

public interface ResourceClientProvider {
    <E extends Entity> ResourceClient<E> connect(Identifier identifier, ResourceResponderStrategy strategy);

    <E extends Entity> ResourceClient<E> create(Class<? extends Identifier> identifierType, ResourceResponderStrategy strategy);
}
