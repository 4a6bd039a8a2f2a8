/*
 * Contract that turns a URL string into an Android Bitmap.
 */
package com.brivitra.clinical.ipsigninorout.list;

public interface BitmapLoader {
    public abstract android.graphics.Bitmap loadBitmap(java.lang.String url);
}
