/*
 * Loads and saves the NFC tags paired with (assigned to) one encounter (NfcTagListIdentifier). A
 * save sends the whole list, which replaces the one on the server; the list the server then holds
 * is cached for the identifier.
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
 * The annotation binds this command to NfcTagListIdentifier, so both get and save receive that
 * identifier type.
 */
@IdentifierType({NfcTagListIdentifier.class})
public class NfcPairCommand extends HaikuCommand<NfcTagListIdentifier, NfcTagListEntity> {

    public static final String LOAD_COMMAND_NAME = "Epic.Mobile.Nfc.GetPairedTags";
    public static final String SAVE_COMMAND_NAME = "Epic.Mobile.Nfc.SavePairedTags";

    @Override
    public Task<NfcTagListEntity> get(NfcTagListIdentifier id) {
        Request request = new Request();
        request.EncounterID = id.encounterId;
        return getClient().callWebApi(LOAD_COMMAND_NAME, request, NfcTagListEntity.class);
    }

    @Override
    public Task<MultiResponseMessage> save(final NfcTagListIdentifier id, ResourceContent<NfcTagListEntity> content) {
        Request request = new Request();
        request.EncounterID = id.encounterId;
        request.AssignedNfcTags = content.getEntity().assignedNfcTags;
        // When the save call completes, continueWith maps its result into a MultiResponseMessage.
        // The parameter id is final so the anonymous Function can capture it.
        return getClient().<Request, NfcTagListEntity>callWebApi(SAVE_COMMAND_NAME, request, NfcTagListEntity.class)
                .continueWith(new Function<NfcTagListEntity, MultiResponseMessage>() {
                    @Override
                    public MultiResponseMessage apply(NfcTagListEntity saved) {
                        // The cache update for id holds the entity the server returned, not the
                        // one that was sent. As a result, the cache reflects the server's list
                        // after the save.
                        return new MultiResponseMessage(id, CacheMessages.update(id, makeContent(saved)));
                    }
                });
    }

    // The same Request shape serves both calls. For a load, AssignedNfcTags stays null.
    public static final class Request {
        public String EncounterID;
        public List<String> AssignedNfcTags;
    }
}
