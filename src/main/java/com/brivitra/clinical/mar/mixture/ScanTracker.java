/*
 * Holds the mutable state of one component-scan run: the admin, a ComponentMatcher over the
 * admin's ingredients, the queue of component barcodes still to replay, and the ingredients still
 * unclaimed. ScanResultHandler changes both lists directly through the getters.
 */
package com.brivitra.clinical.mar.mixture;

import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.Medication;

import java.util.ArrayList;
import java.util.List;

final class ScanTracker {
    private final Admin admin;
    private final ComponentMatcher matcher;
    private final List<AdditionalInfo> componentInfos;
    private final List<Ingredient> remainingIngredients;

    public ScanTracker(final Admin admin, final Medication medication) {
        this.admin = admin;
        this.matcher = new ComponentMatcher(admin.getIngredients());
        // A copy, so removals here leave the admin's list intact, while the matcher works on the
        // admin's list itself.
        this.remainingIngredients = new ArrayList<>(admin.getIngredients());
        List<AdditionalInfo> componentScanInfos = new ArrayList<>();
        // Only infos flagged as component scans enter the queue, in their original order.
        for (AdditionalInfo info : admin.getAdditionalInfo()) {
            if (info.isComponentScan()) {
                componentScanInfos.add(info);
            }
        }
        this.componentInfos = new ArrayList<>(componentScanInfos);
    }

    public Admin getAdmin() {
        return admin;
    }

    public ComponentMatcher getMatcher() {
        return matcher;
    }

    public List<AdditionalInfo> getComponentInfos() {
        return componentInfos;
    }

    public List<Ingredient> getRemainingIngredients() {
        return remainingIngredients;
    }

    public boolean isComplete() {
        // If either list is empty the run ends. For example, with 3 ingredients and 2 barcodes,
        // the run is complete after both barcodes are used even if one ingredient is still
        // unclaimed.
        return remainingIngredients.isEmpty() || componentInfos.isEmpty();
    }
}
