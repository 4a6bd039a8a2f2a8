/*
 * Holds a single theme resource id as a compile-time constant.
 */
package app.barcode.scan;

public final class ScanResources {
    public static final int themeResId = 2130968778;
}
