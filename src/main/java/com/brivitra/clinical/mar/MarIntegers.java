/*
 * The MAR's integer values, by resource id.
 */
package com.brivitra.clinical.mar;

public final class MarIntegers {
    private MarIntegers() {
    }

    public static final int commentMaxLength = R.integer.commentMaxLength_mar;
    public static final int rxMessageMaxLength = R.integer.rxMessageMaxLength_mar;
}
