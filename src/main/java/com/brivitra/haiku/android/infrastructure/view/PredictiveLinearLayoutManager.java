/*
 * A vertical list layout that reports support for predictive item animations, so the list can
 * animate rows as pages are added or the list is cleared.
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class PredictiveLinearLayoutManager extends LinearLayoutManager {
    public PredictiveLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
