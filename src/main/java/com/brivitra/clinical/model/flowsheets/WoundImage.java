/*
 * A photo of a wound documented in a column: its picture data, document type and description,
 * and its two uploaded copies (full size, and a compressed one when the picture is larger than a
 * note takes), with whether each is uploaded and whether loading it failed.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.android.text.ImageUtils;
import com.brivitra.haiku.resources.flowsheets.FsImageEntity;

import com.brivitra.haiku.android.mediacapture.model.LoadProfileItems;

import java.io.Serializable;

public class WoundImage implements Serializable {
    private byte[] rawData;
    private String documentTypeTitle;
    private String documentTypeID;
    private String description;
    private final FsImageEntity uncompressedImage = new FsImageEntity();
    private final FsImageEntity compressedImage = new FsImageEntity();
    private boolean uncompressedUploaded;
    private boolean compressedUploaded;
    private boolean failedToLoad;

    public WoundImage(byte[] rawData, String documentTypeTitle, String documentTypeID, String description) {
        this.documentTypeTitle = documentTypeTitle;
        this.documentTypeID = documentTypeID;
        this.description = description;
        setRawData(rawData);
    }

    public byte[] getRawData() {
        return rawData;
    }

    /** A picture taken here, or a linked one's file once loaded, is its own full-size copy. */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
        if (rawData != null) {
            int[] size = ImageUtils.getImageSize(rawData);
            uncompressedImage.width = size[0];
            uncompressedImage.height = size[1];
        }
    }

    public String getDocumentTypeTitle() {
        return documentTypeTitle;
    }

    public String getDocumentTypeID() {
        return documentTypeID;
    }

    public void setDocumentType(LoadProfileItems.Type documentType) {
        this.documentTypeTitle = documentType == null ? null : documentType.getTitle();
        this.documentTypeID = documentType == null ? null : documentType.getID();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHeight() {
        return uncompressedImage.height;
    }

    public FsImageEntity getUncompressedImage() {
        return uncompressedImage;
    }

    public FsImageEntity getCompressedImage() {
        return compressedImage;
    }

    public boolean isImageLoaded() {
        return rawData != null;
    }

    /** The picture's document type is known (taken here, or its information loaded). */
    public boolean isImageInfoLoaded() {
        return documentTypeTitle != null || documentTypeID != null;
    }

    public boolean isLoaded() {
        return isImageLoaded() && isImageInfoLoaded();
    }

    public void setFailedToLoad(boolean failedToLoad) {
        this.failedToLoad = failedToLoad;
    }

    public boolean didFailToLoad() {
        return failedToLoad;
    }

    public boolean needToUploadUncompressedImage() {
        return !uncompressedUploaded && rawData != null;
    }

    /** A picture larger than the given size needs a compressed copy for the note. */
    public boolean needToUploadCompressedImage(int maxDimension) {
        return !compressedUploaded && rawData != null
                && Math.max(uncompressedImage.width, uncompressedImage.height) > maxDimension;
    }

    public void markUncompressedImageAsUploaded() {
        uncompressedUploaded = true;
    }

    public void markCompressedImageAsUploaded() {
        compressedUploaded = true;
    }

    public boolean wasCompressed() {
        return compressedUploaded;
    }
}
