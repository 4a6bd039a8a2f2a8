/*
 * Media capture: gets an image from the device's camera (or image picker) and keeps it in the
 * session's CameraImageCache. With the caller's patient it then shows DocumentTypeFragment: the
 * image's preview under the patient's banner, the document type (loaded from the server's media
 * profile, LoadProfileItems) and a description. Saving answers the caller with result code 3 and
 * the extras RoverDescription, DocTypeTitle and DocTypeID; the caller sends the image with the
 * chosen type (ImportPatientClinicalFile, as the flowsheet wound image screens do). Retake asks the
 * device for another image, Cancel answers RESULT_CANCELED. Without a patient there is nothing to
 * choose the type for, and the image is answered at once with the type the intent gives.
 */
package com.brivitra.haiku.android.mediacapture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.activities.CameraActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.util.AccessLevel;

public class MediaCaptureActivity extends CameraActivity implements DocumentTypeFragment.DocumentTypeFragmentHost {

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
    public static final String EXTRA_PATIENT = "Patient";
    public static final String EXTRA_ENCOUNTER = "Encounter";
    public static final String EXTRA_OPEN_PATIENT_SOURCE = "OpenPatientSource";

    private static final String DOCUMENT_TYPE_TAG = "DocumentTypeFragment";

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

    /**
     * The caller's patient and encounter (the caller's own, else its host's) go along, for the
     * banner and the document types the encounter allows.
     */
    public static Intent createIntentFull(Context context, Fragment caller, MediaRequestType type, boolean askDescription,
            String identifier, DocumentTypeOptions options, NavigationMode navigation) {
        Intent intent = new Intent(context, MediaCaptureActivity.class)
                .putExtra(EXTRA_REQUEST_TYPE, type)
                .putExtra(EXTRA_ASK_DESCRIPTION, askDescription)
                .putExtra(EXTRA_IDENTIFIER, identifier)
                .putExtra(EXTRA_DOC_TYPE_OPTIONS, options)
                .putExtra(EXTRA_NAVIGATION, navigation);
        PatientContext patientContext = caller == null ? null
                : caller instanceof PatientContext ? (PatientContext) caller
                : ActivityServiceLocator.getService(caller, PatientContext.class, false);
        if (patientContext != null && patientContext.getPatient() != null) {
            intent.putExtra(EXTRA_PATIENT, patientContext.getPatient())
                    .putExtra(EXTRA_ENCOUNTER, patientContext.getEncounter())
                    .putExtra(EXTRA_OPEN_PATIENT_SOURCE, patientContext.getOriginalOpenPatientSource());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            takeImage();
        }
    }

    private CameraImageCache getImageCache() {
        return getEpicSettings().sharedObject(CameraImageCache.class);
    }

    @Override
    protected void onImageTaken(byte[] image) {
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        getImageCache().setStashedImage(image);
        Patient patient = (Patient) getIntent().getSerializableExtra(EXTRA_PATIENT);
        if (patient == null) {
            answer(getIntent().getStringExtra(EXTRA_DESCRIPTION), getIntent().getStringExtra(EXTRA_DOC_TYPE_TITLE),
                    getIntent().getStringExtra(EXTRA_DOC_TYPE_ID));
            return;
        }
        DocumentTypeOptions options = (DocumentTypeOptions) getIntent().getSerializableExtra(EXTRA_DOC_TYPE_OPTIONS);
        Bundle arguments = DocumentTypeFragment.createArguments(patient,
                (Encounter) getIntent().getSerializableExtra(EXTRA_ENCOUNTER),
                (OpenPatientSource) getIntent().getSerializableExtra(EXTRA_OPEN_PATIENT_SOURCE),
                getIntent().getStringExtra(EXTRA_DESCRIPTION),
                options != null ? options : DocumentTypeOptions.MCDocumentTypes,
                false, true, null);
        DocumentTypeFragment fragment = new DocumentTypeFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(getContentFrameId(), fragment, DOCUMENT_TYPE_TAG)
                .commitAllowingStateLoss();
    }

    private void answer(String description, String typeTitle, String typeId) {
        Intent answer = new Intent()
                .putExtra(EXTRA_DESCRIPTION, description)
                .putExtra(EXTRA_DOC_TYPE_TITLE, typeTitle)
                .putExtra(EXTRA_DOC_TYPE_ID, typeId);
        setResult(RESULT_IMAGE, answer);
        finish();
    }

    private void answer(DocumentTypeFragment.TypeAndDescription result) {
        answer(result.description, result.documentType.getTitle(), result.documentType.getID());
    }

    @Override
    public void onCancel(DocumentTypeFragment fragment) {
        getImageCache().setStashedImage(null);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSave(DocumentTypeFragment fragment, DocumentTypeFragment.TypeAndDescription result) {
        answer(result);
    }

    @Override
    public void onSaveAndClose(DocumentTypeFragment fragment, DocumentTypeFragment.TypeAndDescription result) {
        answer(result);
    }

    /** The image could not be shown: nothing is answered. */
    @Override
    public void onFinished(DocumentTypeFragment fragment) {
        onCancel(fragment);
    }

    @Override
    public void onRetake(DocumentTypeFragment fragment) {
        getImageCache().setStashedImage(null);
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        takeImage();
    }

    @Override
    public byte[] saveState(DocumentTypeFragment fragment) {
        return getImageCache().getStashedImage();
    }
}
