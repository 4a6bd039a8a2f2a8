/*
 * One NFC tag scan: its type, when it happened and, if known, where (formatted coordinates).
 */
package com.brivitra.haiku.resources.nfc;

import java.io.Serializable;
import java.util.Date;

public class NfcScanEntity implements Serializable {
    public int scanType;
    public Date scanInstant;
    public String latitude;
    public String longitude;
}
