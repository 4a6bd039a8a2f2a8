/*
 * The images a preview shows, shared for the patient's screens: the screen that opens the preview
 * (PreviewImageActivity) stashes them here first, each with its title and description.
 */
package com.brivitra.haiku.android.mediacapture;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;

import java.util.List;

public class PreviewImageCache extends SharedObject {

    public static class StashedImage {
        public final byte[] imageBytes;
        public final String title;
        public final String description;

        public StashedImage(byte[] imageBytes, String title, String description) {
            this.imageBytes = imageBytes;
            this.title = title;
            this.description = description;
        }
    }

    private List<StashedImage> stashedImages;

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.PATIENT;
    }

    public List<StashedImage> getStashedImages() {
        return stashedImages;
    }

    public void setStashedImages(List<StashedImage> stashedImages) {
        this.stashedImages = stashedImages;
    }
}
