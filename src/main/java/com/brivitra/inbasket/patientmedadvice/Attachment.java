/*
 * One attachment of a patient medical advice message: its name on the server, its type and the
 * sender's comment, and the image bytes once loaded. Its nested MediaRequest/MediaResponse are the
 * legacy GetMediaByName service's messages that fetch those bytes by name.
 */
package com.brivitra.inbasket.patientmedadvice;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Attachment implements Serializable {

    /** Image types the viewer can decode, as a file extension or an image MIME type. */
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

    private String _name;
    private String _type;
    private String _comment;
    private byte[] _imageData;

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public String getComment() {
        return _comment;
    }

    public byte[] getImageData() {
        return _imageData;
    }

    public void setImageData(byte[] imageData) {
        _imageData = imageData;
    }

    public boolean isSupportedType() {
        if (_type == null) {
            return false;
        }
        String type = _type.trim().toLowerCase(Locale.US);
        if (type.startsWith(".")) {
            type = type.substring(1);
        }
        return type.startsWith("image/") || IMAGE_TYPES.contains(type);
    }

    public static class MediaRequest implements Serializable {
        private String _name;
        private String _version;

        public MediaRequest(String name, String version) {
            _name = name;
            _version = version;
        }
    }

    public static class MediaResponse implements Serializable {
        private byte[] _data;

        public byte[] getData() {
            return _data;
        }
    }
}
