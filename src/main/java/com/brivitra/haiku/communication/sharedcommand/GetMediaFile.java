/*
 * The request and reply of the GetMediaFile service, shared by the screens that show media
 * (wound images, provider photos): the document's id, and the file's bytes (base64 on the wire).
 */
package com.brivitra.haiku.communication.sharedcommand;

import java.io.Serializable;

public final class GetMediaFile {
    private GetMediaFile() {
    }

    public static class Request implements Serializable {
        private String _dcsID;

        public Request(String dcsID) {
            _dcsID = dcsID;
        }

        private String _ini;

        public void setIni(String ini) {
            _ini = ini;
        }
    }

    public static class Response implements Serializable {
        private byte[] _content;

        public byte[] getContent() {
            return _content;
        }
    }
}
