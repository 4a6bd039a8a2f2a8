/*
 * One media document of a patient (an image or file filed on an encounter or attached to a note):
 * its ID, description, date and document type, as the media lists' replies give it.
 */
package com.brivitra.haiku.android.mediaviewer;

import java.io.Serializable;

public class MediaDocument implements Serializable {
    private String ID;
    private String Description;
    private String Date;
    private String DocumentType;

    public String getID() {
        return ID;
    }

    public String getDescription() {
        return Description;
    }

    public String getDate() {
        return Date;
    }

    public String getDocumentType() {
        return DocumentType;
    }
}
