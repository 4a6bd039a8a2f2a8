/*
 * The formulary status of an order on its card, as a short text.
 */
package com.brivitra.clinical.orders.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

public class FormularyStatusView extends AppCompatTextView {
    public FormularyStatusView(Context context) {
        super(context);
    }
}
