/*
 * Transport message for a patient medical-advice message. The annotated setters receive decoded
 * properties by transport name and forward most of them into the summary object from
 * getIBMessageSummary, and the matching getters read back from that same summary. Only the sender
 * id and the attachment list are held in this object. Each Attachment property adds to the list
 * and marks the summary as having attachments. The attachment-icon answer is also taken from the
 * summary.
 */
package com.brivitra.inbasket.patientmedadvice;

import data.binding.contract.annotation.TransportMessage;
import app.legacy.service.messages.TransportProperty;
import androidx.core.util.Pair;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.inbasket.CommandDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

@TransportMessage(transportName = "Message")
public class PtMedAdviceMessage extends CommandDescriptor<MedAdviceMessageSummaryImpl>
    implements Serializable, PtMedAdviceMessageSummary
{
    private String[] _phoneNumbers;

    /**
     * Property names as they appear in the transport data, used by the setter annotations below.
     */
    private static final String SENDER_NAME = "senderName";
    private static final String BATON_HOLDER = "batonHolder";
    private static final String RESPONSIBLE_NAME = "responsibleName";
    private static final String NAME = "Name";
    private static final String SENDER_ID = "senderID";
    private static final String ATTACHMENT = "Attachment";

    private String m_senderID;
    /**
     * The message's Attachment list, in arrival order (setAttachment adds one entry at a time).
     */
    @TransportProperty(transportName = ATTACHMENT)
    private ArrayList<Attachment> m_attachments = new ArrayList<Attachment>();

    /**
     * Builds a new list with one Pair.create(comment, type) entry per attachment, in attachment order,
     * so changing the result does not change the attachments. A message with no attachments gives
     * an empty list.
     */
    @TransportField(local = true)
    public ArrayList<Pair<String, String>> getAttachmentCommentTypePair()
    {
        ArrayList<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

        for(Attachment next : getAttachments())
            result.add(Pair.create(next.getComment(), next.getType()));

        return result;
    }

    /**
     * Returns the live list itself, not a copy, so callers see later setAttachment additions.
     */
    public ArrayList<Attachment> getAttachments()
    {
        return m_attachments;
    }

    @Override
    public String getBatonHolder()
    {
        return getIBMessageSummary().getBatonHolder();
    }

    @Override
    protected Class<MedAdviceMessageSummaryImpl> getMessageSummaryClass()
    {
        return MedAdviceMessageSummaryImpl.class;
    }

    /**
     * Always null for this type.
     */
    @Override
    public String getMessagePreview() {
        return null;
    }

    @Override
    public final String getResponsibleEntityName()
    {
        return getIBMessageSummary().getResponsibleEntityName();
    }

    @Override
    public String getSenderID()
    {
        return m_senderID;
    }

    @Override
    public final String getSenderName()
    {
        return getIBMessageSummary().getSenderName();
    }

    @TransportProperty(transportName = NAME)
    public void setName(String name)
    {
    }

    /**
     * Called once per Attachment element. Each call adds one entry, so two elements give a list of
     * size two, and each call sets the summary's attachments flag.
     */
    @TransportProperty(transportName = ATTACHMENT)
    public final void setAttachment(Attachment att)
    {
        m_attachments.add(att);
        getIBMessageSummary().setHasAttachment(true);
    }

    @TransportProperty(transportName = BATON_HOLDER)
    public void setBatonHolder(String batonHolder)
    {
        getIBMessageSummary().setBatonHolder(batonHolder);
    }

    @TransportProperty(transportName = RESPONSIBLE_NAME)
    public final void setResponsibleEntityName(String responsibleName)
    {
        getIBMessageSummary().setResponsibleEntityName(responsibleName);
    }

    @TransportProperty(transportName = SENDER_ID)
    public void setSenderID(String senderID)
    {
        m_senderID = senderID;
    }

    @TransportProperty(transportName = SENDER_NAME)
    public void setSenderName(String senderName)
    {
        getIBMessageSummary().setSenderName(senderName);
    }

    @Override
    public boolean shouldDisplayAttachmentIcon()
    {
        return getIBMessageSummary().shouldDisplayAttachmentIcon();
    }

    /** The patient's phone numbers the message gives, to dial from the message. */
    public String[] getPhoneNumbersArray()
    {
        return _phoneNumbers;
    }
}
