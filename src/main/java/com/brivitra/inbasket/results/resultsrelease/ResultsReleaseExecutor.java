/*
 * Runs ReleaseResults on a legacy server: the results are released by the server's command on the
 * message.
 */
package com.brivitra.inbasket.results.resultsrelease;

import com.brivitra.inbasket.executor.LegacyCommandExecutor;

public class ResultsReleaseExecutor extends LegacyCommandExecutor {
}
