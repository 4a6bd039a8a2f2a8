/*
 * The media capture profile: the document types the user may file an image under, all and those
 * for wounds (Epic.Mobile.MediaCapture.LoadProfileItems, or the legacy service of the same name).
 */
package com.brivitra.haiku.android.mediacapture.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LoadProfileItems {
    private LoadProfileItems() {
    }

    /** A document type as the media manager names it. */
    public static class Type extends DocumentType {
        public String getName() {
            return getTitle();
        }
    }

    public static class Request implements Serializable {
    }

    public static class Response implements Serializable, ClinicalMediaItemProfileBuilder {
        private List<Type> DocumentTypes;
        private List<Type> WoundDocumentTypes;
        private boolean DescriptionRequired;

        @Override
        public ClinicalMediaItemProfile asClinicalMediaItemProfile() {
            return new ClinicalMediaItemProfile(
                    DocumentTypes == null ? new ArrayList<DocumentType>() : new ArrayList<DocumentType>(DocumentTypes),
                    WoundDocumentTypes == null ? new ArrayList<DocumentType>() : new ArrayList<DocumentType>(WoundDocumentTypes)).setDescriptionRequired(DescriptionRequired);
        }
    }
}
