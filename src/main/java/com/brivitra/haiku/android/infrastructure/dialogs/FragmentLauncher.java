/*
 * Launches a fragment of a given class with arguments under a tag.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface FragmentLauncher {
	<F extends Fragment> F launchFragment(Class<F> fragmentClass, Bundle args, String tag);
}
