/*
 * Holds the string ids of the shared clinical controls' messages and labels.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

/**
 * Names R.string ids of com.brivitra.rover.R, which getString resolves to text for the current
 * locale.
 */
public final class MessageStrings {

    /**
     * Distinct from ResourceIds.add_button_description, which is the R.id of the same name.
     */
    public static final int add_button_description = R.string.add_button_description;
    public static final int camera_scanning_permission_denied = R.string.camera_scanning_permission_denied;
    public static final int camera_scanning_permission_prompt_unavailable = R.string.camera_scanning_permission_prompt_unavailable;
    /**
     * cancel and ok are the app's own strings, not android.R.string.cancel and
     * android.R.string.ok, so their text follows the app's resource files.
     */
    public static final int cancel = R.string.cancel;
    public static final int deepLinkMessage = R.string.deepLinkMessage;
    public static final int noItems = R.string.noItems;
    public static final int ok = R.string.ok;
    public static final int open_settings = R.string.open_settings;
    public static final int other = R.string.other;
    public static final int otherDialogTitle = R.string.otherDialogTitle;
    public static final int searchHint = R.string.searchHint;
}
