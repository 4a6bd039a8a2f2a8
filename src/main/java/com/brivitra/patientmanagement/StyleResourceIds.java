/*
 * One compile-time int constant, inlined wherever it is read.
 */
package com.brivitra.patientmanagement;

public final class StyleResourceIds {
    public static final int themeStyleId = 2131952182;
}
