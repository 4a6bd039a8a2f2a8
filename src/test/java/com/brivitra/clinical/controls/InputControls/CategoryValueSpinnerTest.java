/*
 * A category spinner's field type decides its rules: a dose (like rate, duration and action) keeps
 * its choice when it is chosen again, while a site clears; a PCA dosing parameter field is locked
 * once its value is set.
 */
package com.brivitra.clinical.controls.InputControls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.model.CategoryValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryValueSpinnerTest {

    private final List<CategoryValue> items = Arrays.asList(new CategoryValue("5 mg", "1"), new CategoryValue("10 mg", "2"));

    @Test
    public void fieldTypeDecidesClearingAndLocking() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        CategoryValueSpinner dose = spinner(activity, AdminFieldType.Dose);
        dose.selectValueAt(1);
        dose.selectValueAt(1);
        assertEquals(3, dose.getSelectedItemPosition());

        CategoryValueSpinner site = spinner(activity, AdminFieldType.Site);
        site.selectValueAt(1);
        site.selectValueAt(1);
        assertEquals(0, site.getSelectedItemPosition());

        CategoryValueSpinner lockout = spinner(activity, AdminFieldType.Lockout);
        lockout.setSelection(items.get(0));
        assertEquals(2, lockout.getSelectedItemPosition());
        assertFalse(lockout.isEnabled());
        dose.setSelection(items.get(0));
        assertTrue(dose.isEnabled());
    }

    private CategoryValueSpinner spinner(Activity activity, AdminFieldType type) {
        CategoryValueSpinner spinner = new CategoryValueSpinner(activity);
        spinner.setAdminFieldType(type);
        spinner.setItems(items, DataRequirement.None);
        return spinner;
    }
}
