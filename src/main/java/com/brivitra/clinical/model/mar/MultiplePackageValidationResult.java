/*
 * What the check of a dose dispensed in several packages found: nothing wrong, too few or too many
 * packages scanned, a dispense that does not match, a single package where several were expected
 * (originally or as scanned), or nothing known.
 */
package com.brivitra.clinical.model.mar;

import java.util.Arrays;
import java.util.EnumSet;

public enum MultiplePackageValidationResult {
    NoError,
    UnderScan,
    OverScan,
    DispenseMismatch,
    OriginalIsSinglePackage,
    ScannedSinglePackage,
    Unknown;

    /**
     * @return the set of the given results (empty for none).
     */
    public static EnumSet<MultiplePackageValidationResult> setOfResults(MultiplePackageValidationResult... results) {
        EnumSet<MultiplePackageValidationResult> set = EnumSet.noneOf(MultiplePackageValidationResult.class);
        set.addAll(Arrays.asList(results));
        return set;
    }
}
