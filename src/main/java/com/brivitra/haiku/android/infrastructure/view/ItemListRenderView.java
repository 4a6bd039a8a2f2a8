/*
 * A vertical list of items, each shown as a title view followed by its content view, built by the
 * subclass's hooks. setItems rebuilds the list; refresh builds it again from the same items.
 * Items the subclass reports invisible are left out.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListRenderView<T> extends LinearLayout {
    private final List<T> items = new ArrayList<>();

    public ItemListRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    protected abstract View createTextView(T item);

    protected abstract View createAlertView(T item);

    protected abstract boolean isItemVisible(T item);

    protected abstract void onRenderStart();

    protected abstract void onRenderEnd();

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        refresh();
    }

    public void refresh() {
        onRenderStart();
        removeAllViews();
        for (T item : items) {
            if (isItemVisible(item)) {
                addView(createTextView(item));
                addView(createAlertView(item));
            }
        }
        onRenderEnd();
    }
}
