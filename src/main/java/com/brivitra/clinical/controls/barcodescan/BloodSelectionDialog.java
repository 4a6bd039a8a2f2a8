/*
 * The camera scanning view DialogType.BloodSelection opens for blood selection. It scans and
 * hands on barcodes as the default view does.
 */
package com.brivitra.clinical.controls.barcodescan;

public class BloodSelectionDialog extends CameraScanDialog {
}
