/*
 * Three integer limits, each starting at the matching ColorIds constant, so every new instance
 * begins with those defaults. The setters accept any int, and nothing keeps the lower, middle and
 * upper limits in order.
 */
package app.donation.model;

import app.barcode.scan.ColorIds;

public class ThresholdSettings {

    private int lowerLimit = ColorIds.lowerLimit;
    private int upperLimit = ColorIds.upperLimit;
    private int middleLimit = ColorIds.middleLimit;

    public int getLowerLimit() {
        return lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public int getMiddleLimit() {
        return middleLimit;
    }

    public void setLowerLimit(int limit) {
        lowerLimit = limit;
    }

    public void setUpperLimit(int limit) {
        upperLimit = limit;
    }

    public void setMiddleLimit(int limit) {
        middleLimit = limit;
    }
}
