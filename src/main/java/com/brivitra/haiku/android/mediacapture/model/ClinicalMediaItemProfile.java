/*
 * The document types the user may file a captured image under: all allowed ones and the wound
 * ones, each found again by its ID.
 */
package com.brivitra.haiku.android.mediacapture.model;

import java.io.Serializable;
import java.util.List;

public class ClinicalMediaItemProfile implements Serializable {
    private final List<DocumentType> allowedDocumentTypes;
    private final List<DocumentType> woundDocumentTypes;
    private boolean descriptionRequired;

    public ClinicalMediaItemProfile(List<DocumentType> allowedDocumentTypes, List<DocumentType> woundDocumentTypes) {
        this.allowedDocumentTypes = allowedDocumentTypes;
        this.woundDocumentTypes = woundDocumentTypes;
    }

    /** Whether an image may be filed only with a description. */
    public boolean isDescriptionRequired() {
        return descriptionRequired;
    }

    public ClinicalMediaItemProfile setDescriptionRequired(boolean required) {
        descriptionRequired = required;
        return this;
    }

    public List<DocumentType> getAllowedDocumentTypes() {
        return allowedDocumentTypes;
    }

    public List<DocumentType> getWoundDocumentTypes() {
        return woundDocumentTypes;
    }

    /** The allowed or wound type with this ID, or null. */
    public DocumentType getDocumentTypeForIdentifier(String id) {
        for (List<DocumentType> types : java.util.Arrays.asList(allowedDocumentTypes, woundDocumentTypes)) {
            for (DocumentType type : types) {
                if (type.getID() != null && type.getID().equals(id)) {
                    return type;
                }
            }
        }
        return null;
    }
}
