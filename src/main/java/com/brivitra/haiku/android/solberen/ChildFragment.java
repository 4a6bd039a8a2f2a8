/*
 * A screen's nested child page. It has no content of its own: the first commit gives only its
 * auto-load switch, which its host sets.
 */
package com.brivitra.haiku.android.solberen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

public class ChildFragment extends BaseFragment {
    private boolean autoLoad;

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
