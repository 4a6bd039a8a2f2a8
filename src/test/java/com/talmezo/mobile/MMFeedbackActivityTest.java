/*
 * A Robolectric test of the send path: it sets up the feedback activity, fills its text box and
 * clicks send, then reads what the MMInteractive singleton recorded.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The feedback screen sends the typed feedback to the dictation SDK and closes; cancel only closes. */
@RunWith(RobolectricTestRunner.class)
public class MMFeedbackActivityTest {
    @Test
    public void sendingFeedbackHandsItToTheSdkAndCloses() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the text is set.
        MMFeedbackActivity activity = Robolectric.buildActivity(MMFeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feeback_textbox)).setText("Dictation missed a word");
        activity.findViewById(R.id.mmfeedback_send_button).performClick();

        // The singleton keeps its list across tests in the same run, so only the last entry
        // belongs to this send.
        List<String> sent = MMInteractive.getInstance().getSentFeedback();
        assertEquals("Dictation missed a word", sent.get(sent.size() - 1));
        // isFinishing is true once finish() has been called, which is how closing shows here.
        assertTrue(activity.isFinishing());
    }
}
