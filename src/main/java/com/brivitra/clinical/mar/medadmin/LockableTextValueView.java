/*
 * Numeric entry field that mirrors a bound NumericDataEntry. The constructor finds the inflated
 * edit text and a tinted lock image, and bind pushes the value, requirement and read-only state
 * into them. Touch interception swallows input while the entry is read-only, and edits flow back
 * to the view model through a ViewModelChangeListener.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.dataentry.DataEntry;
import com.brivitra.clinical.mar.dataentry.NumericDataEntry;
import com.brivitra.clinical.model.DataRequirement;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.graphics.ColorUtils;

/**
 * A text value view that shows a lock icon and blocks input while its view model is read-only.
 */
public class LockableTextValueView extends BaseInflateFrameLayout {

	public LockableTextValueView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Views can be looked up here because the superclass constructor has already inflated the
		// layout.
		View editTextView = this.findViewById(MarIds.text_value_view);
		this.editTextView = (RoverEditText) editTextView;

		Drawable drawable = ContextCompat.getDrawable(context, AdminIconIds.ic_lock);
		Drawable.ConstantState constantState;
		Drawable newDrawable;
		Drawable mutatedDrawable;
		// Copies the drawable from its constant state and mutates the copy, so the color filter
		// applied below does not change other users of the shared lock icon; if any step yields
		// null, the image view gets no drawable.
		if (drawable != null && (constantState = drawable.getConstantState()) != null
				&& (newDrawable = constantState.newDrawable()) != null) {
			mutatedDrawable = newDrawable.mutate();
		} else {
			mutatedDrawable = null;
		}

		this.lockIcon = mutatedDrawable;
		ImageView statusView = (ImageView) this.findViewById(MarIds.status_image_view);
		statusView.setImageDrawable(this.lockIcon);
		int color = ColorUtils.resolveColor(context, MarColorIds.lock_icon_color);
		// SRC_ATOP paints the resolved color only over the icon's opaque pixels.
		statusView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		this.statusImageView = statusView;
	}

	// Default-arguments constructor: bit 2 drops the attributes, bit 4 resets the style attribute.
	public LockableTextValueView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask, DefaultConstructorMarker marker) {
		this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
	}

	@Override
	public <T extends DataEntry> void bind(T viewModel) {
		// Only NumericDataEntry models are bound; any other DataEntry is ignored and the view
		// keeps its previous state.
		if (viewModel instanceof NumericDataEntry) {
			this.currentViewModel = (NumericDataEntry) viewModel;
			RoverEditText editText = this.editTextView;
			editText.setChangeListener(new ViewModelChangeListener<>(viewModel));
			DataRequirement requirement;

			// The requirement marker is shown only while no value is set; once the entry has a
			// value, the requirement drops to None.
			if (viewModel.isUnset()) {
				requirement = viewModel.getRequirement();
			} else {
				requirement = DataRequirement.None;
			}

			editText.setRequirement(requirement);
			editText.setText(viewModel.getDisplayValue());
			editText.setEnabled(!viewModel.isReadOnly());
			// 0 and 8 are View.VISIBLE and View.GONE: the lock shows only for read-only entries,
			// matching the disabled edit text.
			this.statusImageView.setVisibility(viewModel.isReadOnly() ? 0 : 8);
		}
	}

	protected final RoverEditText getEditTextView() {
		return this.editTextView;
	}

	@Override
	public int getLayoutToInflate() {
		return MarLayouts.lockable_text_value_view;
	}

	protected final Drawable getLockIcon() {
		return this.lockIcon;
	}

	protected final ImageView getStatusImageView() {
		return this.statusImageView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		DataEntry viewModel = this.currentViewModel;
		// While the entry is read-only, the touch moves focus onto this layout, and returning true
		// keeps the touch from reaching the edit text. This needs a prior numeric bind, because
		// currentViewModel is read directly.
		if (viewModel.isReadOnly()) {
			ViewFocusKt.captureFocus(this, true);
		}

		viewModel = this.currentViewModel;
		return viewModel.isReadOnly();
	}

	private final ImageView statusImageView;
	private final Drawable lockIcon;
	private final RoverEditText editTextView;
	/**
	 * Null until bind receives a NumericDataEntry.
	 */
	private NumericDataEntry currentViewModel;
}
