/*
 * What a release-results command carries: the results message and whether released results may
 * be withdrawn again.
 */
package com.brivitra.inbasket.results.resultsrelease;

import com.brivitra.inbasket.results.ResultsMessage;

import java.io.Serializable;

public class ResultsReleaseParameters implements Serializable {
    private final ResultsMessage message;
    private final boolean canUnrelease;

    public ResultsReleaseParameters(ResultsMessage message, boolean canUnrelease) {
        this.message = message;
        this.canUnrelease = canUnrelease;
    }

    public ResultsMessage getMessage() {
        return message;
    }
}
