/*
 * The container of one blood product field (its title, entry view and icons) inside a BpamLayout.
 * While the field's lock shows as locked, a tap on the lock icon shows its explanation as a
 * tooltip bubble of the BpamLayout.
 */
package com.brivitra.clinical.adi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BloodFieldLayout extends LinearLayout {
    private BpamLayout bpamParent;
    private ImageView lockIcon;

    public BloodFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBpamParent(BpamLayout parent) {
        bpamParent = parent;
    }

    public void setLockIcon(ImageView icon) {
        lockIcon = icon;
    }

    public void setHasLockedLock(boolean locked) {
        if (lockIcon == null) {
            return;
        }
        if (locked && bpamParent != null) {
            bpamParent.showBubbleOnClick(lockIcon);
        } else {
            lockIcon.setOnClickListener(null);
        }
    }
}
