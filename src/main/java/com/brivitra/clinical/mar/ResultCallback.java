/*
 * Reports an operation's success flag with title, message and warnings.
 */
package com.brivitra.clinical.mar;

import java.util.List;

public interface ResultCallback {
    void onResult(boolean success, String title, String message, List<String> warnings);
}
