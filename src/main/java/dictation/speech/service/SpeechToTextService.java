/*
 * Speech-to-text that a screen's host offers its fields: enableSpeechToTextForViews turns dictation
 * on for the text fields under a view.
 */
package dictation.speech.service;

import android.view.View;

public interface SpeechToTextService {
    void enableSpeechToTextForViews(View view);
}
