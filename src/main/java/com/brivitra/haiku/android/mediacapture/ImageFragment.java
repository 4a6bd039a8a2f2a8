/*
 * Base for a pager page that shows one image in an InteractiveImageView. A subclass passes raw
 * image bytes to decodeImage, which starts an ImageDecodeTask sized to the view's measured height
 * and the display density. The task reports through onBitmapSet and onBitmapLoaded, and both go
 * through setImage to the subclass's onImageSet. The page drops its bitmap and cancels the task on
 * pause, and on resume it executes a cancelled task that never started. A low-quality snackbar is
 * shown once through hintListener, deferred until the page is visible to the user.
 */
package com.brivitra.haiku.android.mediacapture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.ArrayList;

public abstract class ImageFragment extends BaseFragment
		implements ImageDecodeTask.Listener<Object> {

	public interface FooterToggleListener {
		public void toggleFooter(int margin);
	}

	private ImageDecodeTask<Object> loadTask;
	private InteractiveImageView imageView;
	/**
	 * Filled from the host activity in onAttach and emptied in onDetach; subclasses reach it
	 * through getListeners.
	 */
	private ArrayList<FooterToggleListener> listeners = new ArrayList<FooterToggleListener>();
	/**
	 * Saved under LowQualitySnackbarShown so the snackbar is not shown again after recreation.
	 */
	private boolean lowQualityShown;

	protected void decodeImage(final byte[] imageData) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Decode once the view has been measured so its height is known
		imageView.post(new Runnable() {
			@Override
			public void run() {
				if (!ImageFragment.this.isResumed())
					return;

				loadTask = ImageDecodeTask.forExactSize(imageData, metrics.densityDpi, imageView.getMeasuredHeight(), null, ImageFragment.this);
				loadTask.execute();
			}
		});
	}

	@Override
	public void onBitmapSet(Object tag, Bitmap image) {
		setImage(tag, image);
	}

	protected InteractiveImageView getImageView() {
		return imageView;
	}

	protected ArrayList<FooterToggleListener> getListeners() {
		return listeners;
	}

	protected abstract void onImageSet(Bitmap image);

	protected boolean maybeShowHint() {
		// Returns true only when the snackbar is shown right now; it returns false when the
		// setting is off or the snackbar was already shown.
		if (!com.brivitra.haiku.android.mediaviewer.LowQualitySnackbar.Companion.isEnabled(getContext(), getEpicSettings()) || lowQualityShown)
			return false;

		// While the page is not visible, the hint is marked pending and setUserVisibleHint shows
		// it later.
		if (!getUserVisibleHint()) {
			hintPending = true;
			return false;
		}

		hintListener.showLowQualitySnackbar();
		lowQualityShown = true;
		return true;
	}

	@Override
	public final void onBitmapLoaded(Object tag, Bitmap image, boolean isLowQuality) {
		setImage(tag, image);
		loadTask = null;

		if (isLowQuality) {
			// If the hint was deferred, lowQualityShown becomes true later in setUserVisibleHint.
			maybeShowHint();
		}
	}

	protected final void setImage(Object tag, Bitmap image) {
		// imageView is null after onDestroyView, so a late result skips the view but still reaches
		// onImageSet.
		if (imageView != null) {
			imageView.setImageBitmap(image);
		}
		onImageSet(image);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof FooterToggleListener)
			listeners.add((FooterToggleListener) activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lowQualityShown = (savedInstanceState != null && savedInstanceState.getBoolean("LowQualitySnackbarShown", false));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.preview_image_entry, container, false/*attachToRoot*/);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The bitmap is detached from the view before the reference is dropped.
		imageView.setImageBitmap(null);
		imageView = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listeners.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The bitmap is released while paused, and a running or pending task is cancelled so it
		// does not deliver into a paused page.
		imageView.setImageBitmap(null);
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a task that was cancelled before it ran, with status PENDING, is executed here; an
		// AsyncTask can be executed once, so a running or finished task is left alone.
		if (loadTask != null && loadTask.isCancelled() && loadTask.getStatus() != AsyncTask.Status.FINISHED && loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask.execute();
		}

		// A parent that implements LowQualitySnackbarHost replaces the default listener, which
		// shows the snackbar on the activity.
		if (getParentFragment() instanceof com.brivitra.haiku.android.mediaviewer.LowQualitySnackbarHost) {
			hintListener = (com.brivitra.haiku.android.mediaviewer.LowQualitySnackbarHost) getParentFragment();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("LowQualitySnackbarShown", lowQualityShown);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imageView = (InteractiveImageView) view.findViewById(ViewIds.preview_entry_image);
	}

	private boolean hintPending = false;
	private com.brivitra.haiku.android.mediaviewer.LowQualitySnackbarHost hintListener = () -> {
		com.brivitra.haiku.android.mediaviewer.LowQualitySnackbar.Companion.show(getHaikuActivity(), v -> onHintActionClicked(v));
	};

	private void onHintActionClicked(View view) {
		com.brivitra.haiku.android.mediaviewer.LowQualityImageHelper.Companion.handleSnackbarAction(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A pending hint is dropped if the low-quality setting was turned off in the meantime.
		hintPending = hintPending && com.brivitra.haiku.android.mediaviewer.LowQualitySnackbar.Companion.isEnabled(getContext(), getEpicSettings());
		if (isVisibleToUser && hintPending) {
			hintListener.showLowQualitySnackbar();
			hintPending = false;
			lowQualityShown = true;
		}

		super.setUserVisibleHint(isVisibleToUser);
	}
}
