/*
 * The address of an environment's auth service: the environment's own address (its server
 * setting) with an endpoint path (AuthEndpoints) appended.
 */
package com.brivitra.login.subsequentauth;

import android.content.Context;

import app.config.Environment;

public final class AuthServiceUrl {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public AuthServiceUrl from(Context context, Environment environment) {
            return new AuthServiceUrl(environment.getUrl().toString());
        }
    }

    private final String base;
    private String endpoint = "";

    private AuthServiceUrl(String base) {
        this.base = base;
    }

    public AuthServiceUrl withEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public String build() {
        return base.replaceAll("/+$", "") + "/" + endpoint.replaceAll("^/+", "");
    }
}
