/*
 * Controls a field's five status icons so that at most one is visible at a time. updateIcons hides
 * all of them, then picks one by priority from its flags and from the field model. That model is
 * set through setFieldModel, which must be called before any update. The description setters give
 * the icons their accessibility text, and isWarningShown reports whether the last update showed
 * the warning image.
 */
package com.brivitra.clinical.adi.view;

import android.view.View;
import android.widget.ImageView;

import app.barcode.scan.DrawableIds;
import app.donation.model.FieldModel;
import app.donation.model.LockState;
import app.donation.model.RequirementMode;

public class IconSet {

    private final ImageView statusIcon;
    private final ImageView requiredIcon;
    private final ImageView completeIcon;
    private final ImageView lockIcon;
    private final ImageView alternateIcon;

    /**
     * True only when the last updateIcons call showed the status icon with the warning drawable.
     */
    private boolean warningShown;

    private FieldModel fieldModel;

    public IconSet(ImageView statusIcon, ImageView requiredIcon, ImageView textComplete, ImageView lock,
                   ImageView alternate) {
        this.statusIcon = statusIcon;
        this.requiredIcon = requiredIcon;
        this.completeIcon = textComplete;
        this.lockIcon = lock;
        this.alternateIcon = alternate;
    }

    public boolean isWarningShown() {
        return warningShown;
    }

    public void setCompleteDescription(String description) {
        completeIcon.setContentDescription(description);
    }

    public void setIconDescription(boolean useComplete, String description) {
        if (useComplete) {
            completeIcon.setContentDescription(description);
        } else {
            alternateIcon.setContentDescription(description);
        }
    }

    public void setFieldModel(FieldModel model) {
        this.fieldModel = model;
    }

    public void setLockDescription(String description) {
        lockIcon.setContentDescription(description);
    }

    /**
     * Priority runs from text with a no-lock state (complete or alternate icon), through showOkay,
     * lock and required, down to an invalid model in a lock state (status icon). For example,
     * showOkay true with showLock true shows only the complete icon.
     */
    public void updateIcons(boolean supportsBackgrounds, boolean isRequired, boolean useText, boolean showLock, boolean showOkay, boolean preferCompleteIcon) {
        // Invisible by default
        completeIcon.setVisibility(View.INVISIBLE);
        alternateIcon.setVisibility(View.INVISIBLE);
        lockIcon.setVisibility(View.INVISIBLE);
        requiredIcon.setVisibility(View.INVISIBLE);
        statusIcon.setVisibility(View.INVISIBLE);

        warningShown = false;

        // DisabledNoLock and EnabledNoLock count as having no lock. Every other lock state leaves
        // the first, third and fourth branches closed.
        boolean noLockState = fieldModel.getLockState() == LockState.DisabledNoLock || fieldModel.getLockState() == LockState.EnabledNoLock;
        if (useText && noLockState) {
            if (preferCompleteIcon) {
                completeIcon.setVisibility(View.VISIBLE);
            } else {
                alternateIcon.setVisibility(View.VISIBLE);
            }
        } else if (showOkay) {
            completeIcon.setVisibility(View.VISIBLE);
        } else if (showLock && noLockState) {
            lockIcon.setVisibility(View.VISIBLE);
        } else if (supportsBackgrounds && isRequired && fieldModel.getRequirementMode() == RequirementMode.Required &&
                noLockState) {
            requiredIcon.setVisibility(View.VISIBLE);
        } else if (!fieldModel.isValid() && !noLockState) {
            statusIcon.setVisibility(View.VISIBLE);
            // Without background support, the warning drawable is shown in place of the status
            // drawable, and warningShown is set.
            if (supportsBackgrounds) {
                statusIcon.setImageResource(DrawableIds.status_icon);
            } else {
                statusIcon.setImageResource(DrawableIds.warning_icon);
                warningShown = true;
            }
        }
    }
}
