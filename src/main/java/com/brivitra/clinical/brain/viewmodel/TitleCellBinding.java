/*
 * Binds a TextCellViewModel to a cell's title label, for CellType.ChunkHeader cells.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.brain.R;

import kotlin.jvm.internal.Intrinsics;

public final class TitleCellBinding extends CellBinding<TextCellViewModel> {
    private final TextView titleLabel;

    @Override
    public void bindView() {
        // The label shows the model's text after a fixed prefix.
        String text = "Big boi: " + super.getViewModel().getText();
        titleLabel.setText(text);
    }

    public TitleCellBinding(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        // The layout must contain title_label; a missing view fails here, at construction, not at
        // bind time.
        View findViewById = view.findViewById(R.id.title_label);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.title_label)");
        titleLabel = (TextView) findViewById;
    }
}
