/*
 * Wraps one field's BloodFieldLayout container and keeps its enabled, focused, error, value and
 * lock flags in step with its FieldModel, restyling the title, backgrounds and status icons after
 * each change. The constructor finds the child views, registers the icons for bubbles in the
 * parent BpamLayout and copies its theme. bind must be called before the state methods, which read
 * fieldModel and fieldType. refreshEnabledState derives enabled from the read-only flag, error
 * flag and lock state. setEnabledState passes that result on to the lock icon, background and
 * active or inactive styling.
 */
package com.brivitra.clinical.adi.view;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import app.barcode.scan.ColorIds;
import app.barcode.scan.DrawableIds;
import app.barcode.scan.ScanView;
import app.barcode.scan.StringIds;
import app.barcode.scan.ViewIds;
import app.donation.model.FieldModel;
import app.donation.model.FieldType;
import app.donation.model.FieldVisibility;
import app.donation.model.LockState;
import app.donation.model.ThresholdSettings;

/**
 * A BpamField encapsulates a field view and logic related to providing labels and advancing the state of the
 * field.
 */
public abstract class BpamField<V extends View> {
	private final BloodFieldLayout container;
	private final TextView titleView;
	private V fieldView;
	private View requiredView;
	private ImageView lockIcon;
	private IconSet iconGroup;
	private FieldType fieldType;
	private FieldModel fieldModel;
	private boolean enabled;
	/**
	 * allowEnable decides whether the real view is enabled without changing enabled, so icons and
	 * styling still follow the field's own state.
	 */
	private boolean allowEnable = true;
	private boolean focused;
	private boolean lockIconShown;
	private boolean locked;
	private boolean hasError;
	private boolean hasValue;
	private boolean highlighted;
	private ScanView valueListener;
	/**
	 * Copied from the parent at construction, so replacing the theme on the layout later does not
	 * reach this field. applyActiveStyle requires it to be non-null.
	 */
	private ThresholdSettings theme;
	
	@SuppressWarnings("unchecked")
	BpamField(BpamLayout parent, View view) {
		titleView = (TextView) view.findViewById(ViewIds.fieldTitle);
		// The field view is found by a string tag; bind later replaces that tag with the FieldType
		// that BpamLayout checks for.
		fieldView = (V) view.findViewWithTag(view.getContext().getString(StringIds.fieldViewTag));
		container = (BloodFieldLayout) view;
		container.setBpamParent(parent);
		ImageView statusIcon = (ImageView) view.findViewById(ViewIds.statusIcon);
		if (isIconTinted()) {
			statusIcon.setColorFilter(fieldView.getContext().getResources().getColor(ColorIds.statusIconTint));
		}
		parent.showBubbleOnClick(statusIcon);
		requiredView = view.findViewById(ViewIds.requiredIndicator);
		lockIcon = (ImageView) view.findViewById(ViewIds.lockIcon);
		container.setLockIcon(lockIcon);
        ImageView multipleCompatibilityIcon = (ImageView) view.findViewById(ViewIds.multipleCompatibilityIcon);
        parent.showBubbleOnClick(multipleCompatibilityIcon);
        ImageView mustSelectIcon = (ImageView) view.findViewById(ViewIds.mustSelectIcon);
        parent.showBubbleOnClick(mustSelectIcon);
        ImageView completeIcon = (ImageView) view.findViewById(ViewIds.completeIcon);
        parent.showBubbleOnClick(completeIcon);
        iconGroup = new IconSet(lockIcon, statusIcon, mustSelectIcon, completeIcon, multipleCompatibilityIcon);
        theme = parent.getTheme();
	}
	
	private boolean isScannableField() {
		return getFieldType() == FieldType.UnitNumber || getFieldType() == FieldType.ProductCode 
				|| getFieldType() == FieldType.Registration;
	}

	protected void applyDisabledBackground() {

	}

	/**
	 * refreshBackground calls this for a disabled field, so it is the method that sets
	 * disabledFieldBackground.
	 */
	protected void applyEnabledBackground() {
		getFieldView().setBackgroundResource(DrawableIds.disabledFieldBackground);
	}
	
	protected void applyFocusedBackground() {
		
	}
	
	protected void applyHighlightBackground() {
		if (highlighted) {
			applyHighlightedBackground();
		} else {
			applyDefaultBackground();
		}
	}

