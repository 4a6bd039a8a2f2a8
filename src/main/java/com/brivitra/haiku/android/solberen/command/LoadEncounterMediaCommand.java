/*
 * The request and reply of Epic.Mobile.SolbeRen.LoadEncounterMedia: an encounter's media (the
 * request names the encounter's ID and DAT); the reply lists the media documents.
 */
package com.brivitra.haiku.android.solberen.command;

import com.brivitra.haiku.android.mediaviewer.MediaDocument;

import java.util.List;

public final class LoadEncounterMediaCommand {
    private LoadEncounterMediaCommand() {
    }

    public static class Request {
        public String EncounterID;
        public String EncounterDAT;

        public Request(String encounterID, String encounterDAT) {
            EncounterID = encounterID;
            EncounterDAT = encounterDAT;
        }
    }

    public static class Response {
        private List<MediaDocument> Documents;

        public List<MediaDocument> getDocumentList() {
            return Documents;
        }
    }
}
