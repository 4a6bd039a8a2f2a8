/*
 * How the app answers resource errors beyond the client's own delegate (a message to the user,
 * a sign-out on an expired session), in the user's locale.
 */
package com.brivitra.switchboard.resources;

import com.brivitra.switchboard.Identifier;

import java.util.Locale;

public interface ResourceResponderStrategy {
    void respond(Identifier identifier, ResourceError error);

    void updateLocale(Locale locale);
}