	protected void applyHighlightedBackground() {
		getFieldView().setBackgroundResource(DrawableIds.highlightedFieldBackground);
	}

	protected void applyDefaultBackground() {
		getFieldView().setBackgroundResource(DrawableIds.enabledFieldBackground);
	}

	protected boolean isIconTinted() {
		return false;
	}

	private void applyActiveStyle() {
		container.setBackgroundResource(DrawableIds.activeFieldBackground);
		// The active background is tinted with the theme's upper limit using SRC_ATOP.
		container.getBackground().setColorFilter(theme.getUpperLimit(), PorterDuff.Mode.SRC_ATOP);
		if (titleView != null) {
			titleView.setTextColor(getFieldView().getContext().getResources().getColor(android.R.color.white));
		}
	}

	private void setValueAndRefresh(boolean value, String iconIdentifier) {
		hasValue = value;
		iconGroup.setLockDescription(iconIdentifier);
		refreshLockIcon();
	}

	private void refreshEnabledState() {
		// A field is enabled only when it is not read-only, has no pending error, and is in
		// EnabledLock or EnabledNoLock; both disabled lock states turn it off.
		if (!getFieldModel().isReadOnly() && !hasError) {
			if (getFieldModel().getLockState() == LockState.EnabledLock || getFieldModel().getLockState() == LockState.EnabledNoLock) {
				setEnabledState(true);
			} else {
				setEnabledState(false);
			}
		} else {
			setEnabledState(false);
		}
	}

	private void applyStateStyle() {
		if (isFieldEnabled() && isFocused()) {
			applyActiveStyle();
		} else {
			applyInactiveStyle();
		}
	}

	private void applyInactiveStyle() {
		container.setBackgroundResource(0);
		if (titleView != null) {
			titleView.setTextColor(getFieldView().getContext().getResources().getColor(android.R.color.tertiary_text_dark));
		}
		refreshLockIcon();
	}

	private void applyErrorState(boolean showingInvalid, String identifier, boolean showingLock) {
		// clearError passes true, which drops the highlight and lock icon. setLockedValue passes
		// false, which highlights the field, shows the icon and sets locked from showingLock.
		highlighted = !showingInvalid;
		refreshBackground();
		lockIconShown = !showingInvalid;
		locked = showingLock;
		iconGroup.setIconDescription(showingLock, identifier);
		refreshLockIcon();
	}

	public void setLockState(LockState lockState) {
		fieldModel.setLockState(lockState);
		refreshEnabledState();
	}

	protected abstract void bindFieldContent();
	
	protected abstract boolean isRequiredField();

    public abstract void onBind();
	
