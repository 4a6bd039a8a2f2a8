/*
 * Fragment callback that shows a prepared dialog fragment when it is applied to an owner fragment.
 */
package com.brivitra.clinical.brain.workflow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public final class DialogFragmentAction implements FragmentRouteCallback {

    private final DialogFragment dialogFragment;
    private final String key;

    public DialogFragmentAction(DialogFragment dialogFragment,
                                String key) {
        this.dialogFragment = dialogFragment;
        this.key = key;
    }

    @Override
    public void apply(Fragment owner, int requestCode) {
        // The dialog is shown in the owner's child fragment manager with key as its tag;
        // requestCode is unused.
        dialogFragment.show(owner.getChildFragmentManager(), key);
    }
}
