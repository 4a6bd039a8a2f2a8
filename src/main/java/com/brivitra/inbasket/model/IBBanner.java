/*
 * The warning banner a message list reply carries, shown above the list until dismissed.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class IBBanner implements Serializable {

    private String _message;

    public String getMessage() {
        return _message;
    }
}
