/*
 * An error or notice the server returns with an in-basket reply: a title and a message the app
 * shows, and the buttons its alert offers.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class Alertable implements Serializable {

    public enum AlertButtons {
        OKOnly
    }

    private String _title;
    private String _message;

    public String getTitle() {
        return _title;
    }

    public String getMessage() {
        return _message;
    }
}
