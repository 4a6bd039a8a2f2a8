/*
 * Asks where a photo for a message comes from: the camera or the patient's media.
 */
package com.brivitra.clinical.securechat.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brivitra.clinical.securechat.StringIds;

/**
 * The dialog takes no arguments and has no title; its two choices come from string resources.
 */
public class MediaSourceDialog extends DialogFragment {
    public interface Listener {
        void onTakePhoto();

        void onOpenLibrary();

        void onCancel();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of this array fixes what each index means in the click handler: 0 is the
        // camera and 1 the library.
        String[] sources = {getString(StringIds.media_source_camera), getString(StringIds.media_source_library)};
        return new AlertDialog.Builder(getActivity())
                .setItems(sources, (dialog, which) -> {
                    if (listener == null) {
                        return;
                    }
                    // Any index other than 0 counts as the library; with only two items, that
                    // index can only be 1.
                    if (which == 0) {
                        listener.onTakePhoto();
                    } else {
                        listener.onOpenLibrary();
                    }
                })
                .create();
    }

    /**
     * Back or an outside touch lands here. Picking an item dismisses the dialog without cancelling
     * it, so onCancel only signals that no source was chosen.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
