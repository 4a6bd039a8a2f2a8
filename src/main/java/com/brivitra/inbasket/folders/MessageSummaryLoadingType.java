/*
 * Ranks summary-loading modes by version number so callers can test whether one mode is at least
 * another. It also picks the detail fragment for a mode.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.messagedetail.MessageDetailFragment;

public enum MessageSummaryLoadingType {

    Legacy(1),
    E4C(2),
    GenericReport(3);

    private final int versionNumber;

    MessageSummaryLoadingType(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public final boolean isAtLeast(MessageSummaryLoadingType type) {
        return versionNumber >= type.versionNumber;
    }

    public final Class<? extends BaseMessageFragment<?>> getMessageViewFragmentClass(MessageTypeInfo typeDefinition) {
        Class fragmentClass;
        // GenericReport, the highest rank, always gets MessageDetailFragment. E4C (2 >= 3 is
        // false) and Legacy ask the type definition instead.
        if (this.isAtLeast(MessageSummaryLoadingType.GenericReport)) {
            fragmentClass = MessageDetailFragment.class;
        } else {
            fragmentClass = typeDefinition.getMessageViewFragmentClass();
        }
        return fragmentClass;
    }
}
