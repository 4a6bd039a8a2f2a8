/*
 * A chat participant's profile, opened from the conversation's participants: the user or group
 * the key names (its type and ID).
 */
package com.brivitra.haiku.android.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.HaikuActivity;

/**
 * Shows the profile as one line of text, the type then the ID from the intent's extras, added to
 * the activity's content frame.
 */
public class UserProfileActivity extends HaikuActivity {
    private static final String EXTRA_ID = "UserID";
    private static final String EXTRA_TYPE = "KeyType";

    /**
     * The ID and type go into the extras under the keys that onContentReady reads back.
     */
    public static Intent createProfileIntent(Context context, String id, String type, boolean fromChat,
                                             EpicSettings settings) {
        return new Intent(context, UserProfileActivity.class).putExtra(EXTRA_ID, id).putExtra(EXTRA_TYPE, type);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        TextView view = new TextView(this);
        // A missing extra turns into the text "null" through string concatenation, so type "User"
        // with no ID shows "User null".
        view.setText(getIntent().getStringExtra(EXTRA_TYPE) + " " + getIntent().getStringExtra(EXTRA_ID));
        ((ViewGroup) findViewById(getContentFrameId())).addView(view);
    }
}
