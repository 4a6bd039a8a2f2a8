/*
 * Gives the server environment the app works with now.
 */
package com.brivitra.haiku.android.infrastructure;

import app.config.Environment;

public interface EnvironmentProvider {
    Environment getEnvironment();
}
