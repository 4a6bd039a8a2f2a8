/*
 * The base of the charge capture screens: a search field (getSearchLayout) above one fragment,
 * attached through attachFragment. Subclasses finish their views in onInitViews. The preference
 * list's events (PreferenceListFragment reports them to its activity) go to the attached
 * fragment that hosts the list.
 */
package com.brivitra.chargecapture.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.chargecapture.IdResources;
import com.brivitra.chargecapture.LayoutResources;
import com.brivitra.chargecapture.model.PrefListItem;
import com.brivitra.chargecapture.procedures.PreferenceListFragment;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.RemoveAdminsCallbackTag;

public class BaseActivity extends HaikuActivity implements PreferenceListFragment.PreferenceListener {
    private LinearLayout searchLayout;

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        FrameLayout frame = findViewById(getContentFrameId());
        frame.addView(LayoutInflater.from(this).inflate(LayoutResources.charge_capture_activity, frame, false));
        searchLayout = findViewById(IdResources.search_layout);
        onInitViews(savedInstanceState);
    }

    protected void onInitViews(Bundle savedInstanceState) {
    }

    protected LinearLayout getSearchLayout() {
        return searchLayout;
    }

    /** Shows the fragment the initializer gives, unless one of its class is shown already. */
    protected <F extends Fragment> void attachFragment(Class<F> fragmentClass, RemoveAdminsCallbackTag.Initializer<F> initializer) {
        if (fragmentClass.isInstance(getAttachedFragment())) {
            return;
        }
        RemoveAdminsCallbackTag<F> request = new RemoveAdminsCallbackTag<>();
        initializer.initialize(request);
        getSupportFragmentManager().beginTransaction()
                .replace(IdResources.charge_capture_container, request.getFragment(), request.getTag()).commitNow();
    }

    private Fragment getAttachedFragment() {
        return getSupportFragmentManager().findFragmentById(IdResources.charge_capture_container);
    }

    @Override
    public void onItemSelected(PrefListItem item) {
        if (getAttachedFragment() instanceof PreferenceListFragment.PreferenceListener) {
            ((PreferenceListFragment.PreferenceListener) getAttachedFragment()).onItemSelected(item);
        }
    }

    @Override
    public void onRefreshRequested() {
        if (getAttachedFragment() instanceof PreferenceListFragment.PreferenceListener) {
            ((PreferenceListFragment.PreferenceListener) getAttachedFragment()).onRefreshRequested();
        }
    }
}
