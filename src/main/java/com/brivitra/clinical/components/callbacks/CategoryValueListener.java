/*
 * Callback that receives a chosen CategoryValue through the generic accept method.
 */
package com.brivitra.clinical.components.callbacks;

import com.brivitra.model.CategoryValue;

public interface CategoryValueListener extends ValueCallback<CategoryValue> {
}
