/*
 * Base screen that shows a patient banner and a decoded preview of image bytes supplied by
 * subclasses. onCreate reads the patient, encounter and source from arguments built by
 * createArguments. onViewCreated fills the banner, finds the image view and calls loadPreview,
 * which starts an ImageDecodeTask sized to a subclass-chosen fraction of the screen width. The
 * coarse preview is shown but not kept, the final bitmap is cached for reuse, and a null result
 * goes to onImageUnavailable. onStop and onDestroy cancel the task, onStart starts it again for a
 * kept view, and the cached bitmap is recycled on destroy or when the activity finishes.
 */
package com.brivitra.haiku.android.mediacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.haiku.android.Dimens;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

/**
 * A base fragment showing a preview of an image.
 */
public abstract class ImagePreviewFragmentBase<Host> extends BaseFragment<Object, Host> implements PatientContext, ImageDecodeTask.Listener<Object> {

    private Patient patient;
    private Encounter encounter;
    private OpenPatientSource openPatientSource;

    private ImageView previewImage;
    private ImageDecodeTask<Object> decodeTask;
    /**
     * Final decoded bitmap, kept across view recreation; only onBitmapLoaded sets it, and
     * releaseImage recycles and clears it.
     */
    private Bitmap cachedBitmap;

    /**
     * The keys must match those read in onCreate; Patient is required there, while the others may
     * be null.
     */
    public static Bundle createArguments(Patient patient,
                                         Encounter encounter,
                                         OpenPatientSource openPatientSource) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Patient", patient);
        bundle.putSerializable("Encounter", encounter);
        bundle.putSerializable("OpenPatientSource", openPatientSource);
        return bundle;
    }

    /**
     * May return null when the bytes are not ready; loadPreview then starts nothing, and the next
     * onViewCreated tries again.
     */
    protected abstract byte[] getImageBytes();

    /**
     * Share of the screen width used as the decode target; for example, 0.80 makes a 1080 px
     * screen ask for 864 px.
     */
    protected abstract double getWidthFraction();

    /**
     * Called each time a decode callback delivers null, which can happen for the coarse preview
     * and again for the final result.
     */
    protected abstract void onImageUnavailable();

    /**
     * Synchronized on the fragment. The order of checks makes a cached bitmap win over a running
     * task, and a running task win over starting a new one.
     */
    private synchronized void loadPreview() {
        // If we have generated a preview, then show the preview again
        if (this.cachedBitmap != null) {
            setPreviewBitmap(this.cachedBitmap, false);
            return;
        }

        // If a task is already running, then just wait for the result instead of starting a new task
        if (decodeTask != null && !decodeTask.isCancelled()) {
            return;
        }

        // Bail if the image bytes are not available yet
        byte[] imageBytes = getImageBytes();
        if (imageBytes == null) {
            return;
        }

        // Get the window's display metrics
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Initiate our decode task from the image bytes
        this.decodeTask = ImageDecodeTask.forScreenFraction(imageBytes, displayMetrics, getWidthFraction(), null, this);
        decodeTask.execute();
    }

    /**
     * keep is false for the coarse preview, so only the final bitmap is cached.
     */
    private void showOrFallback(Bitmap bitmap, boolean keep) {
        if (bitmap == null) {
            onImageUnavailable();
        } else {
            setPreviewBitmap(bitmap, keep);
        }
    }

    private void setPreviewBitmap(Bitmap bitmap, boolean keep) {
        if (keep) {
            this.cachedBitmap = bitmap;
        }
        // The view may not exist yet or any longer; when keep is true, the bitmap is still cached
        // in that case.
        if (this.previewImage != null) {
            this.previewImage.setImageBitmap(bitmap);
            this.previewImage.setAdjustViewBounds(true);
        }
    }

    /**
     * Relies on the patient read in onCreate and on both banner text views being present in the
     * layout.
     */
    private void bindPatientHeader(View parentView) {
        // Get the banner view
        TextView mainText = (TextView) parentView.findViewById(ViewIds.patientName);
        TextView subText = (TextView) parentView.findViewById(ViewIds.patientDetails);

        // Set the banner text
        Patient patient = getPatient();
        mainText.setText(patient.getName());
        Activity parentActivity = getActivity();
        subText.setText(new PatientBannerFormatter(parentActivity).formatBanner(
                patient,
                true,
                false,
                ((HaikuApplication) parentActivity.getApplication()).getLocaleSettings()
        ));
    }

    protected void releaseImage() {
        // The view is detached first so it never draws the bitmap after it is recycled.
        if (this.previewImage != null) {
            this.previewImage.setImageBitmap(null);
        }
        if (this.cachedBitmap != null) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
    }

    @Override
    public void onBitmapSet(Object tag, Bitmap bitmap) {
        // Display the preview
        showOrFallback(bitmap, false);
    }

    /**
     * Shows a long toast; ImagePreviewFragment calls it when a load fails.
     */
    protected void showImageLoadError() {
        Toast.makeText(getContext(), getString(StringIds.imageLoadErrorMessage), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBitmapLoaded(Object tag, Bitmap bitmap, boolean isSampled) {
        // Display the preview
        showOrFallback(bitmap, true);
    }

    @Override
    public Encounter getEncounter() {
        return encounter;
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return openPatientSource;
    }

    @Override
    public Patient getPatient() {
        return patient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only the Patient key is enforced; Encounter and OpenPatientSource may be absent and then
        // read as null.
        if (args == null || !args.containsKey("Patient")) {
            throw new IllegalArgumentException(ImagePreviewFragmentBase.class.getName() + "requires PATIENT argument");
        }

        // Patient and encounter info must be given before we render anything
        patient = (Patient) args.get("Patient");
        encounter = (Encounter) args.get("Encounter");
        openPatientSource = (OpenPatientSource) args.get("OpenPatientSource");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (decodeTask != null) {
            decodeTask.cancel(true);
            decodeTask = null;
        }
        // Releases the image unconditionally, unlike onStop, which does so only when the activity
        // is finishing.
        releaseImage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restart a decode that onStop cancelled while the view was kept
        if (this.previewImage != null) {
            loadPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancel any async tasks currently running
        if (decodeTask != null) {
            decodeTask.cancel(true);
            decodeTask = null;
        }
        // If the activity is finishing, then release our large data members
        if (getHaikuActivity() != null && getHaikuActivity().isFinishing()) {
            // While the activity is only stopping, the cached bitmap is kept, so returning to the
            // screen shows it without decoding again.
            releaseImage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout layout = (LinearLayout) view.findViewById(ViewIds.contentLayout);
        if (layout != null) {
            layout.setDividerPadding(getResources().getDimensionPixelSize(Dimens.dividerPadding));
        }

        bindPatientHeader(view);
        this.previewImage = (ImageView) view.findViewById(ViewIds.previewImage);
        // Runs after previewImage is found, so a cached bitmap can be shown at once.
        loadPreview();
    }
}
