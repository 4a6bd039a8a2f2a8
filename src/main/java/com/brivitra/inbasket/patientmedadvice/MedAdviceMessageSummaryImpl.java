/*
 * Holds the extra fields of a patient medical advice message summary: sender name, responsible
 * entity, baton holder, preview text and an attachment flag. processAdditionalSummaryInformation
 * fills every field from the string map it is given. The setters can later overwrite four of them.
 * The getters return whatever was stored last.
 */
package com.brivitra.inbasket.patientmedadvice;

import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.model.BaseMessageSummary;
import com.brivitra.util.EpochDateUtils;

import java.io.Serializable;
import java.util.HashMap;

public class MedAdviceMessageSummaryImpl extends BaseMessageSummary implements Serializable, PtMedAdviceMessageSummary {

    /**
     * Set from the map key BatonHolder and returned unchanged by getBatonHolder.
     */
    private String batonHolder;
    private String senderName;
    private String responsibleEntityName;
    private String messagePreview;
    private boolean hasAttachment;

    @Override
    public String getBatonHolder() {
        return batonHolder;
    }

    @Override
    public String getMessagePreview() {
        return messagePreview;
    }

    @Override
    public boolean shouldDisplayAttachmentIcon() {
        return hasAttachment;
    }

    @Override
    public String getResponsibleEntityName() {
        return responsibleEntityName;
    }

    @Override
    public String getSenderName() {
        return senderName;
    }

    @Override
    @TransportField(local = true)
    protected void processAdditionalSummaryInformation(HashMap<String, String> data) {
        // The text fields all pass through TextHelper.blankToEmpty; only the attachment flag is
        // parsed in a different way.
        senderName = TextHelper.blankToEmpty(data.get("SenderName"));
        responsibleEntityName = TextHelper.blankToEmpty(data.get("ResponsibleEntityName"));
        batonHolder = TextHelper.blankToEmpty(data.get("BatonHolder"));
        // A missing or unparsable HasAttachment value falls back to the default false passed here,
        // so the icon stays hidden.
        hasAttachment = EpochDateUtils.parseBoolean(data.get("HasAttachment"), false);
        messagePreview = TextHelper.blankToEmpty(data.get("MessagePreview"));
    }

    public void setBatonHolder(String batonHolder) {
        this.batonHolder = batonHolder;
    }

    public void setResponsibleEntityName(String responsibleEntityName) {
        this.responsibleEntityName = responsibleEntityName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

}
