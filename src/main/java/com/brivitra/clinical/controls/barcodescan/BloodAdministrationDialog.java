/*
 * The camera scanning view DialogType.BloodAdministration opens while a blood administration's
 * details are on screen. It scans and hands on barcodes as the default view does.
 */
package com.brivitra.clinical.controls.barcodescan;

public class BloodAdministrationDialog extends CameraScanDialog {
}
