/*
 * Shows one wound image as a page inside a host WoundImageFragment, which owns the image data
 * loader; newInstance builds the fragment so that the image id and column key arrive as arguments.
 * onCreate reads those arguments, onStart looks up the WoundImage and picks a display state, and
 * onResume either registers a listener for the raw data or starts decoding at once. Decoding is
 * posted to the image view and runs as an ImageDecodeTask sized with the display density; the
 * bitmap comes back through the Listener callbacks. Zooming in turns host paging off, and zooming
 * out or a double tap turns it back on.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.ImageLoaderView;
import com.brivitra.clinical.model.flowsheets.FSImageDataLoader;
import com.brivitra.clinical.model.flowsheets.WoundImage;
import com.brivitra.haiku.android.text.FragmentUtils;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.mediacapture.ImageDecodeTask;
import com.brivitra.haiku.android.mediacapture.InteractiveImageView;

/**
 * Fragment for displaying wound images in the Wound Image Browser
 *
 */
public class WoundImageFragment2 extends BaseFragment implements ImageDecodeTask.Listener<Object> {

    /**
     * Argument and saved-state keys: the first two carry the values newInstance stores, and the
     * third keeps imageLoadStarted across recreation.
     */
    private static final String BUNDLE_IMAGE_DCSID = "com.brivitra.clinical.flowsheets.WoundImageFragment.IMAGE_DCSID";
    private static final String BUNDLE_IMAGE_COLUMN_KEY = "com.brivitra.clinical.flowsheets.WoundImageFragment.IMAGE_COLUMN_KEY";
    private static final String BUNDLE_IMAGE_LOAD_STARTED = "com.brivitra.clinical.flowsheets.WoundImageFragment.IMAGE_GEN_STARTED";

    // Views
    private ImageLoaderView imageView;

    // Dynamic Fields
    private String imageDcsid;
    private String columnKey;
    /**
     * Set true when a posted decode starts; cleared when a pending task is cancelled during state
     * saving.
     */
    private boolean imageLoadStarted;
    /**
     * Non-null only while a decode is in flight; onBitmapLoaded and onSaveInstanceStateSecure set
     * it back to null.
     */
    private ImageDecodeTask<?> imageTask;
    private WoundImage woundImage;

    /**
     * Empty constructor for the framework to recreate the fragment; the ids come back from the
     * arguments bundle.
     */
    public WoundImageFragment2() {
    }

    public static WoundImageFragment2 newInstance(String imageDcsid, String columnKey) {
        WoundImageFragment2 newFragment = new WoundImageFragment2();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_IMAGE_DCSID, imageDcsid);
        bundle.putString(BUNDLE_IMAGE_COLUMN_KEY, columnKey);
        FragmentUtils.setArguments(newFragment, bundle);
        return newFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs columnKey and imageDcsid from onCreate and imageView from onCreateView; the host
        // must be a WoundImageFragment, or the cast fails.
        woundImage = ((WoundImageFragment) getFragmentHost()).getImageLoader().getWoundImage(columnKey, imageDcsid);

