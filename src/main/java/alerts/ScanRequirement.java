/*
 * The scanning levels a BarcodeValidationFragment can be given: None, Required or RequiredWithID.
 */
package alerts;

public enum ScanRequirement {
	None,
	Required,
	RequiredWithID
}
