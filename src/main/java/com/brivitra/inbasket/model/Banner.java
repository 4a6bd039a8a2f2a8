/*
 * A banner the message details reply carries (LoadMessageDetails.getBanners): its message, which
 * the report-style message screen shows as its header.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class Banner implements Serializable {
    private String _message;

    public String getMessage() {
        return _message;
    }
}
