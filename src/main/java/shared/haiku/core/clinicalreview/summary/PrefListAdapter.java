/*
 * The summary of one resulted order (for servers without the in-basket results table): the
 * order's result report for the patient, as the message's results screen shows it.
 */
package shared.haiku.core.clinicalreview.summary;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.inbasket.results.MessageResultsFragment;

public class PrefListAdapter extends MessageResultsFragment {
    public static Bundle createSummaryArguments(String orderId, String orderDAT, String title, Patient patient, boolean showTrend) {
        return createResultsArguments(orderId, null, null, title, patient);
    }
}
