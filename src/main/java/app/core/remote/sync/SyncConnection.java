/*
 * The session's connection to the sync service.
 */
package app.core.remote.sync;

import android.app.Activity;

import java.util.Set;

import lib.common.speech.SpeechVendor;
import lib.common.speech.session.SpeechHelper;

public interface SyncConnection {
    void disconnect();

    /** A speech session for a screen, with the engines it supports. */
    default SpeechHelper createSpeechHelper(Activity activity, Set<SpeechVendor> supported) {
        return new SpeechHelper(supported);
    }
}
