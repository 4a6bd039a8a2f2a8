/*
 * Image button for an LDA icon that the user drags onto the avatar. All touches go into
 * handleTouch, whether they come from the view system through onTouchEvent or from a tray layout
 * through the TouchEventListener callbacks. handleTouch scales the button up to 1.2 while a finger
 * is down or moving, and back to 1 on release. When hold detection is on, a HoldDetector samples
 * the button's position and calls onHold, which asks the weakly held LongPressListener whether to
 * accept the hold. The requested alpha is remembered and dimmed while the button is disabled, so
 * alpha and enabled state stay linked.
 */
package com.brivitra.clinical.flowsheets.ldadoc.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import app.avatar.model.parts.AvatarElement;
import com.brivitra.clinical.controls.traylayout.TouchEventListener;
import com.brivitra.clinical.flowsheets.FlowsheetAttrs;
import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;

import java.lang.ref.WeakReference;

public class LdaPloppable extends AppCompatImageButton implements TouchEventListener, HoldDetector.HoldListener {
    public interface LongPressListener {
        boolean onHoldRequest(LdaPloppable instance);
    }

    /** An optional location on the avatar with which this view can be anchored */
    private Point centerOnAvatar;

    /**
     * Stays Unknown when the view is built without attributes; otherwise init replaces it from the
     * styled integer attribute.
     */
    private LdaIconType iconType = LdaIconType.Unknown;

    private AvatarElement region;

    private final HoldDetector holdDetector = new HoldDetector();

    /**
     * Held weakly so this view does not keep the listener alive; getListener returns null once the
     * listener has been collected or if none was set.
     */
    private WeakReference<LongPressListener> listener;

    public LongPressListener getListener() {
        return listener != null ? listener.get() : null;
    }

    /**
     * The alpha last requested through setAlpha, kept so setEnabled can reapply it when the
     * dimming rule changes.
     */
    private float baseAlpha = 1f;

    public LdaPloppable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        holdDetector.setListener(this);

        if (attrs != null) {
            // Read with the defStyle of 0 that the constructor passes; a missing attribute gives
            // 0, which LdaIconType.fromValue maps, and recycle releases the array once it has been
            // read.
            TypedArray ta = context.obtainStyledAttributes(attrs, FlowsheetAttrs.layoutAttrs, defStyle, 0);

            int iconType = ta.getInteger(FlowsheetAttrs.defaultValue, 0);

            this.iconType = LdaIconType.fromValue(iconType);

            ta.recycle();
        }
    }

    private boolean shouldDetectHold = false;

    private void handleTouch(MotionEvent event) {
        // A disabled button always shrinks back and ignores the gesture.
        if (!isEnabled()) {
            setEnlarged(false);
            return;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            setEnlarged(true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            setEnlarged(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       handleTouch(event);

        return super.onTouchEvent(event);
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        handleTouch(event);
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        handleTouch(event);

        // Each move calls start again, which resets the sample count and the hold value, so
        // detection begins again from the latest position.
        if (isShouldDetectHold()) {
            holdDetector.start(this);
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        // Release always shrinks the button and ends hold detection, even when the button is
        // disabled.
        setEnlarged(false);
        holdDetector.stop();
    }

    @Override
    public void onTouchCancel(MotionEvent event) {
        setEnlarged(false);
        holdDetector.stop();
    }

    @Override
    public void onHold(HoldDetector detector, long holdDuration) {
        // Below the threshold, and with no listener or a listener that accepts the hold...
        LongPressListener current = getListener();
        if (holdDuration < BorderDrawable.dpToPx(100, getResources())
                && (current == null || current.onHoldRequest(this))) {
            // ...stop the hold detector.
            detector.stop();
        }
    }

    public LdaIconType getLdaIconType() {
        return iconType;
    }

    /// <summary>
    /// Gets an optional location on the avatar with which this view can be anchored.
    /// </summary>
    public Point getCenterOnAvatar() {
        return centerOnAvatar;
    }

    @Override
    public void setAlpha(float value) {
        // Stored before dimming so the caller's value survives. For example, setAlpha(1) while
        // disabled shows 0.25, and a later setEnabled(true) restores 1. Values at or below 0.01
        // pass through unchanged, so a hidden button stays hidden.
        baseAlpha = value;
        if (!isEnabled() && value > 0.01) {
            value = 0.25f;
        }
        super.setAlpha(value);
    }

    /// <summary>
    /// Sets an optional location on the avatar with which this view can be anchored.
    /// </summary>
    public void setCenterOnAvatar(Point centerOnAvatar) {
        this.centerOnAvatar = centerOnAvatar;
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);

        // Reapplies the remembered alpha so the dimming rule takes effect at once.
        setAlpha(baseAlpha);
    }

    private boolean enlarged;

    public void setEnlarged(boolean enabled) {
        if (enabled == enlarged) { // no-op because no action needed
            return;
        }
        enlarged = enabled;
        final float transform = enabled ? 1.2F : 1F;

        setScaleType(ImageView.ScaleType.CENTER);

        // Animates over 60 ms on a hardware layer; the end action writes the final scale directly
        // so the view ends exactly at 1.2 or 1.
        animate().scaleX(transform).scaleY(transform).setDuration(60).withLayer()
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setScaleX(transform);
                        setScaleY(transform);
                    }
                });
    }

    public void setListener(LongPressListener detectorListener) {
        // A null listener is wrapped too, and getListener then returns null.
        listener = new WeakReference<>(detectorListener);
    }

    /// <summary>
    /// Gets the last region under which this LDA was placed on the avatar, if any.
    /// </summary>
   public AvatarElement getLastRegion() {
        return region;
    }

    /// <summary>
    /// Sets the last region under which this LDA was placed on the avatar.
    /// </summary>
    public void setRegion(AvatarElement region) {
        this.region = region;
    }

    public boolean isShouldDetectHold() {
        return shouldDetectHold;
    }

    public void setShouldDetectHold(boolean shouldDetectHold) {
        this.shouldDetectHold = shouldDetectHold;

        // Starts only when no detection is running, so an active sampling run is not reset;
        // turning it off always stops it.
        if (shouldDetectHold && !holdDetector.isAttached()) {
            holdDetector.start(this);
        } else if (!shouldDetectHold) {
            holdDetector.stop();
        }
    }
}
