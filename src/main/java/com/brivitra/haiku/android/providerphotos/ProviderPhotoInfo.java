/*
 * Serializable holder for where a provider photo lives and its path, tagged with a serialized type
 * name for the communication layer. The loader service reads the location to choose how to fetch
 * the photo, and for direct addresses it downloads the path as a URL.
 */
package com.brivitra.haiku.android.providerphotos;

import com.brivitra.communication.serialization.SerializedTypeName;

import java.io.Serializable;

@SerializedTypeName(name = "Epic.Clinical.UnifiedCommunications.ProviderPhotos.ProviderPhotoInfo")
public final class ProviderPhotoInfo implements Serializable {

    private ImageLocation _imageLocation;
    private String _photoPath;

    public ImageLocation getImageLocation() {
        return _imageLocation;
    }

    public String getPhotoPath() {
        return _photoPath;
    }

    public void setImageLocation(ImageLocation value) {
        _imageLocation = value;
    }

    public void setPhotoPath(String value) {
        _photoPath = value;
    }

}
