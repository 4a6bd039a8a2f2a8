/*
 * Holds the list-level summary of a staff message: sender name, sender ID, preview and action
 * flags. Values arrive either through the setters, which StaffMessage forwards to, or from the
 * key-value map passed to processAdditionalSummaryInformation.
 */
package com.brivitra.inbasket.staff;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.model.BaseMessageSummary;

import java.io.Serializable;
import java.util.HashMap;

@TransportClass(name = "Epic.Mobile.InBasket.MessageSummary")
public class StaffMessageSummaryImpl
        extends BaseMessageSummary implements Serializable, StaffMessageSummary
{
    private static final String MESSAGE_PREVIEW_KEY = "MessagePreview";
    public static final String SENDER_ID_KEY = "SenderID";
    public static final String SENDER_NAME_KEY = "SenderName";

    private String _actionFlags;
    private String _messagePreview;
    private String _senderID;
    private String _senderName;

    public StaffMessageSummaryImpl()
    {
    }

    @Override
    @Deprecated
    public String getActionFlags()
    {
        return _actionFlags;
    }

    @Override
    public String getMessagePreview()
    {
        return _messagePreview;
    }

    public String getSenderID()
    {
        return _senderID;
    }

    @Override
    public String getSenderName()
    {
        return _senderName;
    }

    @Override
    @TransportField(local = true)
    protected void processAdditionalSummaryInformation(HashMap<String, String> keysAndValues)
    {
        // A key missing from the map makes get return null, which is then passed to
        // TextHelper.blankToEmpty. Action flags are not read here, so they change only through
        // setActionFlags.
        this._senderName = TextHelper.blankToEmpty(keysAndValues.get(SENDER_NAME_KEY));
        this._senderID = TextHelper.blankToEmpty(keysAndValues.get(SENDER_ID_KEY));
        this._messagePreview = TextHelper.blankToEmpty(keysAndValues.get(MESSAGE_PREVIEW_KEY));
    }

    @Deprecated
    public void setActionFlags(String actionFlags)
    {
        this._actionFlags = actionFlags;
    }

    public void setMessagePreview(String messagePreview)
    {
        // Unlike the map path, the setters store the value as given with no blank-to-empty
        // conversion, so a null stays null.
        this._messagePreview = messagePreview;
    }

    public void setSenderID(String senderID)
    {
        this._senderID = senderID;
    }

    public void setSenderName(String senderName)
    {
        this._senderName = senderName;
    }
}
