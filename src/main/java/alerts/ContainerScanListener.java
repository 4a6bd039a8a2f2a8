/*
 * Host callback for an alert result with its reason code, and for a scanned container ID.
 */
package alerts;

import com.brivitra.clinical.model.mar.AlertResult;

public interface ContainerScanListener {

    void onAlertResult(AlertResult alertResult, String reasonCode);

    void onContainerScanned(String containerID);
}
