/*
 * Holds one avatar variant: an id and orientation string read from the asset XML, an optional
 * background bitmap, and its layers keyed by name.
 */
package app.avatar.model.parts;

import android.graphics.Bitmap;

import com.brivitra.haiku.resources.flowsheets.AvatarOrientation;

import java.util.HashMap;

public class AvatarVariant {
    private int id;
    private Bitmap bitmap;
    private HashMap<String, AvatarLayer> layers;
    private String orientation;

    public AvatarVariant(String name, int id, String orientation) {
        this.id = id;
        this.orientation = orientation;
        this.layers = new HashMap<String, AvatarLayer>();
    }

    /**
     * Keyed by layer name, so a later layer with the same name replaces the earlier one.
     */
    public void addLayer(AvatarLayer layer) {
        layers.put(layer.getName(), layer);
    }

    /**
     * Matches by name only, so a different layer object with the same name counts as present.
     */
    public boolean hasLayer(AvatarLayer layer) {
        return layers.containsKey(layer.getName());
    }

    public int getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public AvatarLayer getLayer(String name) {
        return layers.get(name);
    }

    public String getOrientationName() {
        return orientation;
    }

    public AvatarOrientation getOrientation() {
        // Parses the stored string on every call, and text that matches no constant throws
        // IllegalArgumentException.
        return AvatarOrientation.valueOf(orientation);
    }

    //<editor-fold desc="-- Builders --">

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    //</editor-fold>
}
