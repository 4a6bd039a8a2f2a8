/*
 * Holds the view ids of the message dialog and the medication header.
 */
package com.brivitra.clinical.components;

import com.brivitra.rover.R;

public final class ComponentIds {

    public static final int closeButtonId = R.id.closeButtonId;
    public static final int fragmentContainerId = R.id.fragmentContainerId;
    public static final int subtitleId = R.id.subtitleId;
    public static final int titleId = R.id.titleId;
}
