/*
 * The layouts of the lab screens (question responses, collection, order inquiry, labels), by
 * resource id.
 */
package app.resource.ids;

import com.brivitra.rover.R;

public final class AppLayouts {
    private AppLayouts() {
    }

    public static final int AlertDialogEditText = R.layout.AlertDialogEditText;
    public static final int answerItem = R.layout.answerItem;
    public static final int collection_banners = R.layout.collection_banners;
    public static final int dateTimeResponseView = R.layout.dateTimeResponseView;
    public static final int free_text_response_view = R.layout.free_text_response_view;
    public static final int lab_empty_row = R.layout.lab_empty_row;
    public static final int lab_order_info_dialog = R.layout.lab_order_info_dialog;
    public static final int lab_order_row = R.layout.lab_order_row;
    public static final int lab_specimen_header = R.layout.lab_specimen_header;
    public static final int labelListHeader = R.layout.labelListHeader;
    public static final int labelListRow = R.layout.labelListRow;
    public static final int loadingFooter = R.layout.loadingFooter;
    public static final int multiple_response_dialog = R.layout.multiple_response_dialog;
    public static final int multiple_response_view = R.layout.multiple_response_view;
    public static final int print_label_stepper = R.layout.print_label_stepper;
    public static final int specimen_footer_row = R.layout.specimen_footer_row;
    public static final int specimen_row = R.layout.specimen_row;
    public static final int textResponseView = R.layout.textResponseView;
}
