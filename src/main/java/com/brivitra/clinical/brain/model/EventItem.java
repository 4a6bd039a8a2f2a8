/*
 * Base for calendar-style schedule items that carry metadata plus hidden, confidential,
 * remote-deployment and external-link flags. Subclasses supply the event type and its text, and
 * the colors derive from that type. getTooltip assembles a multi-line description from the flags,
 * the type text, the start and end times and optional text from two overridable hooks.
 */
package com.brivitra.clinical.brain.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.communication.transport.TransportField;

public abstract class EventItem implements ScheduleItem {
    private boolean _isHidden;
    private boolean _isFromRemoteDeployment;
    private boolean _isConfidential ;
    private String _externalURI ;
    private MetaData _metaData;

    @Override
    public MetaData getMetaData() {
        return this._metaData;
    }

    public void setMetaData(MetaData metaData){
        this._metaData = metaData;
    }

    @TransportField(
            local = true
    )
    public abstract EventType getEventType();

    /**
     * Events share colors per event type: the light variant is used for the background and the
     * dark variant for the bar.
     */
    @TransportField(
            local = true
    )
    public int getBackgroundColor() {
        return this.getEventType().getLightColor();
    }

    @TransportField(
            local = true
    )
    public int getBarColor() {
        return this.getEventType().getDarkColor();
    }

    protected abstract CharSequence getEventTypeText(Context context);

    /**
     * Both hooks default to null, which getTooltip treats as empty and skips.
     */
    protected CharSequence getAdditionalEventInfoText(Context context){ return null;}

    protected CharSequence getExtraIconDescriptorText(Context context){ return null;}

    @TransportField(
            transportName = "IsHidden"
    )
    public boolean isHidden() {
        return this._isHidden;
    }

    @TransportField(
            transportName = "IsHidden"
    )
    public void setIsHidden(boolean isTrue){
        this._isHidden = isTrue;
    }

    @TransportField(
            transportName = "IsFromRemoteDeployment"
    )
    public boolean isFromRemoteDeployment() {
        return this._isFromRemoteDeployment;
    }

    @TransportField(
            transportName = "IsFromRemoteDeployment"
    )
    public void setIsFromRemoteDeployment(boolean isTrue){
        this._isFromRemoteDeployment = isTrue;
    }

    @TransportField(
            transportName = "IsConfidential"
    )
    public boolean isConfidential() {
        return this._isConfidential;
    }


    public String getExternalURI() {
        return this._externalURI;
    }
    
    public void setExternalURI(String value) {
        this._externalURI = value;
    }

    @TransportField(
            transportName = "IsConfidential"
    )
    public void setIsConfidential(boolean isTrue){
        this._isConfidential = isTrue;
    }
    @TransportField(
            local = true
    )
    public CharSequence getTooltip(Context context) {
        // The first line holds the optional confidential label, the type text, and then
        // parenthesized markers for hidden, external, remote deployment and extra icon text. The
        // second line is the start and end time, and an optional third line holds additional info.
        // For example, a hidden confidential event yields the confidential label, a space, the
        // type text, and then the hidden label in parentheses.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (this.isConfidential()) {
            builder.append((CharSequence)context.getResources().getString(BrainStrings.event_confidential)).append((CharSequence)" ");
        }

        builder.append(this.getEventTypeText(context));
        if (this.isHidden()) {
            builder.append((CharSequence)" (").append((CharSequence)context.getResources().getString(BrainStrings.event_hidden)).append((CharSequence)")");
        }

        // A null or empty URI adds no external marker.
        if(!(this.getExternalURI() == null || this.getExternalURI().equals(""))) {
            builder.append((CharSequence)" (").append((CharSequence)context.getResources().getString(BrainStrings.event_external)).append((CharSequence)")");
        }

        if (this.isFromRemoteDeployment()) {
            builder.append((CharSequence)" (").append((CharSequence)context.getResources().getString(BrainStrings.event_remote_deployment)).append((CharSequence)")");
        }

        CharSequence iconDescriptorText = this.getExtraIconDescriptorText(context);
        // TextUtils.isEmpty is true for null or zero-length text, so subclasses that keep the
        // default hooks add nothing.
        if (!TextUtils.isEmpty(iconDescriptorText)) {
            builder.append((CharSequence)" (").append((CharSequence)iconDescriptorText).append((CharSequence)")");
        }

        builder.append((CharSequence)"\n");
        // Both times come from the metadata and are formatted by formatTime with the given
        // context.
        builder.append(ViewUtilsKt.formatTime(this.getMetaData().getStartTime(), context));
        builder.append((CharSequence)" - ");
        builder.append(ViewUtilsKt.formatTime(this.getMetaData().getEndTime(), context));
        CharSequence eventInfo = this.getAdditionalEventInfoText(context);
        if (!TextUtils.isEmpty(eventInfo)) {
            builder.append((CharSequence)"\n");
            builder.append(eventInfo);
        }

        return (CharSequence)builder;
    }
}
