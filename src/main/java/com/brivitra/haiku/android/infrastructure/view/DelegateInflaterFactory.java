/*
 * The activity's layout inflater factory: every view is created through the AppCompat delegate,
 * so layouts get the AppCompat widgets and theming while the activity keeps the one factory slot.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

public class DelegateInflaterFactory implements LayoutInflater.Factory2 {
    private final AppCompatDelegate delegate;

    public DelegateInflaterFactory(AppCompatDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return delegate.createView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }
}
