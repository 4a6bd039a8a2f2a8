/*
 * The user's chat settings, opened from the conversation list's settings icon: the availability
 * status message. Saving sends the user's availability with the new message through the
 * AvailabilityStatusFragment it hosts (UpdateChatSettings); a saved availability answers RESULT_OK,
 * a refused one stays with a message.
 */
package com.brivitra.haiku.android.profile.settings.chatsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brivitra.communication.Command;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.UpdateChatSettings;
import com.brivitra.haiku.android.availability.status.AvailabilityStatusFragment;
import com.brivitra.haiku.android.availability.status.AvailabilityStatusHost;
import com.brivitra.rover.R;

/**
 * statusFragment is set only through registerFragment, so save needs that call to have happened
 * before the save button is pressed. The fragment's result comes back in onAvailabilityUpdated.
 */
public class ChatSettingsActivity extends HaikuActivity implements AvailabilityStatusHost {
    /**
     * Lets onContentReady find a fragment already added before the activity was recreated, so a
     * second one is not added.
     */
    private static final String STATUS_FRAGMENT_TAG = "AvailabilityStatusFragment";

    private AvailabilityStatusFragment statusFragment;
    private EditText statusMessage;

    public static Intent createIntent(Context context, boolean showAvailability, boolean showAutoForwarding) {
        return new Intent(context, ChatSettingsActivity.class)
                .putExtra("showAvailability", showAvailability)
                .putExtra("showAutoForwarding", showAutoForwarding);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // commitNow adds the fragment right away, so it is in the fragment manager when this
        // method goes on, not after a later pass of the main thread.
        if (getSupportFragmentManager().findFragmentByTag(STATUS_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(new AvailabilityStatusFragment(), STATUS_FRAGMENT_TAG).commitNow();
        }
        // With attachToRoot true, inflate returns the content frame itself, so the lookups below
        // search the whole frame.
        View view = getLayoutInflater().inflate(R.layout.chat_settings, findViewById(getContentFrameId()), true);
        statusMessage = view.findViewById(R.id.chat_status_message);
        // The field starts with the saved status message. With no saved availability it stays
        // empty.
        AvailabilityInfo current = AvailabilityManager.loadAvailability(getEpicSettings());
        if (current != null) {
            statusMessage.setText(current.getStatusMessage());
        }
        view.findViewById(R.id.chat_settings_save).setOnClickListener(v -> save());
    }

    /**
     * Builds a new AvailabilityInfo instead of editing the saved one. Status, start and end time
     * are copied from the saved availability and only the message comes from the text field. With
     * nothing saved, only the message is set.
     */
    private void save() {
        AvailabilityInfo current = AvailabilityManager.loadAvailability(getEpicSettings());
        AvailabilityInfo info = new AvailabilityInfo();
        if (current != null) {
            info.setAvailabilityStatus(current.getAvailabilityStatus());
            info.setStartTime(current.getStartTime());
            info.setEndTime(current.getEndTime());
        }
        info.setStatusMessage(statusMessage.getText().toString());
        // The reply arrives later through onAvailabilityUpdated, not as a return value here.
        statusFragment.sendAvailabilityUpdate(info, null);
    }

    @Override
    public void registerFragment(AvailabilityStatusFragment fragment) {
        statusFragment = fragment;
    }

    @Override
    public void onAvailabilityUpdated(AvailabilityStatusFragment fragment, boolean isSuccess,
                                      Command<UpdateChatSettings.Request, UpdateChatSettings.Response> command) {
        // On success the activity answers RESULT_OK and closes. On failure it shows a toast and
        // stays open with the typed message kept, so the user can press save again.
        if (isSuccess) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.chat_settings_not_saved, Toast.LENGTH_LONG).show();
        }
    }
}
