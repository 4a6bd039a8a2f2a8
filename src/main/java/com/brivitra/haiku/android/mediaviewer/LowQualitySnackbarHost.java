package com.brivitra.haiku.android.mediaviewer;

/** Shows the hint that an image is displayed at lower quality (to save memory). */
public interface LowQualitySnackbarHost {
    void showLowQualitySnackbar();
}
