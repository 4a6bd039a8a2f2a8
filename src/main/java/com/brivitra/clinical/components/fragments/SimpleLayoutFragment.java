/*
 * Fragment that inflates one fixed layout and returns it as its view, with no arguments, state or
 * listeners.
 */
package com.brivitra.clinical.components.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.components.ComponentLayouts;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

/**
 * Loads and returns a simple single layout.
 */
public class SimpleLayoutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the container to the fragment framework.
		return inflater.inflate(ComponentLayouts.simpleLayout, container, false);
	}
}
