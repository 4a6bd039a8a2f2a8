/*
 * Holds the acknowledgement settings for one alert: the requirement level, the deferral flags, the
 * default reason and the reason array, all built from a transport entity by fromEntity. The local
 * getters split the reasons for display, with quick-button reasons in getButtonReasons, the rest
 * in getListReasons, and all of them in getAllReasons. When the alert has an unsupported manual
 * action, the client-side unable-to-take-action pseudo-reason is placed first in the button and
 * full lists. For that reason setupUnableToTakeActionReason must run after fromEntity and before
 * those getters.
 */
package com.brivitra.clinical.bpa.services;

import android.content.Context;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.resources.bpa.BpasEntity.BestPracticeAdvisoryEntity.AcknowledgementReasonModelEntity;
import com.brivitra.haiku.resources.bpa.BpasEntity.BestPracticeAdvisoryEntity.AcknowledgementReasonModelEntity.AcknowledgementReasonEntity;
import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores the available acknowledgement reasons for one alert.
 */
@TransportClass(name = "Epic.Mobile.BPA.AcknowledgementReasonModel")
public final class AcknowledgementReasonModel implements Serializable {

    /**
     * Each constant carries the integer that fromEntity matches through EnumUtils.findByValue, so
     * the numbers must stay in step with the transported requirement value; for example, 3 maps to
     * REQUIRED_IF_NO_ACTION_TAKEN.
     */
    public enum AcknowledgementRequirement implements ValueHolder<Integer>{
        NONE(0),
        ALWAYS_REQUIRED(1),
        RECOMMENDED(2),
        REQUIRED_IF_NO_ACTION_TAKEN(3);

        private int _value;

        AcknowledgementRequirement(int value) {
            _value = value;
        }

        @Override
        public Integer getValue() {
            return _value;
        }
    }

    /**
     * Whether an alert's acknowledgement reason is *required* to be selected.
     */
    private AcknowledgementRequirement _acknowledgementReasonRequirement;

    /**
     * Whether or not a manual action is present that mobile does not support
     */
    private boolean _hasUnsupportedManualAction;

    /**
     * Whether we should allow the user to defer the alert.
     */
    private boolean _canDefer;

    /**
     * Whether this alert was deferred.
     */
    private boolean _wasDeferred;

    /**
     * The default acknowledgement reason for the alert.
     */
    private AcknowledgementReason _defaultAcknowledgementReason;

    /**
     * The array of available acknowledgement reasons to choose from to acknowledge this alert.
     */
    private AcknowledgementReason _acknowledgementReasons[];


    /**
     * An AcknowledgementReason for "<em>Unable To Take Action</em>".
     * If the alert has a manual action that mobile does not support, this is added to the client-side reason
     * lists so the user has an option to acknowledge the alert and complete the action manually.
     */
    private AcknowledgementReason _unableToTakeActionReason;

    public AcknowledgementRequirement getAcknowledgementReasonRequirement() {
        return _acknowledgementReasonRequirement;
    }


    public void setAcknowledgementReasonRequirement(AcknowledgementRequirement acknowledgementReasonRequirement) {
        _acknowledgementReasonRequirement = acknowledgementReasonRequirement;
    }

    public boolean getHasUnsupportedManualAction() {
        return _hasUnsupportedManualAction;
    }

    public void setHasUnsupportedManualAction(boolean hasUnsupportedManualAction) {
        _hasUnsupportedManualAction = hasUnsupportedManualAction;
    }

    public boolean getCanDefer() {
        return _canDefer;
    }

    public void setCanDefer(boolean canDefer) {
        _canDefer = canDefer;
    }

    public boolean getWasDeferred() {
        return _wasDeferred;
    }

    public void setWasDeferred(boolean wasDeferred) {
        _wasDeferred = wasDeferred;
    }

    public AcknowledgementReason getDefaultAcknowledgementReason() {
        return _defaultAcknowledgementReason;
    }

