/*
 * Media capture: gets an image from the device's camera (or image picker), keeps it in the
 * patient's CameraImageCache and answers the caller with result code 3 and the extras
 * RoverDescription, DocTypeTitle and DocTypeID (the flowsheet wound image screens read these).
 */
package com.brivitra.haiku.android.mediacapture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.activities.CameraActivity;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;

public class MediaCaptureActivity extends CameraActivity {

    /** What the image is taken for. */
    public enum MediaRequestType { ClinicalImage, PatientPhoto }

    /** Which document types the user may choose from. */
    public enum DocumentTypeOptions { MCDocumentTypes, MCWoundDocumentTypes }

    /** The result code the callers read an image from (the image is in CameraImageCache). */
    public static final int RESULT_IMAGE = 3;

    public static final String EXTRA_REQUEST_TYPE = "MediaRequestType";
    public static final String EXTRA_ASK_DESCRIPTION = "AskDescription";
    public static final String EXTRA_IDENTIFIER = "Identifier";
    public static final String EXTRA_DOC_TYPE_OPTIONS = "DocTypeOptions";
    public static final String EXTRA_DESCRIPTION = "RoverDescription";
    public static final String EXTRA_DOC_TYPE_TITLE = "DocTypeTitle";
    public static final String EXTRA_DOC_TYPE_ID = "DocTypeID";

    /** Media capture is offered when the user may import images. */
    public static boolean isMediaCaptureEnabled(EpicSettings settings) {
        return settings != null
                && settings.getAccessibility(HaikuSecurityPoint.MediaManagerImportImage) == AccessLevel.Enabled;
    }

    public static Intent createIntentWithDescription(Context context, Fragment caller, MediaRequestType type,
            boolean askDescription, String identifier, NavigationPolicy navigation) {
        return createIntentFull(context, caller, type, askDescription, identifier, DocumentTypeOptions.MCDocumentTypes,
                navigation == NavigationPolicy.Allow ? NavigationMode.Allow : NavigationMode.Block);
    }

    public static Intent createIntentFull(Context context, Fragment caller, MediaRequestType type, boolean askDescription,
            String identifier, DocumentTypeOptions options, NavigationMode navigation) {
        return new Intent(context, MediaCaptureActivity.class)
                .putExtra(EXTRA_REQUEST_TYPE, type)
                .putExtra(EXTRA_ASK_DESCRIPTION, askDescription)
                .putExtra(EXTRA_IDENTIFIER, identifier)
                .putExtra(EXTRA_DOC_TYPE_OPTIONS, options)
                .putExtra(EXTRA_NAVIGATION, navigation);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            takeImage();
        }
    }

    @Override
    protected void onImageTaken(byte[] image) {
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        getEpicSettings().sharedObject(CameraImageCache.class).setStashedImage(image);
        Intent answer = new Intent()
                .putExtra(EXTRA_DESCRIPTION, getIntent().getStringExtra(EXTRA_DESCRIPTION))
                .putExtra(EXTRA_DOC_TYPE_TITLE, getIntent().getStringExtra(EXTRA_DOC_TYPE_TITLE))
                .putExtra(EXTRA_DOC_TYPE_ID, getIntent().getStringExtra(EXTRA_DOC_TYPE_ID));
        setResult(RESULT_IMAGE, answer);
        finish();
    }
}
