/*
 * Contract every cell view model meets: a cell type, which selects the layout and binding, and a
 * unique key.
 */
package com.brivitra.clinical.brain.viewmodel;

import kotlin.NotImplementedError;

public interface CellViewModel {
    CellType getCellType();

    String getUniqueKey();

    final class ViewModelDefaults {
        /**
         * Always throws NotImplementedError naming the class; the String return type only lets
         * callers write it as a return.
         */
        public static String throwUniqueKeyMissing(CellViewModel viewModel) {
            String classSimpleName = viewModel.getClass().getSimpleName();
            throw new NotImplementedError("Attempted to access uniqueKey on " + classSimpleName + ", where it has not been implemented.");
        }
    }
}
