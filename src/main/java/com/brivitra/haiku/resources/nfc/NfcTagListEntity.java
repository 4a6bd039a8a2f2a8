/*
 * The NFC tag UUIDs assigned to an encounter, or the server's error message.
 */
package com.brivitra.haiku.resources.nfc;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Entity;

import java.util.List;

public class NfcTagListEntity extends Entity {
    public EncounterIdentifier encounter;
    public List<String> assignedNfcTags;
    public String errorMessage;
}