    public void setDefaultAcknowledgementReason(AcknowledgementReason defaultAcknowledgementReason) {
        _defaultAcknowledgementReason = defaultAcknowledgementReason;
    }

    public AcknowledgementReason[] getAcknowledgementReasons() {
        return _acknowledgementReasons;
    }

    public void setAcknowledgementReasons(AcknowledgementReason[] acknowledgementReasons) {
        _acknowledgementReasons = acknowledgementReasons;
    }

    /**
     * The pseudo-reason comes first when needed, followed by the quick-button reasons in array
     * order. Together with getListReasons, every array reason appears exactly once. These getters
     * expect the reason array to be set.
     */
    @TransportField(local = true)
    public List<AcknowledgementReason> getButtonReasons() {
        List<AcknowledgementReason> reasons = new LinkedList<>();

        if(_hasUnsupportedManualAction) {
            reasons.add(_unableToTakeActionReason);
        }

        for (AcknowledgementReason reason : _acknowledgementReasons) {
            if (reason.getQuickButton()) {
                reasons.add(reason);
            }
        }

        return reasons;
    }

    /**
     * Never includes the pseudo-reason; returns the reasons without a quick button, in array
     * order.
     */
    @TransportField(local = true)
    public List<AcknowledgementReason> getListReasons() {
        List<AcknowledgementReason> reasons = new LinkedList<>();
        for (AcknowledgementReason reason : _acknowledgementReasons) {
            if (!reason.getQuickButton()) {
                reasons.add(reason);
            }
        }
        return reasons;
    }

    /**
     * Holds the same reasons as the button and list getters combined, but keeps the array reasons
     * in their original order instead of grouping them by quick button.
     */
    @TransportField(local = true)
    public List<AcknowledgementReason> getAllReasons() {
        List<AcknowledgementReason> reasons = new LinkedList<>();
        if(_hasUnsupportedManualAction) {
            reasons.add(_unableToTakeActionReason);
        }
        reasons.addAll(Arrays.asList(_acknowledgementReasons));
        return reasons;
    }

    /**
     * The default reason and the reason array stay null when the entity lacks them, and the
     * pseudo-reason is never built here.
     */
    public static AcknowledgementReasonModel fromEntity(AcknowledgementReasonModelEntity entity) {
        AcknowledgementReasonModel obj = new AcknowledgementReasonModel();

        obj._acknowledgementReasonRequirement = EnumUtils.findByValue(AcknowledgementRequirement.class, entity.acknowledgementReasonRequirement);
        obj._hasUnsupportedManualAction = entity.hasUnsupportedManualAction;
        obj._canDefer = entity.canDefer;
        obj._wasDeferred = entity.wasDeferred;

        AcknowledgementReasonEntity defaultReasonEntity = entity.defaultAcknowledgementReason;
        if (defaultReasonEntity != null) {
            AcknowledgementReason subObj = AcknowledgementReason.fromEntity(defaultReasonEntity);
            obj.setDefaultAcknowledgementReason(subObj);
        }

        AcknowledgementReasonEntity[] reasonsEntities = entity.acknowledgementReasons;
        if (reasonsEntities != null) {
            AcknowledgementReason[] subObjs = AcknowledgementReason.fromEntityArray(reasonsEntities);
            obj.setAcknowledgementReasons(subObjs);
        }

        return obj;
    }

    /**
     * Sets up an AcknowledgementReason for the "action is unsupported in mobile, and should be completed manually"
     * option. It is added to the button and full reason lists when the alert has an unsupported manual action.
     */
    public void setupUnableToTakeActionReason(Context context) {
        // Only the first call creates the reason, so later calls keep the text resolved with the
        // first context.
        if (_unableToTakeActionReason == null) {
            _unableToTakeActionReason = AcknowledgementReason.legacyUnableToTakeActionReason(context);
        }
    }
}
