/*
 * Holds a fragment given through wrapFragment or setChildFragment. When its view is created, it
 * inflates BloodLayoutIds.layoutButton and passes that fragment, together with
 * IdResources.fragment_container, to a transaction from its own child fragment manager.
 */
package com.brivitra.clinical.blood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.blood.BloodLayoutIds;
import com.brivitra.clinical.blood.IdResources;

public class FragmentWrapper extends Fragment {
    Fragment childFragment;

    public static FragmentWrapper wrapFragment(Fragment f) {
        FragmentWrapper fw = new FragmentWrapper();
        fw.setChildFragment(f);
        return fw;
    }

    public Fragment getChildFragment() {
        return childFragment;
    }

    public void setChildFragment(Fragment childFragment) {
        this.childFragment = childFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(BloodLayoutIds.layoutButton, container, false);

        FragmentTransaction t = this.getChildFragmentManager().beginTransaction();
        // The inflated layout is returned whether or not a child fragment was set; with no child,
        // nothing is passed to the transaction.
        if (childFragment!=null && !childFragment.isAdded()) {
            t.add(IdResources.fragment_container, childFragment);
            t.commit();
        }
        return view;
    }
}
