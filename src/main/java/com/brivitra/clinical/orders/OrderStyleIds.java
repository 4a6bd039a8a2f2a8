/*
 * Holds a single int compile-time constant, inlined wherever it is read.
 */
package com.brivitra.clinical.orders;

public final class OrderStyleIds {
    public static final int orderStyle = 2131952177;
}
