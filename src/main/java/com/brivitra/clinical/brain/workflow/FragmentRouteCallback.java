/*
 * Work a route gives its delegate to run on a fragment.
 */
package com.brivitra.clinical.brain.workflow;

import androidx.fragment.app.Fragment;

public interface FragmentRouteCallback {
    void apply(Fragment fragment, int i);
}
