/*
 * The error code of a SaveMSOrders reply; TLSaveMSErrorNone when the save went through.
 */
package com.brivitra.clinical.model.worklist;

public enum SaveMSError {
    TLSaveMSErrorNone,
    TLSaveMSErrorLock,
    TLSaveMSErrorFile,
    TLSaveMSErrorBarcode
}
