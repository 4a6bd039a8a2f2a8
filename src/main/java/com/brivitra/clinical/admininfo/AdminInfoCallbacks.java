/*
 * What the mileage entry (MileageClickListener) hands back to its admin info screen: the dialog
 * view it opens (so the screen can hide the keyboard for it) and, on OK, the typed mileage, the
 * mileage the record had, and the override comment and reason given for a changed value.
 */
package com.brivitra.clinical.admininfo;

import android.view.View;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;

public interface AdminInfoCallbacks {
    void onShowDialogView(View dialogView);

    void clearDialogView();

    void onMileageEntered(String newValue, String savedMileage, String comments, GenericCategoryEntity reason);
}
