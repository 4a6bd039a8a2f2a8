/*
 * Told when a diagnosis requirement (the diagnosis wizard) ends: canceled is true when it was
 * given up or failed, false when the diagnoses were filed.
 */
package shared.clinical.dxwizard;

public interface DxRequirementListener {
    void onRequirementResult(DxRequirementFragment requirement, boolean canceled);
}
