/*
 * Why a scan was not accepted where it was made: the message, and the title of the alert that
 * shows it.
 */
package com.brivitra.haiku.android.infrastructure;

public class ScanValidationResult {
    private final String message;
    private final String title;

    public ScanValidationResult(String message, String title) {
        this.message = message;
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
