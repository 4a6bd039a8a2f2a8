/*
 * Preview screen that pulls image bytes from its host and displays them through the base class at
 * 80% of the screen width. It routes button presses back to the host: the primary save button
 * reports a non-alternate save, an optional second button reports the alternate save, and the
 * clear button requests a discard. A failed load shows a toast and then tells the host through
 * onImageLoadFailed.
 */
package com.brivitra.haiku.android.mediacapture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.text.ClickListeners;
import com.brivitra.haiku.android.text.DeviceTypes;

/**
 * A fragment showing a preview of an image and choices to keep or otherwise act upon it.
 */
public class ImagePreviewFragment extends ImagePreviewFragmentBase<ImagePreviewFragment.Host> {

    /**
     * Implemented by whatever getFragmentHost returns; every call here is skipped when there is no
     * host.
     */
    protected interface Host {
        byte[] provideImageBytes(ImagePreviewFragment fragment);

        void onImageLoadFailed(ImagePreviewFragment fragment);

        void onDiscardRequested(ImagePreviewFragment fragment);

        /**
         * @param isAlternate Whether to use primary or alternate action.
         */
        void onSaveRequested(ImagePreviewFragment fragment, boolean isAlternate);
    }

    /**
     * Wired to the clear button; forwards a discard request to the host.
     */
    private void requestDetails() {
        Host host = getFragmentHost();
        if (host != null) {
            host.onDiscardRequested(this);
        }
    }

    /**
     * Wired to saveAsSourceBButton; reports a save with isAlternate set to false.
     */
    private void chooseSourceDefault() {
        Host host = getFragmentHost();
        if (host != null) {
            host.onSaveRequested(this, false);
        }
    }

    /**
     * Wired to the optional saveAsSourceAButton; reports a save with isAlternate set to true.
     */
    private void chooseSourceAlternate() {
        Host host = getFragmentHost();
        if (host != null) {
            host.onSaveRequested(this, true);
        }
    }

    @Override
    protected byte[] getImageBytes() {
        Host host = this.getFragmentHost();
        // Null when there is no host, which makes loadPreview start no decode.
        return host != null ? host.provideImageBytes(this) : null;
    }

    @Override
    protected void onImageUnavailable() {
        // Show an error
        showImageLoadError();

        // Notify our listener that the image could not be loaded
        Host host = this.getFragmentHost();
        if (host != null) {
            host.onImageLoadFailed(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(StringIds.imagePreviewTitle);
        setSubtitle("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the tablet and phone layouts must contain saveAsSourceBButton and clearButton,
        // because onViewCreated uses them without null checks; saveAsSourceAButton may be missing
        // from either.
        if (DeviceTypes.isTablet()) {
            return inflater.inflate(
                    ResourceIds.imagePreviewTabletLayout,
                    container,
                    false
            );
        } else  {
            return inflater.inflate(
                    ResourceIds.imagePreviewPhoneLayout,
                    container,
                    false
            );
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatButton saveAsSourceBButton = (AppCompatButton) view.findViewById(ViewIds.saveAsSourceBButton);
        saveAsSourceBButton.setOnClickListener(new ClickListeners.SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                chooseSourceDefault();
            }
        });

        // Null-checked, so a layout without this button simply has no alternate save action.
        Button saveAsSourceAButton = (AppCompatButton) view.findViewById(ViewIds.saveAsSourceAButton);
        if (saveAsSourceAButton != null) {
            saveAsSourceAButton.setOnClickListener(new ClickListeners.SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    chooseSourceAlternate();
                }
            });
        }

        View clearButton = view.findViewById(ViewIds.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDetails();
            }
        });
    }

    @Override
    protected double getWidthFraction() {
        // The decode target width is 80% of the screen width, for example 864 px on a 1080 px
        // display.
        return 0.80;
    }
}
