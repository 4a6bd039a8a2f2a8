/*
 * Snapshot of one chat user for the details screen. The constructor copies the fields from
 * ChatUser, takes the last read time from the read history, and looks up availability for employee
 * keys. It is Serializable so the activity can keep a pending removal in saved state. Its natural
 * order puts participants with availability first. Among those, a higher status value comes first,
 * and ties and the rest are ordered by most recent read, with never-read participants last.
 */
package com.brivitra.clinical.securechat.conversationdetails;

import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.services.LoadReadInformation.MessageReadHistory;
import com.brivitra.communication.EpicSettings;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.AvailabilityStatus;
import com.brivitra.haiku.android.availability.command.ChatUser;
import com.brivitra.haiku.android.profile.command.LoadUserProfile.AutoForwardInfo;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ParticipantInfo implements Serializable, Comparable<ParticipantInfo>
{
    private String name;
    private String userKey;
    private String initials;
    private String relationshipToPatient;
    private String specialty;
    private String differentiators;
    private String role;
    private String key;
    private String activeFlag;
    private AutoForwardInfo autoForwardInfo;

    private Date lastReadTime;

    private ArrayList<String> groupKeys;

    private String description;

    private GenericCategory groupType;

    private ProviderPhotoInfo photoInfo;


    private AvailabilityInfo availability;
    /**
     * Public, unlike the other fields; getChatUser returns the same object.
     */
    public ChatUser chatUser;

    /**
     * chatUser must not be null. userKey and key hold the same value.
     */
    public ParticipantInfo(ChatUser chatUser, MessageReadHistory messageReadHistory, EpicSettings mySettings){
        this.chatUser = chatUser;
        name = chatUser.getName();
        userKey = chatUser.getKey();
        initials = chatUser.getInitials();
        relationshipToPatient = chatUser.getRelationshipToPatient();
        specialty = chatUser.getSpecialty();
        differentiators = chatUser.getDifferentiators();
        role = chatUser.getRole();
        key = chatUser.getKey();
        activeFlag = chatUser.getIsActive();
        autoForwardInfo = chatUser.getAutoForwardInfo();
        groupKeys = chatUser.getGroupKeys();
        description = chatUser.getDescription();
        photoInfo = chatUser.getProviderPhotoInfo();
        groupType = chatUser.getGroupType();

        boolean messageRead = true;
        if(ColorKeys.isValid(userKey)) {
            String realId = ColorKeys.getId(userKey);
            messageRead = realId.equals(mySettings.getUserID());
        }

        // Without read history lastReadTime stays null, which places the participant after readers
        // when sorting.
        if(messageReadHistory != null) {
            messageRead = messageReadHistory.getMessageRead();
            lastReadTime = messageReadHistory.getTimeStamp();
        }

        // Availability is only looked up for employee keys
        if ("EMP".equals(ColorKeys.getType(chatUser.getKey()))) {
            availability = AvailabilityManager.getAvailabilityInfo(ColorKeys.getId(chatUser.getKey()), mySettings);
        }
    }

    /**
     * Called from compareTo only when both sides have availability info. A null status sorts after
     * any set status, and two null statuses fall back to read time.
     */
    private int compareAvailability(ParticipantInfo otherUser) {
        AvailabilityStatus myStatus = this.getAvailability().getAvailabilityStatus();
        AvailabilityStatus theirStatus = otherUser.getAvailability().getAvailabilityStatus();

        if (myStatus == null && theirStatus != null) {

            return 1;
        } else if (myStatus != null && theirStatus == null) {
            return -1;
        } else if (myStatus == null && theirStatus == null) {
            return this.compareByLastRead(otherUser);
        }

        // Equal statuses fall back to read time. Otherwise the compare is negated: values 3 and 1
        // compare as positive, and negation makes the value 3 sort first.
        if (myStatus == theirStatus) {
            return this.compareByLastRead(otherUser);
        } else {
            // Descending order of the status values
            return myStatus.getValue().compareTo(theirStatus.getValue()) * -1;
        }
    }

    /**
     * Missing read times sort last, and two missing times are equal.
     */
    private int compareByLastRead(ParticipantInfo otherUser) {
        if (this.lastReadTime == null)
        {
            if (otherUser.getLastReadTime() == null)
            {
                return 0;
            }

            return 1;
        }

        if (otherUser.getLastReadTime() == null)
        {
            return -1;
        }

        // Negated so newer reads come first: 10:05 against 10:00 compares positive and becomes
        // negative, so the 10:05 reader sorts ahead.
        return this.lastReadTime.compareTo(otherUser.getLastReadTime()) * -1;
    }

//================================================================================
// standard getters and setters
//================================================================================

    public String getName()
    {
        return name;
    }

    public String getSpecialty() {
        return specialty;
    }

    public Date getLastReadTime() {
        return lastReadTime;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getInitials()
    {
        return initials;
    }

    public String getRelationshipToPatient()
    {
        return relationshipToPatient;
    }

    public String getRole()
    {
        return role;
    }

    public String getDescription() {
        return description;
    }

    public GenericCategory getGroupType() {
        return groupType;
    }

    public String getDifferentiators() {
        return differentiators;
    }

    public ArrayList<String> getGroupKeys(){
        return groupKeys;
    }

    public String getKey(){
        return key;
    }

    /**
     * Returns the raw active flag; ParticipantCellFactory treats "1" as active.
     */
    public String getActiveKey(){
        return activeFlag;
    }

    public ProviderPhotoInfo getPhotoInfo() { return photoInfo; }

    public AutoForwardInfo getAutoForwardInfo() {
        return autoForwardInfo;
    }

    /**
     * Get user availability.
     *
     * @return The user availability information.
     */
    public AvailabilityInfo getAvailability()
    {
        return availability;
    }

    /**
     * Get the associated chat user.
     *
     * @return The chat user.
     */
    public String getIsPrimary() {
        return chatUser.getIsPrimary();
    }

    public ChatUser getChatUser()
    {
        return chatUser;
    }

    /**
     * Compares with other user to sort users by last read time or by availability
     *
     * @param otherUser The other user to compare with.
     *
     * @return An integer specifying the result of the comparison.
     */
    @Override
    public int compareTo(ParticipantInfo otherUser) {
        int theIndex = -1;
        // A null other participant compares as greater, so non-null participants sort before it.
        if (otherUser == null) {
            return theIndex;
        }

        // Having availability ranks ahead of lacking it, whatever the read times are.
        if (this.getAvailability() == null && otherUser.getAvailability() != null) {
            theIndex = 1;
        } else if (this.getAvailability() != null && otherUser.getAvailability() == null) {
            theIndex = -1;
        } else if (this.getAvailability() == null && otherUser.getAvailability() == null) {
            return this.compareByLastRead(otherUser);
        } else {
            return this.compareAvailability(otherUser);
        }

        return theIndex;
    }
}
