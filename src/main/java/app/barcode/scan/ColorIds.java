/*
 * The default colours of a blood unit's page (ThresholdSettings): the page's background, the
 * field frames' tint and the tint between them.
 */
package app.barcode.scan;

public final class ColorIds {
    public static final int lowerLimit = 0xFFFFFFFF;
    public static final int upperLimit = 0xFFE3E8EE;
    public static final int middleLimit = 0xFFB0BEC5;
}
