/*
 * A dialog of the order composer that picks one category for an item of the order; the choice (or
 * its cancel) goes to the fragment that opened it, else to the activity, as a SelectionListener.
 */
package com.brivitra.clinical.orders.composer;

import com.brivitra.clinical.orders.model.OCItemType;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;

public abstract class OrderComposerBaseDialog extends BaseDialogFragment {
    public interface SelectionListener {
        void onComposerItemSelected(OCItemType itemType, GenericCategory category);

        void onComposerSelectionCanceled(OCItemType itemType);
    }

    protected abstract OCItemType getItemType();

    protected void commitSelection(GenericCategory category) {
        getListener().onComposerItemSelected(getItemType(), category);
    }

    protected void cancelSelection() {
        getListener().onComposerSelectionCanceled(getItemType());
    }

    private SelectionListener getListener() {
        return getParentFragment() instanceof SelectionListener
                ? (SelectionListener) getParentFragment() : (SelectionListener) getActivity();
    }
}
