/*
 * The view ids the blood pages look up: the container their child pages go in and the frame the
 * scan button moves between the page and its dialog.
 */
package com.brivitra.clinical.blood;

import com.brivitra.rover.R;

public final class IdResources {
    public static final int fragment_container = R.id.fragment_container;
    public static final int scan_button_frame = R.id.scan_button_frame_blood;
}
