/*
 * Inflates and fills one list row per participant. Header rows show a group icon, hide
 * availability and may show the draft-select button. Other rows show a photo or initials, an
 * availability badge and status text. Every row gets directory details, an auto-forward icon and
 * an optional member list. Rows that are not headers can also show the last read time. The
 * context, application and photo host given to the constructor supply resources, regional and user
 * settings, and thumbnails.
 */
package com.brivitra.clinical.securechat.conversationdetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.securechat.LayoutIds;
import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.ThemeAttrs;
import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.unifieddirectory.DirectoryInfoBuilder;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.ChatUser;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.view.ListCellInitialsView;
import com.brivitra.haiku.android.profile.autoforwarding.AutoForwardingHelper;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoManager;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds no per-row state, so one instance can build any number of rows.
 */
public class ParticipantCellFactory
{
    private Context context = null;
    private HaikuApplication app = null;
    private ProviderPhotoManager.ManagerHost photoProvider;

    public ParticipantCellFactory(Context context, HaikuApplication app, ProviderPhotoManager.ManagerHost photoProvider)
    {
        this.context = context;
        this.app = app;
        this.photoProvider = photoProvider;
    }

    /**
     * Returns null when either argument is null, and an empty string for an empty list. Otherwise
     * it looks up each key in userList and joins the names in list order with a comma and space,
     * for example keys a and b give "nameA, nameB". Every key is expected to be present in
     * userList.
     */
    public static String joinUserNames(ArrayList<String> users, HashMap<String, ChatUser> userList) {
        StringBuilder sb = new StringBuilder();

        if (users == null || userList == null) {
            return null;
        }

        int participantCount = users.size();
        if (participantCount > 0) {
            sb.append(userList.get(users.get(0)).getName());
        }

        for (int index = 1; index < participantCount; index++) {
            sb.append(", ");
            sb.append(userList.get(users.get(index)).getName());
        }

        return sb.toString();
    }

    /**
     * A null date or one at or before the epoch counts as never read and shows the no-read-time
     * string; any later date is formatted with its time using the regional settings.
     */
    private String formatTime(Date date) {
        String dateString;

        if (date != null && date.getTime() > 0L) {
            dateString = DateFormatter.formatDate(date, context, DateFormatter.Option.AlwaysIncludeTime, app.getDateFormatter());
        } else {
            dateString = context.getString(StringIds.participant_no_read_time);
        }

        return dateString;
    }

    /**
     * Plain participant row: not a header, no member list, and the last read time shown.
     */
    public View createRow(ParticipantInfo participant) {
        return createRowView(participant, false, null, true);
    }

    /**
     * isHeader switches between group styling and person styling. userList turns on the member
     * list, and isUserDetails together with a non-header row turns on the last read time. Returns
     * null only if inflation yields no view.
     */
    public View createRowView(ParticipantInfo participant, boolean isHeader, HashMap<String, ChatUser> userList, boolean isUserDetails)
    {
        String theTitle;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.participant_list_cell, null);
        if(view == null)
            return null;

        TextView nameText = (TextView)view.findViewById(ViewIds.participant_name);
        nameText.setText(participant.getName());

        ListCellInitialsView initialsView = (ListCellInitialsView)view.findViewById(ViewIds.participant_initials);

        TextView availabilityText = (TextView)view.findViewById(ViewIds.participant_availability);
        ImageButton draftSelect = (ImageButton) view.findViewById(ViewIds.participant_draft_select);
        // Hidden by default, so only header rows whose active key is "1" show the draft-select
        // button.
        draftSelect.setVisibility(View.GONE);

