/*
 * Colours of the secure chat screens.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

/**
 * Each field copies the id of the like-named colour resource. Secure chat code can therefore use
 * ColorIds without importing the rover R class.
 */
public final class ColorIds {
    public static final int important_bar_default = R.color.important_bar_default;
    public static final int preview_text_read = R.color.preview_text_read;
    public static final int preview_text_unread = R.color.preview_text_unread;
    /**
     * Shares its name with a field in StringIds, but this one points to R.color and the other to
     * R.string, so they are different resources.
     */
    public static final int priority_important = R.color.priority_important;
    public static final int priority_urgent = R.color.priority_urgent;
    public static final int receipt_icon_tint = R.color.receipt_icon_tint;
    public static final int status_message_background = R.color.status_message_background;
}
