/*
 * Callback that receives a CategoryMeasurable through the generic accept method.
 */
package com.brivitra.clinical.components.callbacks;

import com.brivitra.clinical.model.mar.CategoryMeasurable;

public interface CategoryMeasurableListener extends ValueCallback<CategoryMeasurable> {
}
