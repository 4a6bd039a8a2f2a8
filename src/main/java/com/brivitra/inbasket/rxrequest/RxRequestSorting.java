/*
 * The rows of the refill request folder: the patient (or the folder's unknown-patient text), the
 * subject and the sent time, as the report-style folders show them.
 */
package com.brivitra.inbasket.rxrequest;

import android.text.TextUtils;
import android.widget.TextView;

import com.brivitra.inbasket.MessageListSection;
import com.brivitra.inbasket.R;

final class RxRequestSorting {
    private RxRequestSorting() {
    }

    static final MessageListSection.ViewHolderFactory<RxRequest> ITEM_COMPARATOR = itemView -> new MessageListSection<RxRequest>(itemView) {
        @Override
        public void bind(RxRequest item, com.brivitra.inbasket.ListItemContext listContext) {
            ((TextView) itemView.findViewById(R.id.ib_report_row_patient)).setText(TextUtils.isEmpty(item.getPatientName())
                    ? getContext().getString(listContext.getUnknownPatientRes()) : item.getPatientName());
            ((TextView) itemView.findViewById(R.id.ib_report_row_subject)).setText(item.getSubject());
            ((TextView) itemView.findViewById(R.id.ib_report_row_date)).setText(item.getSentInstant());
        }
    };
}
