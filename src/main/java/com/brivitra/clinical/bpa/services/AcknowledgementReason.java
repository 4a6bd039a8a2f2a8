/*
 * Holds one acknowledgement reason for an alert, either copied from a transport entity by
 * fromEntity or created on the client by legacyUnableToTakeActionReason. Its selection state, part
 * of the ProcedureSearchAdapter contract, and its comment can change after creation. The
 * pseudo-reason flag is exposed only through a getter annotated as a local transport field, and
 * neither factory path copies it from an entity.
 */
package com.brivitra.clinical.bpa.services;

import android.content.Context;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.resources.bpa.BpasEntity.BestPracticeAdvisoryEntity.AcknowledgementReasonModelEntity.AcknowledgementReasonEntity;

import app.bpa.BpaStrings;

import java.io.Serializable;

/**
 * Represents one acknowledgement reason that can be selected when acknowledging an alert.
 */
@TransportClass(name = "Epic.Mobile.BPA.AcknowledgementReason")
public final class AcknowledgementReason implements Serializable, ProcedureSearchAdapter {

    /**
     * The number of the reason.
     */
    private int _number;

    /**
     * The display text of the reason.
     */
    private String _displayText;

    /**
     * Whether this reason should also be shown on the quick buttons for the alert (as "one-tap" buttons).
     */
    private boolean _quickButton;

    /**
     * The comment that has been added to this reason.
     */
    private String _comment;

    /**
     * Whether a comment is *required* to be entered for this reason.
     */
    private boolean _commentRequired;

    /**
     * Whether this reason is the "action is unsupported in mobile, and should be completed manually" option.
     * Local field set to true by {@link #legacyUnableToTakeActionReason(Context)} for a pseudo-reason that is
     * added to the client-side AcknowledgementReasonModel when one is needed for a legacy action alert.
     */
    private boolean _isUnableToTakeActionReason;


    /**
     * Selection state, copied from the entity's selected value and changed later through
     * setSelected.
     */
    private boolean _selected;

    public int getNumber() {
        return _number;
    }

    public void setNumber(int number) {
        _number = number;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public void setDisplayText(String displayText) {
        _displayText = displayText;
    }

    public boolean getQuickButton() {
        return _quickButton;
    }

    public void setQuickButton(boolean quickButton) {
        _quickButton = quickButton;
    }

    public boolean getCommentRequired() {
        return _commentRequired;
    }

    public void setCommentRequired(boolean commentRequired) {
        _commentRequired = commentRequired;
    }

    /**
     * Only legacyUnableToTakeActionReason sets this flag, and fromEntity always leaves it false,
     * so it marks exactly the client-built pseudo-reason.
     */
    @TransportField(local = true)
    public boolean isUnableToTakeActionReason() {
        return _isUnableToTakeActionReason;
    }

    @Override
    public boolean getSelected() {
        return _selected;
    }

    @Override
    public void setSelected(boolean _selected) {
        this._selected = _selected;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String _comment) {
        this._comment = _comment;
    }

    /**
     * Copies each transported entity field one to one into a new reason.
     */
    public static AcknowledgementReason fromEntity(AcknowledgementReasonEntity entity) {
        AcknowledgementReason obj = new AcknowledgementReason();
        obj._number = entity.number;
        obj._displayText = entity.displayText;
        obj._quickButton = entity.quickButton;
        obj._commentRequired = entity.commentRequired;
        obj._selected = entity.selected;
        obj._comment = entity.comment;
        return obj;
    }

    /**
     * Builds an array of the same length, with each reason at the same index as its entity.
     */
    public static AcknowledgementReason[] fromEntityArray(AcknowledgementReasonEntity[] subEntities) {
        AcknowledgementReason[] subObj = new AcknowledgementReason[subEntities.length];
        for (int i = 0; i < subEntities.length; i++) {
            AcknowledgementReasonEntity subEntity = subEntities[i];
            subObj[i] = fromEntity(subEntity);
        }

        return subObj;
    }

    /**
     * Creates an AcknowledgementReason representing the "action is unsupported in mobile, and should be completed manually" option.
     * @return The AcknowledgementReason to be used if a legacy action alert requires such an option.
     */
    public static AcknowledgementReason legacyUnableToTakeActionReason(Context context) {
        // The number stays 0 and the comment stays null. The reason is marked as a quick button,
        // and its display text comes from the unable_to_take_action_reason string resource.
        AcknowledgementReason reason = new AcknowledgementReason();
        reason._isUnableToTakeActionReason = true;
        reason._displayText = context.getString(BpaStrings.unable_to_take_action_reason);
        reason._quickButton = true;
        return reason;
    }
}
