/*
 * Holds one compile-time int constant, inlined into each class reading it.
 */
package app.barcode.scan;

public final class StyleIds {
    public static final int styleId=2131952488;
}
