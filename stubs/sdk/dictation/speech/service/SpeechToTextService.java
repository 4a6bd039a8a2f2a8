/*
 * Stand-in for the dictation service of the speech recognition vendor SDK (see
 * lib.common.speech.session.SpeechHelper): what a page asks of its screen to have its views take
 * spoken text.
 */
package dictation.speech.service;

import android.view.View;

public interface SpeechToTextService {
    void enableSpeechToTextForViews(View view);
}
