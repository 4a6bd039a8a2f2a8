/*
 * Holds one layout resource identifier as a compile-time constant.
 */
package com.brivitra.clinical.flowsheets;

/**
 * Layout resource identifiers.
 */
public final class LayoutIds
{
    public static final int layoutResId = 2131427342;
}
