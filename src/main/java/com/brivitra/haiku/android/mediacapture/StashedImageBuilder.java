/*
 * Fluent builder that collects image bytes, a title and a subtitle and passes them to the
 * PreviewImageCache.StashedImage constructor. Each setter returns this for chaining, and fields
 * never set are passed as null.
 */
package com.brivitra.haiku.android.mediacapture;

/**
 * Builds instances of <code>PreviewImageCache.StashedImage</code>
 */
public class StashedImageBuilder {
    /**
     * Holds the same array reference given to setImageBytes; the builder makes no copy.
     */
    protected byte[] imageBytes = null;
    protected String title;
    protected String subtitle;

    /**
     * @return the object created by this builder
     */
    public PreviewImageCache.StashedImage build() {
        // Reads the fields at call time, so the builder can be changed and built again to produce
        // further images.
        return new PreviewImageCache.StashedImage(imageBytes, title, subtitle);
    }

    /**
     * Sets the <code>imageBytes</code> field on this builder
     *
     * @param imageBytes the imageBytes to set
     * @return this builder
     */
    public StashedImageBuilder setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
        return this;
    }

    /**
     * Sets the <code>title</code> field on this builder
     *
     * @param title the title to set
     * @return this builder
     */
    public StashedImageBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Sets the <code>subtitle</code> field on this builder
     *
     * @param subtitle the subtitle to set
     * @return this builder
     */
    public StashedImageBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }
}
