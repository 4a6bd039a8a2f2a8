/*
 * Feedback screen fragment with a text box, a cancel button and a send button inside a coordinator
 * layout. Cancel calls onBackPressed() on the Activity returned by getActivity(). Send passes the typed
 * text to MMInteractive as feedback, starts an encrypted log upload that carries the same text,
 * then finishes that Activity. Both buttons need getActivity() to yield an Activity; when it yields none,
 * they only show a Snackbar naming the button.
 */
package com.talmezo.mobile.ui.mmfeedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MMLogUploaderCallback;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.R;

public class MMFeedbackFragment extends Fragment {

    /**
     * Takes no arguments, and the fragment reads nothing from a Bundle.
     */
    public static MMFeedbackFragment newInstance() {
        return new MMFeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mmfeedback_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Anchor for both error Snackbars; it is final so the click listeners can capture it.
        final CoordinatorLayout mainLayout = view.findViewById(R.id.mmfeedback_container_layout);

        Button cancelSubmitButton = view.findViewById(R.id.mmfeedback_cancel_button);
        cancelSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Activity ownerActivity = getActivity();
            if (ownerActivity == null) {
                // The cancel label is formatted into feedback_button_error so the message names
                // the button that failed.
                Snackbar.make(
                        mainLayout, getString(R.string.feedback_button_error,
                                getString(android.R.string.cancel)),
                        Snackbar.LENGTH_LONG).show();
                return;
            }
            ownerActivity.onBackPressed();
            }
        });

        final EditText feedbackText = (EditText) view.findViewById(R.id.feeback_textbox);
        Button btnSend = view.findViewById(R.id.mmfeedback_send_button);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Activity ownerActivity = getActivity();
            if (ownerActivity == null) {
                Snackbar.make(
                        mainLayout,
                        getString(R.string.feedback_button_error, getString(R.string.feedback_send_button_title)),
                        Snackbar.LENGTH_LONG).show();
                return;
            }

            // Empty text is still sent, because nothing here checks for it.
            String feedback = feedbackText.getText().toString();

            MMInteractive.getInstance().sendFeedback(feedback, false);
            // Neither callback touches the UI, so the outcome only reaches the log. The activity
            // is finished as soon as this call returns, without waiting on either callback.
            MMMobile.uploadEncryptedLogFilesToMModalForDebugging(MMInteractive.getInstance().getServerConnection(),
                    MMInteractive.getInstance().getAuthor(), feedback, new MMLogUploaderCallback() {
                        @Override
                        public void failed(String msg) {
                        MMMobile.logMessage(String.format("upload of logs failed in feedback view: %s", msg));
                        }

                        @Override
                        public void success() {
                        MMMobile.logMessage("logs were uploaded through the feedback fragment");
                        }
                    });
            ownerActivity.finish();
            }
        });
    }
}
