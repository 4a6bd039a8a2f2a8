/*
 * Loads and saves the NFC tag reads (scans) recorded for one encounter in a context
 * (NfcScanListIdentifier). A save sends the whole list, which replaces the one on the server; the
 * list the server then holds is cached for the identifier.
 */
package com.brivitra.haiku.resources.nfc;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.support.Function;

import java.util.List;

/**
 * The annotation binds this command to NfcScanListIdentifier, so both calls receive an encounter
 * id and a context.
 */
@IdentifierType({NfcScanListIdentifier.class})
public class NfcReadCommand extends HaikuCommand<NfcScanListIdentifier, NfcScanListEntity> {

    public static final String LOAD_COMMAND_NAME = "Epic.Mobile.Nfc.GetTagReads";
    public static final String SAVE_COMMAND_NAME = "Epic.Mobile.Nfc.SaveTagReads";

    @Override
    public Task<NfcScanListEntity> get(NfcScanListIdentifier id) {
        // Passing null scans means a load sends only EncounterID and Context. The server's entity
        // is returned unchanged.
        return getClient().callWebApi(LOAD_COMMAND_NAME, request(id, null), NfcScanListEntity.class);
    }

    @Override
    public Task<MultiResponseMessage> save(final NfcScanListIdentifier id, ResourceContent<NfcScanListEntity> content) {
        // The request comes from the same helper that get uses, so a save targets the same
        // encounter and context as a load of this identifier.
        return getClient().<Request, NfcScanListEntity>callWebApi(SAVE_COMMAND_NAME, request(id, content.getEntity().nfcScans), NfcScanListEntity.class)
                .continueWith(new Function<NfcScanListEntity, MultiResponseMessage>() {
                    @Override
                    public MultiResponseMessage apply(NfcScanListEntity saved) {
                        // The cache for id is updated with the list the server returned after
                        // saving, rather than with the list that was sent. The final id is
                        // captured by the anonymous Function.
                        return new MultiResponseMessage(id, CacheMessages.update(id, makeContent(saved)));
                    }
                });
    }

    // Both get and save build their requests here, which keeps EncounterID and Context taken from
    // the identifier in the same way. Only the scans differ: null for a load and the entity's list
    // for a save.
    private static Request request(NfcScanListIdentifier id, List<NfcScanEntity> scans) {
        Request request = new Request();
        request.EncounterID = id.encounterId;
        request.Context = id.context;
        request.NfcScans = scans;
        return request;
    }

    // NfcScans is null in a load request and holds the scan entities in a save request.
    public static final class Request {
        public String EncounterID;
        public String Context;
        public List<NfcScanEntity> NfcScans;
    }
}