	public void bind(final FieldType field, final FieldModel model, final ScanView scanView) {
		fieldType = field;
		fieldModel = model;
		iconGroup.setFieldModel(model);
		valueListener = scanView;
		refreshTitle();
		getFieldView().setTag(field);
		// Tapping the lock flips the enabled state, then records EnabledLock with onDone or
		// DisabledLock with onRetry. It writes the model directly instead of going through
		// refreshEnabledState.
		lockIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEnabledState(!isFieldEnabled());
				if (isFieldEnabled()) {
					fieldModel.setLockState(LockState.EnabledLock);
					scanView.onDone();
				} else {
					fieldModel.setLockState(LockState.DisabledLock);
					scanView.onRetry();
				}
			}
		});
		bindFieldContent();
		// Order matters: refreshVisibility's required indicator reads isFieldEnabled, so the
		// enabled state must be refreshed first.
		refreshEnabledState();
		refreshVisibility();
	}

	protected void refreshTitle() {
		titleView.setText(FieldType.fieldTitleForFieldType(fieldType));
	}

	public void clearError() {
		applyErrorState(true, null, false);
	}

	public void refresh() {
		refreshEnabledState();
	}
	
	protected void refreshBackground() {
		// Enabled fields get the highlight background and then the focused hook; disabled fields
		// get the two other hooks.
		if (isFieldEnabled()) {
			applyHighlightBackground();
			applyFocusedBackground();
		} else {
			applyEnabledBackground();
			applyDisabledBackground();
		}
	}
	
	protected void refreshLockIcon() {
		iconGroup.updateIcons(isFieldEnabled(), isFocused(), lockIconShown, hasValue, hasError, locked);
		// The container is told whether the icon set is showing a warning.
		container.setHasLockedLock(iconGroup.isWarningShown());
	}
	
	protected void refreshVisibility() {
		if (fieldModel.getDisplayType() == FieldVisibility.Hidden) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			refreshRequiredIndicator();
		}
	}

	protected void refreshRequiredIndicator() {
		// The indicator shows only when the display type is Required, the subclass says the field
		// is required, and the field is enabled.
		if (fieldModel.getDisplayType() == FieldVisibility.Required && isRequiredField() && isFieldEnabled()) {
			requiredView.setVisibility(View.VISIBLE);
		} else {
			requiredView.setVisibility(View.GONE);
		}
	}

	public void unlock() {
		// Only the two lock states are cleared to EnabledNoLock; the no-lock states stay as they
		// are.
		if (fieldModel.getLockState() == LockState.EnabledLock || fieldModel.getLockState() == LockState.DisabledLock) {
			setLockState(LockState.EnabledNoLock);
			refreshLockIcon();
		}
	}

	public void disableLock() {
		if (fieldModel.getLockState() == LockState.EnabledLock) {
			setLockState(LockState.DisabledLock);
		}
	}

	public void enableLock() {
		if (fieldModel.getLockState() == LockState.DisabledLock) {
			setLockState(LockState.EnabledLock);
		}
	}
	
	public FieldVisibility getDisplayType() {
		return fieldModel.getDisplayType();
	}
	
	public FieldModel getFieldModel() {
		return fieldModel;
	}
	
	public FieldType getFieldType() {
		return fieldType;
	}
	
	public V getFieldView() {
		return fieldView;
	}
	
	public ScanView getValueListener() {
		return valueListener;
	}

	public View getContainer() {
		return container;
	}

	// Walks up the parent hierarchy to the enclosing BpamLayout
	boolean forwardTouchToParent(MotionEvent event) {
		ViewParent parent = getFieldView().getParent();
		// Requires a BpamLayout ancestor. The event is passed straight to its
		// onInterceptTouchEvent, so the field checks run for a touch that this field received.
		while (!(parent instanceof BpamLayout)) {
			parent = parent.getParent();
		}
		return ((BpamLayout) parent).onInterceptTouchEvent(event);
	}

	public boolean isFieldEnabled() {
		return enabled;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setLockUnavailable() {
		setLockState(LockState.DisabledNoLock);
	}

	public void setAllowEnable(boolean allowEnable) {
		this.allowEnable = allowEnable;
		setEnabledState(enabled);
	}

	public void clearPendingError() {
		hasError = false;
		refreshEnabledState();
	}

	public void setRequirement(FieldVisibility requirement) {
		fieldModel.setDisplayType(requirement);
		refreshVisibility();
	}

	public void setEnabledState(boolean enabled) {
		// The view is enabled only when both flags allow it, while enabled keeps the requested
		// value.
		getFieldView().setEnabled(enabled && allowEnable);
		this.enabled = enabled;
		refreshLockIcon();
		refreshBackground();
		applyStateStyle();
	}

	public void clearValue() {
		setValueAndRefresh(false, null);
	}

	public void setValue(String iconIdentifier) {
		setValueAndRefresh(true, iconIdentifier);
	}

	public void setError(String iconIdentifier) {
		// A pending error forces the field disabled through refreshEnabledState until
		// clearPendingError resets it.
		hasError = true;
		iconGroup.setCompleteDescription(iconIdentifier);
		refreshEnabledState();
	}

	public void setLockedValue(String iconIdentifier, boolean lockedToBloodbank) {
		applyErrorState(false, iconIdentifier, lockedToBloodbank);
	}

	public void setFocused(boolean focused) {
		// Repeated values are ignored, and a disabled field cannot gain focus; losing focus is
		// always allowed.
		if (this.focused == focused) {
			return;
		}
		else if (focused && !isFieldEnabled()) {
			return;
		}
		
		this.focused = focused;

		// Only unit number, product code and registration fields pull Android focus onto their
		// view.
		if (focused && !getFieldView().hasFocus() && isScannableField()) {
			getFieldView().requestFocus();
		}
		
		applyStateStyle();
		refreshLockIcon();
		
		if (focused) {
			// The listener is told only when the field gains focus, after restyling.
			getValueListener().onEntrySelected(getFieldType());
		}
	}
}
