/*
 * Layout resource ids of the in-basket screens.
 */
package com.brivitra.inbasket;

public final class InBasketLayouts {
    public static final int attachment_viewer = R.layout.ib_attachment_viewer;
    public static final int picker_list_item = R.layout.ib_picker_list_item;
    public static final int fragmentMessageDetail = R.layout.ib_message_detail_report;
    public static final int layoutMessageDetailsLayout = R.layout.ib_message_details;

    private InBasketLayouts() {
    }
}
