/*
 * Names the list of NFC tag scans recorded for one encounter in a context (the encounter DAT).
 */
package com.brivitra.haiku.resources.nfc;

import com.brivitra.switchboard.Identifier;

public class NfcScanListIdentifier extends Identifier {
    public final String encounterId;
    public final String context;

    public NfcScanListIdentifier(String encounterId, String context) {
        super(encounterId, context);
        this.encounterId = encounterId;
        this.context = context;
    }

    @Override
    public String getURI() {
        return "nfc/scans/" + encounterId + "/" + context;
    }

    @Override
    public NfcScanListIdentifier copy() {
        return new NfcScanListIdentifier(encounterId, context);
    }
}
