/*
 * Fragment that shows a detail list of either my patients or unassigned patients, built on
 * BaseTrackboardFragment. onCreateView lets the base class build the view, then picks the adapter
 * by isMyPatientMode. It then refreshes the adapter, sets up the touch helper, enables stable ids,
 * registers the fragment for row clicks, attaches the adapter to the patient RecyclerView and
 * calls configureList. getDetailAdapter returns that same adapter, so it works only after
 * onCreateView. onDestroyView empties the local cache.
 */
package com.brivitra.clinical.trackboard.detaillist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.trackboard.R;
import com.brivitra.clinical.trackboard.common.BaseTrackboardFragment;
import com.brivitra.clinical.trackboard.common.ListDataProvider;
import com.brivitra.clinical.trackboard.common.TrackboardItem;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PatientListFragment2 extends BaseTrackboardFragment {
    private HashMap __localCache;
    /**
     * Set in onCreateView. Before that it is null, and every read of it ends in a throw instead of
     * returning.
     */
    private ListDataProvider<? extends TrackboardItem> detailListAdapter;

    @Override // com.brivitra.clinical.trackboard.common.BaseTrackboardFragment
    public void clearCache() {
        HashMap hashMap = this.__localCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // com.brivitra.clinical.trackboard.common.BaseTrackboardFragment
    public String getNoPatientsMessage() {
        String string = getString(R.string.no_loaded_patients);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.no_loaded_patients)");
        return string;
    }

    @Override // com.brivitra.clinical.trackboard.common.BaseTrackboardFragment
    public ListDataProvider<? extends TrackboardItem> getDetailAdapter() {
        ListDataProvider<? extends TrackboardItem> listDataProvider = this.detailListAdapter;
        if (listDataProvider != null) {
            return listDataProvider;
        }
        // Reached only before onCreateView has assigned the adapter, so this method never returns
        // null.
        Intrinsics.throwUninitializedPropertyAccessException("_detailListAdapter");
        throw null;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Both branches take the same DateFormatter from the application's locale settings. Only
        // the adapter class differs: MyPatientAdapter or UnassignedPatientAdapter.
        if (isMyPatientMode()) {
            HaikuApplication haikuApplication = getHaikuApplication();
            Intrinsics.checkNotNullExpressionValue(haikuApplication, "haikuApplication");
            DateFormatter localizer = haikuApplication.getLocale_Settings();
            Intrinsics.checkNotNullExpressionValue(localizer, "haikuApplication.epicLocalizer");
            this.detailListAdapter = new MyPatientAdapter(localizer);
        } else {
            HaikuApplication haikuApplication = getHaikuApplication();
            Intrinsics.checkNotNullExpressionValue(haikuApplication, "haikuApplication");
            DateFormatter localizer = haikuApplication.getLocale_Settings();
            Intrinsics.checkNotNullExpressionValue(localizer, "haikuApplication.epicLocalizer");
            this.detailListAdapter = new UnassignedPatientAdapter(localizer);
        }
        ListDataProvider<? extends TrackboardItem> refreshedAdapter = this.detailListAdapter;
        if (refreshedAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_detailListAdapter");
            throw null;
        }
        // The refresh runs before the touch helper is set up and before the adapter is attached to
        // the RecyclerView.
        refreshedAdapter.refreshAdapter();
        setupTouchHelper();
        ListDataProvider<? extends TrackboardItem> stableIdsAdapter = this.detailListAdapter;
        if (stableIdsAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_detailListAdapter");
            throw null;
        }
        // This must come before setAdapter below, because RecyclerView throws if stable ids change
        // while the adapter has observers.
        stableIdsAdapter.setHasStableIds(true);
        ListDataProvider<? extends TrackboardItem> clickAdapter = this.detailListAdapter;
        if (clickAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_detailListAdapter");
            throw null;
        }
        clickAdapter.setRowClickListener(this);
        RecyclerView recyclerView = getPatientRecyclerView();
        ListDataProvider<? extends TrackboardItem> listAdapter = this.detailListAdapter;
        if (listAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_detailListAdapter");
            throw null;
        }
        recyclerView.setAdapter(listAdapter);
        // configureList runs last, once the adapter is attached.
        configureList();
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared whenever the view is destroyed, so a recreated view starts with no
        // cached entries.
        clearCache();
    }
}
