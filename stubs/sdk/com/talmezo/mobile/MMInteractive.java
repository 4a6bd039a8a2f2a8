/*
 * Stand-in for the dictation feedback SDK's interactive session (the SDK is served by no
 * registry). The real session talks to the vendor's speech server; here there is no server: the
 * session has no server connection or author, and the feedback sent through it is kept, in order,
 * for the app's log upload to carry.
 */
package com.talmezo.mobile;

import java.util.ArrayList;
import java.util.List;

public final class MMInteractive {
    private static final MMInteractive instance = new MMInteractive();

    private final List<String> sentFeedback = new ArrayList<>();

    private MMInteractive() {
    }

    public static MMInteractive getInstance() {
        return instance;
    }

    /** Keeps the user's feedback; urgent feedback is kept the same way. */
    public synchronized void sendFeedback(String feedback, boolean urgent) {
        sentFeedback.add(feedback);
        MMMobile.logMessage("feedback sent" + (urgent ? " (urgent)" : ""));
    }

    public synchronized List<String> getSentFeedback() {
        return new ArrayList<>(sentFeedback);
    }

    /** The vendor server connection; there is none here. */
    public Object getServerConnection() {
        return null;
    }

    /** The dictating user as the vendor server knows him; there is none here. */
    public String getAuthor() {
        return null;
    }
}
