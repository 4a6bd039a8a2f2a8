/*
 * The thumbnail form of the GetMediaFile service (Epic.Mobile.MediaViewer.GetMediaThumbnail): the
 * document's id with the width and height the thumbnail is wanted at; the reply is GetMediaFile's.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.haiku.communication.sharedcommand.GetMediaFile;

public final class GetMediaThumbnail {
    private GetMediaThumbnail() {
    }

    public static class Request extends GetMediaFile.Request {
        private int _width;
        private int _height;

        public Request(String dcsID, int width, int height) {
            super(dcsID);
            _width = width;
            _height = height;
        }
    }
}
