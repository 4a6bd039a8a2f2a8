/*
 * Converts between the MAR's categories (a title and a value) and the blood pages' choice items
 * (a value and the name shown), for the reasons the blood details page offers and the admin keeps.
 */
package com.brivitra.clinical.model.blood;

import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.List;

import app.donation.model.BloodTypeItem;

public final class BloodDataController {
    private BloodDataController() {
    }

    /**
     * @return the choice item for the category; null for none.
     */
    public static BloodTypeItem copyCatToBloodCat(CategoryValue category) {
        return category == null ? null : new BloodTypeItem(category.getValue(), category.getTitle());
    }

    /**
     * @return the choice items for the categories, in their order; empty for none.
     */
    public static ArrayList<BloodTypeItem> copyCatsToBloodCats(List<CategoryValue> categories) {
        ArrayList<BloodTypeItem> items = new ArrayList<>();
        if (categories != null) {
            for (CategoryValue category : categories) {
                items.add(copyCatToBloodCat(category));
            }
        }
        return items;
    }

    /**
     * @return the category for the choice item; null for none.
     */
    public static CategoryValue copyBloodCatToCat(BloodTypeItem item) {
        return item == null ? null : new CategoryValue(item.getDisplayName(), item.getValue());
    }
}
