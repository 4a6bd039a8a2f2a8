/*
 * Shows one tab of the blood order list. createForType stores the tab tag as secure arguments, and
 * the list adapter is a BloodMedicationAdapter over the current list and the host's session, with
 * blood-specific texts for each empty state.
 */
package com.brivitra.clinical.blood.fragments;

import android.widget.ListAdapter;

import com.brivitra.clinical.blood.BloodMedicationAdapter;
import com.brivitra.clinical.blood.StringResources;
import com.brivitra.clinical.mar.medlist.MedListTabFragment;

public class BloodUnitListFragment extends MedListTabFragment {

    public static BloodUnitListFragment createForType(int tag) {
        BloodUnitListFragment fragment = new BloodUnitListFragment();

        fragment.setSecureArguments(createTabArgs(tag));

        return fragment;
    }

    @Override
    protected int getEmptySubtitleRes() {
        return StringResources.empty_list_subtitle;
    }

    @Override
    protected ListAdapter createListAdapter() {
        return new BloodMedicationAdapter(getCurrentList(), getFragmentHost().getSession(), this.haikuCore, this.getHaikuActivity());
    }

    @Override
    protected int getEmptyMessageRes() {
        return StringResources.no_blood_orders;
    }

    @Override
    protected int getTimelineEmptyRes() {
        return StringResources.empty_timeline;
    }
}
