/*
 * A view that shows a barcode image of the app (the PIN pad's PIN barcode), filling the width of
 * the container it is added to and keeping the image's proportions.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BarcodeView extends ImageView {

    public enum Type {
        BarcodePin
    }

    private final Type type;

    public BarcodeView(Context context, int drawableRes, Type type) {
        super(context);
        this.type = type;
        setImageResource(drawableRes);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Type getType() {
        return type;
    }
}
