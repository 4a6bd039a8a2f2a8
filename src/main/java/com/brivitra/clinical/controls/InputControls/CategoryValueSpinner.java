/*
 * Binds GenericCategorySpinner to CategoryValue so it can be used from layouts and code without a
 * type argument. Both constructors pass straight to the parent, which installs the touch listener
 * that hides the keyboard.
 */
package com.brivitra.clinical.controls.InputControls;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.model.CategoryValue;

/**
 * This class can be used instead of using a {@link GenericCategorySpinner} to populate a spinner with {@link CategoryValue}
 * objects.
 */
public class CategoryValueSpinner extends GenericCategorySpinner<CategoryValue> {

    public CategoryValueSpinner(Context context) {
        super(context);
    }

    public CategoryValueSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
