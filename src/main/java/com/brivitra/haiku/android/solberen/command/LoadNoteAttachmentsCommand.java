/*
 * The request and reply of Epic.Mobile.SolbeRen.LoadNoteAttachments: a note's attachments (the
 * request names the note); the reply lists the media documents.
 */
package com.brivitra.haiku.android.solberen.command;

import com.brivitra.haiku.android.mediaviewer.MediaDocument;

import java.util.List;

public final class LoadNoteAttachmentsCommand {
    private LoadNoteAttachmentsCommand() {
    }

    public static class Request {
        public String NoteID;

        public Request(String noteID) {
            NoteID = noteID;
        }
    }

    public static class Response {
        private List<MediaDocument> Documents;

        public List<MediaDocument> getDocumentList() {
            return Documents;
        }
    }
}