        if(isHeader) {
            // Background color comes from the participant key; the icon identifier is empty when
            // there is no chat user.
            initialsView.setGroupIcon(
                    context.getResources().getColor(com.brivitra.haiku.android.profile.UserKeyColors.getUserKeyColor(participant.getKey()).getInitialsBackgroundColor()),
                    participant.getChatUser() != null ? participant.getChatUser().getGroupIconIdentifier() : "");
            initialsView.setLowerLeftBadge(null);
            availabilityText.setVisibility(View.GONE);

            if(participant.getActiveKey() != null && participant.getActiveKey().equals("1")) {
                draftSelect.setVisibility(View.VISIBLE);
            }

        } else {

            // Thumbnail and availability are keyed by the id part of the user key; without a
            // photo, the row falls back to initials colored by the participant key.
            Bitmap photoImage = photoProvider.loadThumbnail(ColorKeys.getId(participant.getUserKey()), participant.getPhotoInfo());
            if(photoImage != null) {
                initialsView.setImage(photoImage);
            } else {
                initialsView.setInitials(participant.getInitials(), participant.getKey());
            }

            AvailabilityInfo availabilityInfo = AvailabilityManager.getAvailabilityInfo(ColorKeys.getId(participant.getUserKey()), app.getEpicSettings());
            initialsView.setLowerLeftBadge(AvailabilityManager.getBadge(availabilityInfo, new Date(), context));

            // Status text is computed for the current time and the row hides when nothing is
            // returned.
            SpannableStringBuilder availText = AvailabilityManager.getStatusText(AvailabilityManager.StatusTextFormat.StatusAndEndTimeAndMessage,
                    availabilityInfo, context, app.getDateFormatter(), new Date());
            
            if (availText != null) {
                availabilityText.setText(availText, TextView.BufferType.SPANNABLE);
                availabilityText.setVisibility(View.VISIBLE);
            } else {
                availabilityText.setVisibility(View.GONE);
            }
        }

        ImageView autoForwarding = (ImageView) view.findViewById(ViewIds.participant_auto_forward_icon);
        TextView directoryInfo = (TextView)view.findViewById(ViewIds.participant_directory_info);

        // Directory text combines relationship, role, specialty, differentiators and the group
        // type title when one is set; an empty result hides the line.
        DirectoryInfoBuilder builder = new DirectoryInfoBuilder(app.getDateFormatter(), app.getEpicSettings());
        builder.setRelationshipToPatient(participant.getRelationshipToPatient());
        builder.setRole(participant.getRole());
        builder.setSpecialty(participant.getSpecialty());
        builder.setDifferentiators(participant.getDifferentiators());

        if (participant.getGroupType() != null) {
            builder.setGroupType(participant.getGroupType().getTitle());
        }

        theTitle = builder.build();

        if (theTitle != null && theTitle.length() > 0) {
            directoryInfo.setText(theTitle);
            directoryInfo.setVisibility(View.VISIBLE);
        } else {
            directoryInfo.setVisibility(View.GONE);
        }

        TextView lastReadTime = (TextView)view.findViewById(ViewIds.participant_last_read_time);
        // Header rows never show a read time, even when isUserDetails is true.
        if(!isHeader && isUserDetails) {
            String timeText = formatTime(participant.getLastReadTime());
            lastReadTime.setText(timeText);
            lastReadTime.setVisibility(View.VISIBLE);
        } else {
            lastReadTime.setVisibility(View.GONE);
        }

        if (AutoForwardingHelper.isActive(participant.getAutoForwardInfo())) {
            autoForwarding.setVisibility(View.VISIBLE);
        } else {
            autoForwarding.setVisibility(View.GONE);
        }

        TextView memberList = (TextView)view.findViewById(ViewIds.participant_member_list);
        // The member list is filled and made visible only when a user map is supplied and the
        // joined names are non-empty; otherwise its visibility is left as inflated.
        if( userList != null) {
            String userNames = joinUserNames(participant.getGroupKeys(), userList);
            if (userNames != null && userNames.length() > 0) {
                memberList.setText(userNames);

                int color = ColorUtils.getThemeColor(context, ThemeAttrs.member_list_text_color);

                memberList.setTextColor(color);

                memberList.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
