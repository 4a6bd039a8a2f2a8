/*
 * The banner above a conversation's messages naming the participants whose availability status is
 * in effect (with its message). While every other participant has one, messaging is blocked, and
 * the signed-in user's screens know the banner shows (isBannerVisible).
 */
package com.brivitra.clinical.securechat.conversation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.ChatUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AvailabilityBanner extends LinearLayout {
    private final TextView statusText;
    private HaikuActivity activity;
    /**
     * Set by updateUsers: true only when the banner shows, every other participant has a badge and
     * there are no groups.
     */
    private boolean blocksMessaging;

    /** Whether the banner shows, kept with the signed-in user's settings. */
    public static final class State {
        /**
         * One instance per settings through sharedObject. updateUsers writes it so that
         * isBannerVisible can read the last result without holding a banner view.
         */
        boolean visible;
    }

    public AvailabilityBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusText = new TextView(context);
        addView(statusText);
        // The banner starts hidden and stays hidden until updateUsers finds at least one status.
        setVisibility(View.GONE);
    }

    /**
     * Returns false without settings, and also before any updateUsers has stored a value.
     */
    public static boolean isBannerVisible(EpicSettings settings) {
        return settings != null && settings.sharedObject(State.class).visible;
    }

    public void setHaikuActivity(HaikuActivity activity) {
        this.activity = activity;
    }

    public boolean getShouldBlockMessaging() {
        return blocksMessaging;
    }

    public void updateUsers(ArrayList<ChatUser> participants, ArrayList<ChatUser> groups) {
        // Without a prior setHaikuActivity, settings is null. Nothing is then counted, the banner
        // hides, messaging is not blocked and the shared state is left untouched.
        EpicSettings settings = activity == null ? null : activity.getEpicSettings();
        List<String> statuses = new ArrayList<>();
        int others = 0;
        if (participants != null && settings != null) {
            Date now = new Date();
            for (ChatUser user : participants) {
                String id = user.getRecordID();
                // A user with no record ID, or the signed-in user, counts neither as an "other"
                // participant nor as a status.
                if (id == null || id.equals(settings.getUserID())) {
                    continue;
                }
                others++;
                AvailabilityInfo info = AvailabilityManager.getAvailabilityInfo(id, settings);
                // A user gets a line only when a badge applies at this moment. The line is the
                // name, with ": " and the status message added when one exists.
                if (AvailabilityManager.getBadge(info, now, getContext()) != null) {
                    statuses.add(TextUtils.isEmpty(info.getStatusMessage()) ? user.getName() : user.getName() + ": " + info.getStatusMessage());
                }
            }
        }
        boolean visible = !statuses.isEmpty();
        // Example: with 3 other participants, all 3 badged and no groups, messaging blocks. With
        // only 2 of 3 badged, the banner shows but messaging does not block. With no other
        // participants nothing shows, so nothing blocks.
        blocksMessaging = visible && statuses.size() == others && (groups == null || groups.isEmpty());
        statusText.setText(TextUtils.join("\n", statuses));
        setVisibility(visible ? View.VISIBLE : View.GONE);
        // The value is stored even when hidden, so a visible flag left by an earlier conversation
        // is cleared.
        if (settings != null) {
            settings.sharedObject(State.class).visible = visible;
        }
    }
}
