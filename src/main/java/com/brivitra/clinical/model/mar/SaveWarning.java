/*
 * A warning the server returns with a saved cart; the MAR shows them one at a time.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class SaveWarning implements Serializable {
    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
