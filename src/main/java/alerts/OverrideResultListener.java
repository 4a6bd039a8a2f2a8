/*
 * Callback for an override decision, carrying the result, an OON value and the chosen reason code.
 */
package alerts;

import com.brivitra.clinical.model.mar.AlertResult;

public interface OverrideResultListener {

    public void onOverrideResult(AlertResult alertResult, String OON, String reasonCode);

}