        // Three cases: loaded data is decoded now, a failed load shows the retry view, and
        // otherwise a spinner shows until the loader reports back.
        if (woundImage.isImageLoaded()) {
            loadImageAsync();
        } else if (woundImage.didFailToLoad()) {
            imageView.setDisplayState(ImageLoaderView.DisplayState.RetryView);
        } else {
            imageView.setDisplayState(ImageLoaderView.DisplayState.LoadingSpinner);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Wait for the raw image data if it has not been loaded yet.
        if (woundImage != null && woundImage.getRawData() == null) {
            ((WoundImageFragment) getFragmentHost()).registerImageListener(imageDcsid, new FSImageDataLoader.ImageListener() {
                @Override
                public void imageMetadataLoaded() {
                    // Nothing to do; only the raw image data is needed here.
                }

                @Override
                public void imageReady() {
                    // Called by the loader once the data arrives; the decode itself is posted to
                    // the view.
                    loadImageAsync();
                }

                @Override
                public void imageLoadFailed() {
                    imageView.setDisplayState(ImageLoaderView.DisplayState.RetryView);
                }
            });
        } else if (woundImage != null && woundImage.isImageLoaded()) {
            // When the data is already present, no listener is needed and decoding starts
            // directly.
            loadImageAsync();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the listener added in onResume, so callbacks stop reaching this page while it
        // is paused.
        super.onPause();
        ((WoundImageFragment) getFragmentHost()).unregisterImageListener(imageDcsid);
    }

    /**
     * Posts the decoding of the raw image data to the image view, using the display density for sizing.
     */
    private void loadImageAsync() {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached before the post ran; then there is no host
                // context, and nothing is decoded.
                if (!isAdded()) return;

                imageLoadStarted = true;
                WindowManager windowManager = (WindowManager) getHostContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                // Decodes the raw bytes of woundImage for preview at the screen density and the
                // image's height, with this fragment receiving the results.
                imageTask = ImageDecodeTask.forPreview(woundImage.getRawData(), metrics.densityDpi, woundImage.getHeight(), null, WoundImageFragment2.this);
                imageTask.execute();
            }
        });
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle outState) {
        // A running decode is cancelled before state is saved and imageLoadStarted is reset, so
        // the saved flag is false whenever a decode was interrupted.
        if (imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;
            imageLoadStarted = false;
        }
        super.onSaveInstanceStateSecure(outState);
        outState.putBoolean(BUNDLE_IMAGE_LOAD_STARTED, imageLoadStarted);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageDcsid = getArguments().getString(BUNDLE_IMAGE_DCSID);
        columnKey = getArguments().getString(BUNDLE_IMAGE_COLUMN_KEY);
        // With no saved state, the flag starts as false.
        if(savedInstanceState != null) {
            imageLoadStarted = savedInstanceState.getBoolean(BUNDLE_IMAGE_LOAD_STARTED, false);
        } else {
            imageLoadStarted = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.woundImageFragment, container, false);
        imageView = view.findViewById(ViewIds.woundImageLoader);
        // Retry shows the spinner and asks the host to reload the image data, and the metadata too
        // when it never arrived; the result comes back through the listener registered in
        // onResume.
        imageView.getReloadButtonView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setDisplayState(ImageLoaderView.DisplayState.LoadingSpinner);
                ((WoundImageFragment) getFragmentHost()).loadImageFile(imageDcsid, columnKey);
                if(!woundImage.isImageInfoLoaded()) {
                    ((WoundImageFragment) getFragmentHost()).loadImageMetadata(imageDcsid);
                }
            }
        });
        ((InteractiveImageView)imageView.getImageView()).setZoomEnabled(true);
        imageView.getImageView().setShouldPreventOffsetOutsideOfBounds(true);
        ((InteractiveImageView)imageView.getImageView()).setZoomListener(new InteractiveImageView.ZoomListener() {
            // Paging is off while the image is zoomed, so page swipes do not take over gestures on
            // the zoomed image.
            @Override
            public void onZoomIn() {
                ((WoundImageFragment) getFragmentHost()).setCancelButtonShown(false);
            }

            @Override
            public void onZoomOut() {
                ((WoundImageFragment) getFragmentHost()).setCancelButtonShown(true);
            }
        });
        ((InteractiveImageView)imageView.getImageView()).setDoubleTapListener(new InteractiveImageView.DoubleTapListener() {
            @Override
            public void onDoubleTapped() {
                // A double tap always resets to the minimum scale and then re-enables paging, the
                // same way zooming out does.
                imageView.getImageView().setScale(((InteractiveImageView)imageView.getImageView()).getMinScale());
                ((WoundImageFragment) getFragmentHost()).setCancelButtonShown(true);
            }
        });

        return view;
    }

    /**
     * Does nothing if the view is already gone; position is not used.
     */
    private void showImage(Object position, Bitmap bitmap) {
        ImageLoaderView loaderView = this.imageView;
        if (loaderView != null) {
            loaderView.setDisplayState(ImageLoaderView.DisplayState.ImageView);
            this.imageView.setImage(bitmap);
        }
    }

    @Override
    public void onBitmapSet(Object position, Bitmap bitmap) {
        showImage(position, bitmap);
    }

    @Override
    public void onBitmapLoaded(Object position, Bitmap bitmap, boolean imageHasAlpha) {
        // Above API 22 the bitmap is shown here when it loads; on API 22 and below, only
        // onBitmapSet shows it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            showImage(position, bitmap);
        }
        // Cleared in both cases, which marks the decode as finished.
        this.imageTask = null;
    }
}
