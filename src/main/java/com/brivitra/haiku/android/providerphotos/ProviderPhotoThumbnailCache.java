/*
 * Memory cache of thumbnail bitmaps keyed by photo id, sized to a fraction of the heap and shared
 * through SharedObject at root scope. The loader service fills it, the manager reads it and evicts
 * entries, and LruCache drops the least recently used bitmaps once their total size in kilobytes
 * goes over the limit.
 */
package com.brivitra.haiku.android.providerphotos;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;
import com.brivitra.haiku.android.text.TextHelper;

public class ProviderPhotoThumbnailCache extends SharedObject {

    public ProviderPhotoThumbnailCache() {
        super();

        // The maximum heap size in kilobytes. For example, a 256 MB heap gives 262144 KB and a
        // cache of 262144 / 12 = 21845 KB.
        int memClass = (int)(Runtime.getRuntime().maxMemory()/ 1024);

        // Use some fraction of the available memory for this memory cache
        int cacheSize = memClass / 12;

        _bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    void addToCache(String key, Bitmap value) {
        _bitmapCache.put(key, value);
    }

    void removeFromCache(String key) {
        // Empty or blank keys are ignored, so eviction only removes real ids.
        if (TextHelper.isEmptyOrBlank(key, true)) return;
        _bitmapCache.remove(key);
    }

    public Bitmap get(String key){
        return _bitmapCache.get(key);
    }

    /**
     * Transient, so the bitmaps are never serialized. After deserialization, readResolve swaps in
     * a new, empty cache.
     */
    private transient LruCache<String, Bitmap> _bitmapCache;

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.ROOT;
    }

    public Object readResolve() {
        return new ProviderPhotoThumbnailCache();
    }
}
