/*
 * One page of a preview pager that shows the image stashed in the shared PreviewImageCache at the
 * index given in its arguments. onCreate validates the arguments and fetches the cached entry,
 * throwing when either is missing. onViewCreated sets zoom from the arguments, forwards taps to
 * the footer listeners with this page's index, and passes the cached bytes to the inherited
 * decodeImage.
 */
package com.brivitra.haiku.android.mediacapture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

public class PreviewPageFragment extends ImageFragment {

    private PreviewImageCache.StashedImage cachedImage;
    private int index;

    /**
     * The keys match those read in onCreate and onViewCreated, and onCreate requires both.
     */
    public static Bundle createArguments(int index,
                                         boolean enableImageTransforms) {
        Bundle arguments = new Bundle();
        arguments.putInt("CacheIndex", index);
        arguments.putBoolean("EnableTransformation", enableImageTransforms);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the index from the fragment arguments
        if (getArguments() == null || !getArguments().containsKey("CacheIndex") || !getArguments().containsKey("EnableTransformation")) {
            throw new IllegalArgumentException(PreviewPageFragment.class.getName() + "requires CACHE_INDEX_KEY and ENABLE_TRANSFORMATION_KEY arguments");
        }
        // Kept so that taps can tell listeners which page toggled its footer.
        index = getArguments().getInt("CacheIndex");

        // Go to cache and get the image out of it
        PreviewImageCache imageCache = getEpicSettings().sharedObject(PreviewImageCache.class);
        // Only the upper bound is checked here; a missing cache, a missing list or an index at or
        // past the list size throws IllegalStateException.
        if (imageCache != null && imageCache.getStashedImages() != null && index < imageCache.getStashedImages().size()) {
            cachedImage = (PreviewImageCache.StashedImage) imageCache.getStashedImages().get(index);
        } else {
            throw new IllegalStateException(PreviewPageFragment.class.getName() + " requires " + PreviewImageCache.class.getName() + " to be set");
        }
    }

    @Override
    protected void onImageSet(Bitmap bitmap) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toggle image transform behavior if the arguments allow it
        getImageView().setZoomEnabled(getArguments().getBoolean("EnableTransformation"));

        // When the image is tapped, notify the listeners
        getImageView().setTapListener(new InteractiveImageView.TapListener() {
            @Override
            public void onTap() {
                // Show/hide the footer
                for (FooterToggleListener listener : getListeners()) {
                    // Every registered listener receives the same page index.
                    listener.toggleFooter(index);
                }
            }
        });

        if (cachedImage != null) {
            // Decoding starts only after zoom and tap handling are configured on the image view.
            decodeImage(cachedImage.imageBytes);
        }
    }

}
