/*
 * The image the camera last took, shared for the patient's screens: the capture screen stashes its
 * JPEG bytes here and the screen that asked for it takes them (and clears them).
 */
package com.brivitra.haiku.android.mediacapture;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;

public class CameraImageCache extends SharedObject {
    private byte[] stashedImage;

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.PATIENT;
    }

    public byte[] getStashedImage() {
        return stashedImage;
    }

    public void setStashedImage(byte[] stashedImage) {
        this.stashedImage = stashedImage;
    }
}
