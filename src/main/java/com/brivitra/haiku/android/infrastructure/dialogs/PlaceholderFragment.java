/*
 * Plain fragment that inflates the placeholder_fragment layout and sets both its title and
 * subtitle to CommonStrings.DEFAULT in onCreate.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.android.CommonStrings;
import com.brivitra.android.TitledFragment;
import com.brivitra.haiku.android.ResourceIds;

public class PlaceholderFragment extends TitledFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonStrings text = CommonStrings.DEFAULT;
		setTitle(text);
		setSubtitle(text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, since the fragment framework adds the
		// returned view itself.
		return inflater.inflate(ResourceIds.placeholder_fragment, container, false);
	}

}
