/*
 * The result of a patient barcode scan, as patient lookup screens hand it to their
 * ScanResultListener.
 */
package com.brivitra.patientmanagement;

import java.io.Serializable;

public final class ScanResult2 implements Serializable {
}
