/*
 * String resource ids of the patient summary screens.
 */
package solberen;

import com.brivitra.rover.R;

/**
 * Gathers each string id the summary screens use under one name, read from the app's R class, so
 * callers in this package need not import R themselves.
 */
public final class StringResources {
    public static final int patientSummaryTitle = R.string.patientSummaryTitle;
    public static final int resultsTitle = R.string.resultsTitle;
    public static final int resultsEmpty = R.string.resultsEmpty;
    public static final int resultReportTitle = R.string.resultReportTitle;
    public static final int encountersTitle = R.string.encountersTitle;
    public static final int encountersEmpty = R.string.encountersEmpty;
    public static final int encounterReportTitle = R.string.encounterReportTitle;
    public static final int documentTitle = R.string.documentTitle;
    public static final int documentUnavailable = R.string.documentUnavailable;
    public static final int swipeHint = R.string.swipeHint;
    public static final int swipeHintAction = R.string.swipeHintAction;

    /**
     * Private so the holder is never instantiated; it only carries constants.
     */
    private StringResources() {
    }
}
