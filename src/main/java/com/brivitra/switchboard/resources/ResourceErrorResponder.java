/*
 * A delegate that also wants the errors of its resource client.
 */
package com.brivitra.switchboard.resources;

import com.brivitra.switchboard.Identifier;

public interface ResourceErrorResponder {
    void resourceErrorUpdate(Identifier identifier, ResourceError error);
}
