/*
 * The outcome of matching one component scan against a mixture: what the scan found and the
 * ingredients it concerns (none when nothing was found).
 */
package com.brivitra.clinical.model.mar;

import java.util.Collections;
import java.util.List;

/**
 * Every constructor funnels into the first one, so the rule that a null ingredient list becomes
 * empty applies to all of them.
 */
public class ComponentResultData {
    private final ComponentScanData scanData;
    private final List<Ingredient> ingredients;

    public ComponentResultData(ComponentScanData scanData, List<Ingredient> ingredients) {
        this.scanData = scanData;
        // A null list becomes the immutable empty list, so getIngredients never returns null;
        // adding to that empty list throws UnsupportedOperationException, and a non-null list is
        // stored as passed, not copied.
        this.ingredients = ingredients != null ? ingredients : Collections.<Ingredient>emptyList();
    }

    /**
     * Only the result is known here: the ERX ID and product name stay null and there are no
     * ingredients.
     */
    public ComponentResultData(ComponentScanResult result) {
        this(new ComponentScanData(result, null, null), null);
    }

    public ComponentResultData(ComponentScanResult result, List<Ingredient> ingredients) {
        this(new ComponentScanData(result, null, null), ingredients);
    }

    /**
     * The ERX ID is kept with the result while the product name stays null.
     */
    public ComponentResultData(ComponentScanResult result, List<Ingredient> ingredients, String erxID) {
        this(new ComponentScanData(result, erxID, null), ingredients);
    }

    public ComponentResultData(ComponentScanResult result, List<Ingredient> ingredients, String erxID, String productName) {
        this(new ComponentScanData(result, erxID, productName), ingredients);
    }

    public ComponentScanData getScanData() {
        return scanData;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }
}
