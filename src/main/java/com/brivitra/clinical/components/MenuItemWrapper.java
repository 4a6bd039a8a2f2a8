/*
 * Wraps a MenuItem that may be null so callers can set its action view, enabled state, title,
 * title colour and visibility without null checks. When no item is wrapped, each call leaves no
 * effect on any menu. Instances come from the constructor, the static wrap and createEmpty
 * shortcuts, or the shared FACTORY, which the shortcuts call.
 */
package com.brivitra.clinical.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.core.graphics.ColorUtils;

public final class MenuItemWrapper {
    public static final Factory FACTORY = new Factory();

    @Nullable
    private final MenuItem menuItem;

    public MenuItemWrapper(@Nullable
                           MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public final void setCustomView(@Nullable
                              View view) {
        if (this.menuItem != null) {
            (this.menuItem).setActionView(view);
        }
    }

    public final void setItemEnabled(boolean enabled) {
        if (this.menuItem != null) {
            (this.menuItem).setEnabled(enabled);
        }
    }

    public final void setTitleRes(@StringRes
                            int titleRes) {
        if (this.menuItem != null) {
            (this.menuItem).setTitle(titleRes);
        }
    }

    public final void setTitleText(@Nullable
                             String titleText) {
        if (this.menuItem != null) {
            this.menuItem.setTitle(titleText);
        }
    }

    /**
     * Wraps the current title in a SpannableString with one ForegroundColorSpan covering its whole
     * length. The colour comes from resolving resId through ColorUtils, and 0 is passed as the
     * span flags.
     */
    public final void setTitleColor(int resId,
                              Context context) {
        if (this.menuItem == null) {
            return;
        }
        CharSequence item = this.menuItem != null ? this.menuItem.getTitle() : null;
        SpannableString spanTitle = new SpannableString(item);
        int color = ColorUtils.resolveColor(context, resId);
        spanTitle.setSpan(new ForegroundColorSpan(color), 0, spanTitle.length(),
                0);
        if (this.menuItem != null) {
            this.menuItem.setTitle(spanTitle);
        }
    }

    public final void setItemVisible(boolean shouldShow) {
        if (this.menuItem != null) {
            (this.menuItem).setVisible(shouldShow);
        }
    }

    public static final MenuItemWrapper createEmpty() {
        return FACTORY.createEmpty();
    }

    public static final MenuItemWrapper wrap(@Nullable
                                       MenuItem menuItem) {
        return FACTORY.wrap(menuItem);
    }

    /**
     * Its constructor is private, so FACTORY is its only instance.
     */
    public static final class Factory {
        public final MenuItemWrapper createEmpty() {
            return new MenuItemWrapper(null);
        }

        public final MenuItemWrapper wrap(@Nullable
                                    MenuItem menuItem) {
            return new MenuItemWrapper(menuItem);
        }

        private Factory() {
        }
    }
}
