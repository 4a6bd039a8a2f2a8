/*
 * The links screens' name for an IntegrationSession launched with the link's title.
 */
package com.brivitra.haiku.android.integrations;

import com.brivitra.communication.Connection;

public class IntegrationLauncher extends IntegrationSession {
    public IntegrationLauncher(Connection connection, String title) {
        super(connection, title);
    }
}
