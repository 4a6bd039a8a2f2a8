/*
 * The state of a chart correction open on an admin.
 */
package com.brivitra.clinical.model.mar;

public enum ChartCorrectionStatus {
    Open, Closed
}
