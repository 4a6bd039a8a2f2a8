/*
 * One security question the user answers to authenticate: its text. Kept in the question
 * screen's saved state.
 */
package com.brivitra.authentication.model;

import java.io.Serializable;

public class AuthenticationQuestion implements Serializable {
    private String text;

    public String getText() {
        return text;
    }
}
