/*
 * Stand-in for the speech recognition vendor SDK (see session.SpeechHelper): the screen that hosts
 * speech entry, asked to switch speech on for the views of a page.
 */
package lib.common.speech;

import dictation.speech.service.SpeechToTextService;

public interface SpeechToTextHost extends SpeechToTextService {
}
