/*
 * The image data service of a wound image (given by its callers as
 * "Epic.Mobile.Flowsheets.GetImageData"): for one document id, the document type it was filed
 * under and its description.
 */
package com.brivitra.clinical.model.flowsheets.services;

import com.brivitra.haiku.android.mediacapture.model.LoadProfileItems;

import java.io.Serializable;

public final class LoadImageMetadata {
    private LoadImageMetadata() {
    }

    public static class Request implements Serializable {
        private String DcsID;

        public Request(String dcsID) {
            DcsID = dcsID;
        }
    }

    public static class Response implements Serializable {
        private LoadProfileItems.Type DocumentType;
        private String DocumentDescription;

        public LoadProfileItems.Type getDocumentType() {
            return DocumentType;
        }

        public String getDocumentDescription() {
            return DocumentDescription;
        }
    }
}
