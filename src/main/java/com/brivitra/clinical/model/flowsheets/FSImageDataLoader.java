/*
 * The wound photos of each column, by column key, in the order they were added; and the listeners
 * a column's screens register to hear when its photos' information and pictures are there.
 */
package com.brivitra.clinical.model.flowsheets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FSImageDataLoader implements Serializable {
    /** Told when a column's photo information, then its pictures, are loaded. */
    public interface ImageListener {
        void imageMetadataLoaded();

        void imageReady();

        void imageLoadFailed();
    }

    /** Told when a column's thumbnails are ready. */
    public interface ThumbnailListener {
        void thumbnailReady();
    }

    private final HashMap<String, ArrayList<WoundImage>> imagesByColumn = new HashMap<>();

    /** A copy: photos are added through addWoundImage (loadWoundImages adds each new one there and to the copy it holds). */
    public ArrayList<WoundImage> getWoundImages(String columnKey) {
        return new ArrayList<>(images(columnKey));
    }

    private ArrayList<WoundImage> images(String columnKey) {
        ArrayList<WoundImage> images = imagesByColumn.get(columnKey);
        if (images == null) {
            images = new ArrayList<>();
            imagesByColumn.put(columnKey, images);
        }
        return images;
    }

    public int getNumberOfWoundImages(String columnKey) {
        return images(columnKey).size();
    }

    public WoundImage getWoundImage(String columnKey, int index) {
        return images(columnKey).get(index);
    }

    /** The column's photo with the document id (of either copy), or null. */
    public WoundImage getWoundImage(String columnKey, String dcsID) {
        for (WoundImage image : images(columnKey))
            if (dcsID != null && (dcsID.equals(image.getUncompressedImage().dcsID) || dcsID.equals(image.getCompressedImage().dcsID)))
                return image;
        return null;
    }

    public void addWoundImage(WoundImage image, String columnKey) {
        images(columnKey).add(image);
    }

    public void removeWoundImage(String columnKey, int index) {
        images(columnKey).remove(index);
    }

    public void clearWoundImages() {
        imagesByColumn.clear();
    }

    /** Every photo of the given document ids is there with its picture and information. */
    public boolean areAllImagesLoaded(String columnKey, List<String> dcsIDs) {
        if (dcsIDs == null)
            return true;
        for (String dcsID : dcsIDs) {
            WoundImage image = getWoundImage(columnKey, dcsID);
            if (image == null || !image.isLoaded())
                return false;
        }
        return true;
    }

    /** A photo of any column was sent compressed. */
    public boolean didCompressWoundImages() {
        for (ArrayList<WoundImage> images : imagesByColumn.values())
            for (WoundImage image : images)
                if (image.wasCompressed())
                    return true;
        return false;
    }
}
