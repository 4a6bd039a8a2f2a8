/*
 * Holds a named group of avatar elements keyed by id, with an optional bitmap set while the loader
 * parses.
 */
package app.avatar.model.parts;

import android.graphics.Bitmap;

import java.util.HashMap;

public class AvatarLayer {
    private String name;
    private Bitmap bitmap;
    private HashMap<Integer, AvatarElement> elements;

    public AvatarLayer(String name) {
        this.name = name;
        this.elements = new HashMap<Integer, AvatarElement>();
    }

    /**
     * A second element with the same id replaces the first.
     */
    public void addElement(AvatarElement element) {
        elements.put(element.getId(), element);
    }

    /**
     * A null id answers false without touching the map.
     */
    public boolean hasElement(Integer id) {
        return (id != null && elements.containsKey(id));
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getName() {
        return name;
    }

    public AvatarElement getElement(Integer id) {
        return elements.get(id);
    }

    /**
     * Returns the map's live values view, in HashMap order rather than insertion or zIndex order.
     */
    public Iterable<AvatarElement> getElements() {
        return elements.values();
    }

    //<editor-fold desc="-- Builders --">

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    //</editor-fold>
}
