/*
 * Transport object for one chat conversation: counts, timestamps, preview, patient and display
 * data. Besides plain accessors it derives three values on read: the display type from participant
 * and group counts, whether unread high-priority messages exist, and whether the conversation
 * counts as a group. The color key falls back to the ID, and isGroupConversation relies on that
 * fallback. As a result, the two derived group checks can disagree for two-person conversations.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.communication.transport.TransportType;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoInfo;
import com.brivitra.haiku.android.text.TextHelper;

import java.io.Serializable;
import java.util.Date;

@TransportType(name = "Epic.Mobile.SecureChat.Conversation")
public final class Conversation implements Serializable
{
    public static String ARG_CONVERSATION = "COM.EPIC.CLINICAL.SECURECHAT.CONVERSATION";
    private AvailabilityInfo _availabilityInfo;
    /**
     * Its prefix, taken by ColorKeys.getPrefix, is used by isGroupConversation; the prefix "EMP"
     * means not a group.
     */
    private String _colorKey;
    /**
     * Together with _participantCount this drives forConversation and isGroupConversation. Both
     * are primitives reading 0 until set, so a fresh object classifies as InvalidConversation.
     */
    private int _groupCount;
    private String _ID;
    private String _initials;
    private Date _lastUnreadImportantMessageInstant;
    private MessagePriority _lastUnreadImportantMessagePriority;
    private Date _lastUpdateTime;
    private int _participantCount;
    private String _patientID;
    private String _patientInfo;
    private String _preview;
    private ProviderPhotoInfo _providerPhotoInfo;
    private int _readReceiptCount;
    private boolean _seenByAll;
    private String _purgeMessage;
    private String _title;
    private int _unreadCount;
    private String _userKey;

    public enum ConversationType
    {
        OneOnOneConversation,
        GroupConversation,
        InvalidConversation;

        /**
         * The counts alone decide. Example: 3 participants, or any group at all, gives
         * GroupConversation; exactly 2 participants with 0 groups gives OneOnOneConversation; 1 or
         * 0 participants with 0 groups gives InvalidConversation.
         */
        public static ConversationType forConversation(Conversation c)
        {
            if (c.getParticipantCount() > 2 || c.getGroupCount() > 0)
            {
                return GroupConversation;
            }
            else if (c.getParticipantCount() == 2 && c.getGroupCount() == 0)
            {
                return OneOnOneConversation;
            }
            else
            {
                return InvalidConversation;
            }
        }
    }

    public AvailabilityInfo getAvailabilityInfo()
    {
        return _availabilityInfo;
    }

    public String getColorKey()
    {
        // An unset or empty color key yields the conversation ID, which may itself be null.
        if (_colorKey == null || _colorKey.length() == 0)
        {
            return _ID;
        } else
        {
            return _colorKey;
        }
    }

    public int getGroupCount()
    {
        return _groupCount;
    }

    public String getID()
    {
        return _ID;
    }

    public String getInitials()
    {
        return _initials;
    }

    public Date getLastUnreadImportantMessageInstant()
    {
        return _lastUnreadImportantMessageInstant;
    }

    public MessagePriority getLastUnreadImportantMessagePriority()
    {
        return _lastUnreadImportantMessagePriority;
    }

    public Date getLastUpdateTime()
    {
        return _lastUpdateTime;
    }

    public int getParticipantCount()
    {
        return _participantCount;
    }

    public String getPatientID()
    {
        return _patientID;
    }

    public String getPatientInfo()
    {
        return _patientInfo;
    }

    public String getPreview()
    {
        return _preview;
    }

    public ProviderPhotoInfo getProviderPhotoInfo()
    {
        return _providerPhotoInfo;
    }

    public int getReadReceiptCount()
    {
        return _readReceiptCount;
    }

    public boolean getSeenByAll()
    {
        return _seenByAll;
    }

    public String getPurgeMessage()
    {
        return _purgeMessage;
    }

    public String getTitle()
    {
        return _title;
    }

    public int getUnreadCount()
    {
        return _unreadCount;
    }

    public String getUserKey()
    {
        return _userKey;
    }

    /**
     * Computed on each call from the current counts, not stored in a field.
     */
    @TransportField(local = true)
    public ConversationType currentDisplayType()
    {
        return ConversationType.forConversation(this);
    }

    @TransportField(local = true)
    public boolean hasUnreadHighPriorityMessages()
    {
        // No recorded priority means no high-priority messages; otherwise
        // MessagePriority.isHighPriority decides.
        if (getLastUnreadImportantMessagePriority() == null)
        {
            return false;
        } else
        {
            return getLastUnreadImportantMessagePriority().isHighPriority();
        }
    }

    @TransportField(local = true)
    public boolean isGroupConversation()
    {
        // Same count test as forConversation, followed by a fallback on the color key prefix.
        // Example: 2 participants, 0 groups and key prefix "EMP" give false. The same counts with
        // any other prefix give true, while currentDisplayType still reports OneOnOneConversation.
        // An empty key with an empty or null ID behind it gives false.
        if (getParticipantCount() > 2 || getGroupCount() > 0)
        {
            return true;
        } else
        {
            String colorKey = getColorKey();

            if (TextHelper.isEmptyText(colorKey))
            {
                return false;
            }

            String prefix = ColorKeys.getPrefix(colorKey);
            return !"EMP".equals(prefix);
        }
    }

    public void setAvailabilityInfo(AvailabilityInfo availabilityInfo)
    {
        _availabilityInfo = availabilityInfo;
    }

    public void setColorKey(String colorKey)
    {
        _colorKey = colorKey;
    }

    public void setGroupCount(int groupCount)
    {
        _groupCount = groupCount;
    }

    /**
     * Also feeds getColorKey whenever no color key is set.
     */
    public void setID(String iD)
    {
        _ID = iD;
    }

    public void setInitials(String initials)
    {
        _initials = initials;
    }

    public void setLastUnreadImportantMessageInstant(Date lastUnreadMessageTimestamp)
    {
        _lastUnreadImportantMessageInstant = lastUnreadMessageTimestamp;
    }

    public void setLastUnreadImportantMessagePriority(MessagePriority cost)
    {
        _lastUnreadImportantMessagePriority = cost;
    }

    public void setLastUpdateTime(Date lastUpdateTime)
    {
        _lastUpdateTime = lastUpdateTime;
    }

    public void setParticipantCount(int participantCount)
    {
        _participantCount = participantCount;
    }

    public void setPatientID(String patientID)
    {
        _patientID = patientID;
    }

    public void setPatientInfo(String patientInfo)
    {
        _patientInfo = patientInfo;
    }

    public void setPreview(String preview)
    {
        _preview = preview;
    }

    public void setProviderPhotoInfo(ProviderPhotoInfo providerPhotoInfo)
    {
        _providerPhotoInfo = providerPhotoInfo;
    }

    public void setReadReceiptCount(int receiptCount)
    {
        _readReceiptCount = receiptCount;
    }

    public void setSeenByAll(boolean seenByAll)
    {
        _seenByAll = seenByAll;
    }

    public void setPurgeMessage(String purgeMessage)
    {
        _purgeMessage = purgeMessage;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public void setUnreadCount(int unreadCount)
    {
        _unreadCount = unreadCount;
    }

    public void setUserKey(String userKey)
    {
        _userKey = userKey;
    }


}
