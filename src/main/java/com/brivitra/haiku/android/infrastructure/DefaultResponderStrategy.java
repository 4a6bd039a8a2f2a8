/*
 * The responder strategy of a screen that answers its resource errors itself: the errors reach the
 * client's delegate only, and nothing more is done.
 */
package com.brivitra.haiku.android.infrastructure;

import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceResponderStrategy;

import java.util.Locale;

public class DefaultResponderStrategy implements ResourceResponderStrategy {
    @Override
    public void respond(Identifier identifier, ResourceError error) {
        // Left to the client's delegate.
    }

    @Override
    public void updateLocale(Locale locale) {
        // Shows no text of its own.
    }
}
