/*
 * The file wizard of an order session (servers with ORDERS_FILE_WIZARD): files the session's
 * diagnoses through the wizard's steps and tells its Host when done; it is processing until then.
 */
package com.brivitra.clinical.orders.filewizard;

import com.brivitra.clinical.orders.dxwizard.DxWizardStepsFragment;

import shared.clinical.dxwizard.DxRequirementListener;

public class FileWizardFragment extends DxWizardStepsFragment {
    public interface Host extends DxRequirementListener {
    }

    private boolean processing = true;

    public boolean isProcessing() {
        return processing;
    }

    @Override
    protected void finishRequirement(boolean canceled) {
        processing = false;
        super.finishRequirement(canceled);
    }
}
