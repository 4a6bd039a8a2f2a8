/*
 * Names the list of NFC tag UUIDs assigned to one encounter.
 */
package com.brivitra.haiku.resources.nfc;

import com.brivitra.switchboard.Identifier;

public class NfcTagListIdentifier extends Identifier {
    public final String encounterId;

    public NfcTagListIdentifier(String encounterId) {
        super(encounterId);
        this.encounterId = encounterId;
    }

    @Override
    public String getURI() {
        return "nfc/tags/" + encounterId;
    }

    @Override
    public NfcTagListIdentifier copy() {
        return new NfcTagListIdentifier(encounterId);
    }
}
