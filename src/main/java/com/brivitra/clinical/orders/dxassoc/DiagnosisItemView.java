/*
 * Displays one diagnosis as its name plus a line with the code set and code, hiding that line when
 * both are empty. DiagnosisListAdapter creates and reuses these rows and calls setDiagnosis for
 * each position.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderAttrs;
import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.model.clinical.diagnosis.Diagnosis;

public class DiagnosisItemView extends LinearLayout {

    private final TextView nameView;
    private final View codeSetContainer;
    private final TextView codeSetView;
    private final TextView codeView;

    public DiagnosisItemView(Context context) {
        // Takes its style from the diagnosisItemStyle theme attribute and inflates its layout into
        // itself, so the child lookups below work at once.
        super(context, null, OrderAttrs.diagnosisItemStyle);
        this.setOrientation(LinearLayout.VERTICAL);
        inflate(context, OrderLayouts.diagnosis_item, this);

        nameView = (TextView) findViewById(OrderViewIds.diagnosis_name);
        codeSetContainer = findViewById(OrderViewIds.code_container);
        codeSetView = (TextView) findViewById(OrderViewIds.code_set);
        codeView = (TextView) findViewById(OrderViewIds.code);
    }

    public void setDiagnosis(Diagnosis diagnosis) {
        nameView.setText(diagnosis.getName());

        // Visibility is set in both branches, so a reused row never keeps the previous diagnosis's
        // state; if only one of code or code set is present, the line still shows.
        if (TextHelper.isEmptyText(diagnosis.getCode()) && TextHelper.isEmptyText(diagnosis.getCodeSet())) {
            codeSetContainer.setVisibility(View.GONE);
        } else {
            codeSetView.setText(diagnosis.getCodeSet());
            codeView.setText(diagnosis.getCode());
            codeSetContainer.setVisibility(View.VISIBLE);
        }
    }
}
