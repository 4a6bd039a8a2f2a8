/*
 * Holds two zero-valued defaults and two one-element integer arrays, named for style and layout
 * attributes, as shared constants.
 */
package com.brivitra.clinical.flowsheets;

public final class FlowsheetAttrs {
    public static final int defaultStyle = 0;
    public static final int defaultValue = 0;

    public static final int[] styleableAttrs = new int [] {
            2130969050
    };

    public static final int[] layoutAttrs = new int [] {
            2130969183
    };
}
