/*
 * Drives one editable row of a data-entry grid: it parses the row's limits, the current entry and
 * the last recorded entry, inflates the row's views, and switches between an editing state and an
 * expanded details state. The constructor loads all data, and inflateViews must run before any
 * method that touches views, such as refreshRow, expand or the click handlers. A global layout
 * listener measures the soft keyboard and stores its height in containerHeight, which the expand
 * and collapse paths use to size the shared container below the row. Focus, entered value,
 * comment, significance and unit are written to a Bundle by saveState, and are put back by
 * restoreState followed by restoreFocus. Subclasses supply the entry views, the value text and the
 * limit and unit labels.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.components.browser.InlineWebView;
import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetValueFormatter;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.android.text.WebViewHelper;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.flowsheets.AbnormalFlag;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.CosignInformationEntity;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.util.AccessLevel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses provide the concrete entry views and value text; this class handles significance,
 * comments, the details panel, the keyboard-sized container and state saving.
 */
public abstract class FlowsheetEntryRow implements View.OnClickListener, Animation.AnimationListener, View.OnFocusChangeListener {
	/**
	 * Hard entry limits checked by validateRange; an empty limit in the row data becomes minus or
	 * plus Double.MAX_VALUE, meaning no bound.
	 */
	protected double minValue;
	protected double maxValue;
	
	/**
	 * Abnormal bounds that drive the abnormal flag and the min-max bar; plus or minus
	 * Double.MAX_VALUE means the bound is absent.
	 */
	protected double abnormalLow;
	protected double abnormalHigh;
	
	/**
	 * Diastolic limits; in this class they only take part in deciding whether the min-max bar is
	 * shown.
	 */
	protected double minDiastolic;
	protected double maxDiastolic;
	
	protected double abnormalLowDiastolic;
	protected double abnormalHighDiastolic;
	
	/**
	 * Numeric form of enteredValue; it keeps its earlier value, 0 at first, when the text does not
	 * parse.
	 */
	protected double enteredNumeric;
	protected String enteredValue;
	
	protected String recordedValue;
		
	protected String unit;
	protected int decimalPlaces;
	
	private View commentTriggerView;
	private View expandTriggerView;

	/**
	 * expanded tracks whether the details panel is open; collapsed is set by expand and collapse
	 * and cleared by collapseEditor.
	 */
	private boolean expanded;
	private boolean collapsed;
	/**
	 * Set once the layout listener sees a negative keyboard size; nothing in this class clears it
	 * again.
	 */
	private boolean keyboardShown;
	
	/**
	 * The view that had focus when the details panel opened, so that closing the panel can return
	 * focus to it.
	 */
	private View focusBeforeExpand;
	private View rowContainer;
	private FrameLayout expandableContainer;
	
	private LinearLayout detailsLayout;
	
	private TextView timeView;
	private TextView commentView;
	private TextView valueView;
	
	private EditText commentEditText;
	private ImageButton commentButton;
	private ImageButton expandButton;
	
	protected final Context context;
	private final HaikuActivity activity;
	protected final DateFormatter formatter;
	protected final EntryCallback host;
	
	/**
	 * Height in pixels of the container below the row, kept equal to the last keyboard height
	 * measured by the layout listener.
	 */
	protected int containerHeight;
	private ImageButton significanceButton;
	
	protected boolean abnormal;
	protected boolean significant;
	private boolean abnormalRecorded;
	protected boolean showMinMaxBar;
	
	protected MinMaxBar minMaxBar;
	protected TextView minMaxLabel;
	protected TextView highLimitView;
	protected TextView lowLimitView;
	protected UnitFormat selectedUnitFormat;
	private boolean enteredSignificant;
	private String comment;
	private String recordedComment;
	private String recordedBy;
	private Date takenInstant;
	
	protected List<CustomListItemEntity> customListItems;
	private List<CosignInformationEntity> cosignEntries;
	
	/**
	 * commentShowPending is true while the comment editor's opening animation runs, so a second
	 * tap cannot start another one; onAnimationEnd reads and then clears it.
	 */
	private boolean commentVisible;
	private boolean commentShowPending;
	
	/**
	 * focusedOn and lastFocus are filled from a saved Bundle by restoreState and used once by
	 * restoreFocus and refreshRow.
	 */
	private FocusTarget focusedOn;
	private FocusTarget lastFocus;
	
	private ArrayList<CosignInformationEntity> cosignData;
	private String rowInfo;
	protected final UnitFormat defaultUnitFormat;
	private FrameLayout rowInfoContainer;
	private WebView rowInfoWebView;
	private boolean accessibilityEnabled;
	private View layoutRoot;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private final Drawable significantIcon;
	private final Drawable commentIcon;
	private final Drawable abnormalIcon;
	private final Drawable abnormalMarker;
	/**
	 * When false, the significance button is hidden and gets no click listener.
	 */
	private final boolean editable;
	
	protected FlowsheetEntryRow(EntryCallback host, RowEntity entity, ItemEntity currentEntry,
							 UnitFormat defaultUnitFormat, ItemEntity lastEntered, int containerHeight, 
							 DateFormatter formatter,
							 HaikuActivity activity, boolean editable) {
		this.host = host;
		context = activity;
		this.containerHeight = containerHeight;
		this.formatter = formatter;
		this.activity = activity;
		this.defaultUnitFormat = defaultUnitFormat;
		this.selectedUnitFormat = defaultUnitFormat;
		this.editable = editable;
		// Read once here; later changes to the setting are not picked up by this row.
		this.accessibilityEnabled = 
				activity.getEpicSettings().getAccessibility(HaikuSecurityPoint.MassImmunization) == AccessLevel.Enabled;
		
		// The icons are loaded before the entity data because the recorded-value and comment views
		// use them later.
		significantIcon = activity.getResources().getDrawable(FlowsheetResourceIds2.significantIcon);
		commentIcon = activity.getResources().getDrawable(FlowsheetResourceIds2.commentIcon);
		abnormalIcon = activity.getResources().getDrawable(FlowsheetResourceIds2.abnormalIcon);
		abnormalMarker = activity.getResources().getDrawable(FlowsheetResourceIds2.abnormalMarker);
		
		// Row limits must be loaded before the current entry, because loadItemEntity calls
		// isAbnormalValue, which compares against these bounds.
		loadRowEntity(entity);
		loadItemEntity(currentEntry);
		
		// With no previously recorded entry, the recorded fields stay null, and updateTimeView and
		// updateValueView hide their views.
		if (lastEntered != null) {
			loadRecordedEntry(lastEntered);
		}
	}
	
	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Gives the focus target that saveState stores; an open details panel wins over the real
	 * focused view, and no focused view counts as the first main entry.
	 */
	private FocusTarget getFocusState() {
		View current = getCurrentFocusView();
		
		if (expanded) {
			return FocusTarget.RowInfoFocused;
		} else if (current == null) {
			return FocusTarget.MainEntryFocused1;
		}
		
		if (current.getId() == ViewIds.commentEdit) {
			return FocusTarget.CommentsFocused;	
		} else if (current.getId() == ViewIds.secondaryEntry || current.getId() == ViewIds.secondaryEntryText)  {
			return FocusTarget.MainEntryFocused2;
		} else {
			return FocusTarget.MainEntryFocused1;
		}
	}
	
	/**
	 * Maps the view saved before expanding to a focus target, defaulting to the first main entry
	 * when nothing was saved.
	 */
	private FocusTarget getSavedFocusState() {
		if (focusBeforeExpand != null) {
			if (focusBeforeExpand.getId() == ViewIds.commentEdit) {
				return FocusTarget.CommentsFocused;	
			} else if (focusBeforeExpand.getId() == ViewIds.secondaryEntry || focusBeforeExpand.getId() == ViewIds.secondaryEntryText) {
				return FocusTarget.MainEntryFocused2;
			} else {
				return FocusTarget.MainEntryFocused1;
			}
		} else {
			return FocusTarget.MainEntryFocused1;
		}
	}
	
	/**
	 * True when the text parses and falls outside either the abnormal bounds or the hard limits;
	 * for example, with abnormal bounds 60 to 100, "120" gives true, "80" gives false, and text
	 * that does not parse gives false.
	 */
	protected boolean isAbnormalValue(String entered) {
		if (!TextUtils.isEmpty(entered)) {
			try {
				double numeric = Double.parseDouble(entered);
				if (numeric < abnormalLow || numeric > abnormalHigh
					|| numeric < minValue || numeric > maxValue) {
					return true;
				}
			} catch (NumberFormatException e) {
			}
		}
		
		return false;
	}
	
	public abstract String getEnteredValue();
	public abstract ValueType getValueType();
	
	protected abstract View getEntryView(boolean secondary);
	/**
	 * Clears earlier spans, then colors the whole text for abnormal values and highlights it for
	 * significant ones; the abnormal marker is added at the left only when abnormal is true.
	 */
	public void setStyledText(String text, TextView view, boolean significant, boolean abnormal) {
		Editable editable = view.getEditableText();
		if (editable != null) {
			editable.clearSpans();
		}
		
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
			
		if (abnormal) {
			int color = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.abnormalText);
			builder.setSpan(new ForegroundColorSpan(color), 
					0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		
		if (significant) {
			int color = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.significantHighlight);
			builder.setSpan(new BackgroundColorSpan(color), 
					0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		
		view.setText(builder);
		if (abnormal) {
			view.setCompoundDrawablesWithIntrinsicBounds(abnormalMarker, null, null, null);
		}
	}
	
	/**
	 * Shows the localized "today" string for a date on the current day, and a short date for any
	 * other day.
	 */
	private String formatTakenTime(Date dateTaken) {
		return (DateUtils.isToday(dateTaken.getTime()) ?
				context.getString(FlowsheetsStrings.today) :
				formatter.formatDate(dateTaken, "M/d/yy", DateFormat.getDateInstance(DateFormat.SHORT)));
	}
	
	/**
	 * Default label hooks return empty text; subclasses that show limits or units override them.
	 */
	protected String getHighLimitText() {
		return "";
	}
	
	protected String getLowLimitText() {
		return "";
	}
	
	protected String getUnitLabel() {
		return "";
	}
	
	protected String getMinValueText() {
		return "";
	}
	
	protected String getMaxValueText() {
		return "";
	}
	
	protected String getDisplayValue() {
		return getValueText();
	}
	
	/**
	 * Turns the locale's decimal separator into a dot before parsing, so with a comma separator
	 * "37,5" becomes 37.5 and is placed on the bar. Empty text clears the bar and label, and
	 * unparsable text clears the bar and shows the invalid-number message.
	 */
	protected void bindValueToBar(String val, boolean isAbnormal, MinMaxBar bar, TextView label, String units) {
		try {
			if (!TextUtils.isEmpty(val)) {
				if (val.contains(formatter.getDecimalSeparator())) {
					val = val.replace(formatter.getDecimalSeparator(), ".");
				}
				
				Double enteredVal = Double.parseDouble(val);
				bar.setValue(enteredVal);
				
				setStyledText(units, label, significant, isAbnormal);
			} else {
				bar.hideValue();
				label.setText("");
			}
		} catch (NumberFormatException e) {
			bar.hideValue();
			label.setText(context.getString(FlowsheetsStrings.invalidNumber));
		}
	}
	
	/**
	 * Limit labels are refreshed only for bounds that exist, since the plus or minus
	 * Double.MAX_VALUE sentinels mean no bound.
	 */
	protected void bindLimitViews(String value) {
		if (showMinMaxBar) {
			if (abnormalHigh != Double.MAX_VALUE) {
				highLimitView.setText(getHighLimitText());
			}
			
			if (abnormalLow != -Double.MAX_VALUE) {
				lowLimitView.setText(getLowLimitText());
			}
			
			bindValueToBar(value, abnormal, minMaxBar, minMaxLabel, getUnitLabel());
		}
	}
	
	protected abstract String getValueText();
	
	public boolean isAccessibilityEnabled() {
		return accessibilityEnabled;
	}
	
	/**
	 * Returns the state from before the call; when the row was not collapsed, this call also
	 * collapses it.
	 */
	protected void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public boolean isCollapsed() {
		boolean result = collapsed;
		
		if (!collapsed) {
			collapse();
		}
		
		return result;
	}
	
	/**
	 * A negative result from the formatter leaves the decimal places loaded from the row
	 * unchanged.
	 */
	protected void updateDecimalPlaces(UnitFormat newFormat) {
		int temp = FlowsheetValueFormatter.getPrecision(newFormat, getValueType());
		
		if (temp >= 0) {
			decimalPlaces = temp;
		}
	}
	
	protected boolean isRowInfoEnabled() {
		return false;
	}
	
	/**
	 * A null value becomes empty text. When the entry has no abnormal status, the flag is worked
	 * out from the row's bounds; otherwise the stored status is used.
	 */
	private void loadItemEntity(ItemEntity currentEntry) {
		if (currentEntry != null) {
			enteredValue = currentEntry.value;
			if (enteredValue != null) {
				try {
					enteredNumeric = Double.parseDouble(enteredValue);
				} catch (NumberFormatException e) { }
			} else {
				enteredValue = "";
			}
			
			comment = currentEntry.comment;
			significant = currentEntry.isSignificant;
			if (currentEntry.abnormalStatus == AbnormalStatus.NotSet) {
				abnormal = isAbnormalValue(enteredValue);
			} else {
				abnormal = currentEntry.abnormalStatus == AbnormalStatus.Abnormal;
			}
			
			cosignData = FlowsheetUtils.parseCosignData(currentEntry.cosignData);
		}
	}
	
	/**
	 * The recorded entry counts as abnormal if either its status is Abnormal or it carries any
	 * abnormal flag.
	 */
	private void loadRecordedEntry(ItemEntity lastEntry) {
		recordedValue = lastEntry.value;
		takenInstant = lastEntry.instantTaken;
		recordedComment = lastEntry.comment;
		recordedBy = lastEntry.userRecordedBy;
		cosignEntries = FlowsheetUtils.parseCosignData(lastEntry.cosignData);
		abnormalRecorded = lastEntry.abnormalStatus == AbnormalStatus.Abnormal ||
				lastEntry.abnormal != AbnormalFlag.None;
		
		enteredSignificant = lastEntry.isSignificant;
	}
	
	/**
	 * Each non-empty bound must parse as a double, or NumberFormatException leaves the
	 * constructor; empty bounds become the plus or minus Double.MAX_VALUE sentinels that other
	 * methods test against.
	 */
	private void loadRowEntity(RowEntity rowEntity) {
		if (!TextUtils.isEmpty(rowEntity.maxValue)) {
			maxValue = Double.parseDouble(rowEntity.maxValue);
		} else {
			maxValue = Double.MAX_VALUE;
		}
		
		if (!TextUtils.isEmpty(rowEntity.abnormalHigh)) {
			abnormalHigh = Double.parseDouble(rowEntity.abnormalHigh);
		} else {
			abnormalHigh = Double.MAX_VALUE;	
		}
		
		if (!TextUtils.isEmpty(rowEntity.abnormalHighDiastolic)) {
			abnormalHighDiastolic = Double.parseDouble(rowEntity.abnormalHighDiastolic);
		} else {
			abnormalHighDiastolic = Double.MAX_VALUE;
		}
		
		if (!TextUtils.isEmpty(rowEntity.maxValDiastolic)) {
			maxDiastolic = Double.parseDouble(rowEntity.maxValDiastolic);
		} else {
			maxDiastolic = Double.MAX_VALUE;
		}
		
		if (!TextUtils.isEmpty(rowEntity.minValue)) {
			minValue = Double.parseDouble(rowEntity.minValue);
		} else {
			minValue = -Double.MAX_VALUE;
		}
		
		if (!TextUtils.isEmpty(rowEntity.abnormalLow)) {
			abnormalLow = Double.parseDouble(rowEntity.abnormalLow);
		} else {
			abnormalLow = -Double.MAX_VALUE;
		}
		
		if (!TextUtils.isEmpty(rowEntity.abnormalLowDiastolic)) {
			abnormalLowDiastolic = Double.parseDouble(rowEntity.abnormalLowDiastolic);
		} else {
			abnormalLowDiastolic = -Double.MAX_VALUE;
		}
		
		if (!TextUtils.isEmpty(rowEntity.minValDiastolic)) {
			minDiastolic = Double.parseDouble(rowEntity.minValDiastolic);
		} else {
			minDiastolic = -Double.MAX_VALUE;
		}
		
		unit = rowEntity.unit;
		decimalPlaces = rowEntity.decimalPlaces;
		
		// Runs after decimalPlaces is set from the row, so a valid count for the default unit
		// replaces it, while a negative one keeps the row's value.
		updateDecimalPlaces(defaultUnitFormat);
		
		boolean multiSelect = rowEntity.multiSelect;
		customListItems = rowEntity.listItems;
		
		// Row info is kept as HTML and is only rendered when the details panel opens.
		if (!TextUtils.isEmpty(rowEntity.rowInfo)) {
			rowInfo = FlowsheetUtils.buildRowInfoHtml(rowEntity.rowInfo);
		}
	}
	
	/**
	 * Only requests a new layout when the height actually changes to zero.
	 */
	protected void shrinkContainer() {
		if (expandableContainer.getLayoutParams().height != 0) {
			expandableContainer.getLayoutParams().height = 0;
			expandableContainer.requestLayout();
		}
	}
	
	protected void resetContainerHeight() {
		expandableContainer.getLayoutParams().height = containerHeight;
		expandableContainer.requestLayout();
	}
	
	/**
	 * The active state uses a mutated highlight background so that tinting it does not affect
	 * other users of the same drawable; the expand trigger is hidden while active.
	 */
	private void setExpandButtonActive(boolean active) {
		if (active) {
			expandButton.setBackground(context.getResources().getDrawable(FlowsheetResourceIds2.buttonHighlightBackground).mutate());
			expandButton.getBackground().setColorFilter(new PorterDuffColorFilter(
					androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.buttonTint), PorterDuff.Mode.SRC_ATOP));
			int color = context.getResources().getColor(ColorHighlightRes.buttonActiveTint);
			expandButton.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
			
			if (expandTriggerView != null) {
				expandTriggerView.setVisibility(View.INVISIBLE);
			}
		} else {
			expandButton.setBackground(new ColorDrawable(
					context.getResources().getColor(android.R.color.transparent)));
			expandButton.setColorFilter(new PorterDuffColorFilter(
					androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.buttonTint), PorterDuff.Mode.SRC_ATOP));
			
			if (expandTriggerView != null) {
				expandTriggerView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setCommentButtonIcon(boolean filled) {
		if (filled) {
			commentButton.setImageResource(FlowsheetResourceIds2.commentFilledIcon);
		} else {
			commentButton.setImageResource(FlowsheetResourceIds2.commentEmptyIcon);
		}
	}
	
	private void setSignificanceButtonActive(boolean active) {
		if (active) {
			significanceButton.setBackground(context.getResources().getDrawable(FlowsheetResourceIds2.buttonHighlightBackground).mutate());
			significanceButton.getBackground().setColorFilter(new PorterDuffColorFilter(
					androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.buttonTint), PorterDuff.Mode.SRC_ATOP));
			int color = context.getResources().getColor(ColorHighlightRes.buttonActiveTint);
			significanceButton.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		} else {
			significanceButton.setBackgroundColor(
					context.getResources().getColor(android.R.color.transparent));
			significanceButton.setColorFilter(new PorterDuffColorFilter(
					androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.buttonTint), PorterDuff.Mode.SRC_ATOP));
		}
	}
	
	/**
	 * Recolors the text and places a tinted alert icon on the left, keeping the dropdown arrow on
	 * the right.
	 */
	protected void styleAbnormalLabel(TextView view) {
		view.setTextColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.abnormalText));
		Drawable icon = context.getResources().getDrawable(FlowsheetResourceIds2.alertIcon);
		if (icon != null) {
			icon.setColorFilter(new PorterDuffColorFilter(
					androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.abnormalText), PorterDuff.Mode.SRC_ATOP));
		}
		view.setCompoundDrawablesWithIntrinsicBounds(icon, null,
				context.getResources().getDrawable(FlowsheetResourceIds2.dropdownArrow), null);
	}
	
	protected void styleNormalLabel(TextView view) {
		view.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
		view.setCompoundDrawablesWithIntrinsicBounds(0, 0, FlowsheetResourceIds2.dropdownArrow, 0);
	}
	
	public UnitFormat getSelectedUnitFormat() {
		return selectedUnitFormat;
	}
	
	public boolean isLayoutSuppressed() {
		return false;
	}
	
	/**
	 * With persistEditTexts true the keyboard is hidden but the focused view keeps focus; with
	 * false the focus is also cleared.
	 */
	protected void hideKeyboard(boolean persistEditTexts) {
		InputMethodManager inputMgr = getInputMethodManager();
		View activeEditText = getCurrentFocusView();
		if (activeEditText != null) {
			inputMgr.hideSoftInputFromWindow(activeEditText.getWindowToken(), 0);
			
			if (!persistEditTexts) {
				activeEditText.clearFocus();
			}
		}
	}
	
	protected void hideSoftInput() {
		hideKeyboard(false);		
	}
	
	/**
	 * The keyboard is requested after a 200 ms delay, posted on the entry view, so that the view
	 * is ready to receive input first.
	 */
	protected void showKeyboardFor(final View entryView) {
		if (expandableContainer.getHeight() != containerHeight) {
			expandableContainer.getLayoutParams().height = containerHeight;
		}
		
		entryView.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMgr = getInputMethodManager();
				inputMgr.showSoftInput(entryView, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	}
	
	private View getCurrentFocusView() {
		return activity.getCurrentFocus();
	}
	
	public boolean isSignificant() {
		return significant;
	}
	
	protected void markSignificant() {
		significant = true;
	}
	
	protected void clearSignificance() {
		significant = false;
	}
	
	/**
	 * Reads the comment from the editor, so inflateViews must already have run.
	 */
	public String getComment() {
		return commentEditText.getText().toString();
	}
	
	public boolean isAbnormal() {
		return abnormal;
	}
	
	/**
	 * Empties the row info container and destroys its web view; it is called when the editor
	 * collapses and when the row is detached.
	 */
	private void releaseRowInfo() {
		if (rowInfoContainer != null) {
			rowInfoContainer.removeAllViews();
		}
		
		if (rowInfoWebView != null) {
			WebViewHelper.destroyWebView(rowInfoWebView);	
			rowInfoWebView = null;
		}
	}
	
	/**
	 * Binds the bar and limit labels when a range is shown and hides the range area otherwise; the
	 * cosign container inside it is always hidden.
	 */
	protected void setupMinMaxBar(LinearLayout details, boolean showRange) {
		LinearLayout minMaxContainer = (LinearLayout) details.findViewById(ViewIds.minMaxContainer);
		LinearLayout cosignContainer = (LinearLayout) details.findViewById(ViewIds.cosignContainer);
		cosignContainer.setVisibility(View.GONE);
		
		if (showRange) {
			minMaxBar = (MinMaxBar) minMaxContainer.findViewById(ViewIds.minMaxBar);
			minMaxBar.setRange(abnormalLow, abnormalHigh);
			
			minMaxLabel = (TextView) minMaxContainer.findViewById(ViewIds.minMaxLabel);
			highLimitView = (TextView) minMaxContainer.findViewById(ViewIds.highLimit);
			lowLimitView = (TextView) minMaxContainer.findViewById(ViewIds.lowLimit);
			
			if (abnormalHigh != Double.MAX_VALUE) {
				highLimitView.setText(getHighLimitText());
			}
			
			if (abnormalLow != -Double.MAX_VALUE) {
				lowLimitView.setText(getLowLimitText());
			}
		} else {
			minMaxContainer.setVisibility(View.GONE);
		}	
	}
		
	/**
	 * Inflates the row info section only the first time; after that the container is emptied and
	 * given a new web view on each expand.
	 */
	private void addRowInfoSection() {
		LinearLayout layout = detailsLayout;
		
		if (!TextUtils.isEmpty(rowInfo)) {
			if (rowInfoContainer == null) {		
				LayoutInflater inflater = LayoutInflater.from(context);	
				LinearLayout rowInfoLayout = (LinearLayout) inflater.inflate(LayoutIds2.rowInfoSection, layout, true);
				rowInfoContainer = (FrameLayout) rowInfoLayout.findViewById(ViewIds.rowInfoContainer);
			} else {
				rowInfoContainer.removeAllViews();
			}
			
			loadRowInfoHtml(rowInfo);
		}
	}
	
	/**
	 * The bar is shown only when at least one abnormal bound exists and the value type is not
	 * Date, CustomList, String or Category; cosign lines are added when the current entry has
	 * cosign data.
	 */
	private void addMinMaxSection() {
		LinearLayout layout = detailsLayout;
		
		showMinMaxBar =
				(abnormalLow != -Double.MAX_VALUE || abnormalHigh != Double.MAX_VALUE ||
				abnormalLowDiastolic != -Double.MAX_VALUE || abnormalHighDiastolic != Double.MAX_VALUE) 
				&&getValueType() != ValueType.Date && getValueType() != ValueType.CustomList
				&& getValueType() != ValueType.String && getValueType() != ValueType.Category;
		
		boolean hasCosignInfo = cosignData != null && !cosignData.isEmpty();
		
		if (showMinMaxBar || hasCosignInfo) {
			LayoutInflater inflater = LayoutInflater.from(context);	
			// With attachToRoot true, inflate returns the parent detailsLayout, so the lookups
			// that follow search the whole details panel.
			LinearLayout minMaxLayout = (LinearLayout) inflater.inflate(LayoutIds2.minMaxSection, layout, true);
			LinearLayout cosignLayout = (LinearLayout) minMaxLayout.findViewById(ViewIds.minMaxCosignLayout);
			setupMinMaxBar(layout, showMinMaxBar);
			
			TextView cosignHeader = (TextView) cosignLayout.findViewById(ViewIds.minMaxCosignHeader);
			if (hasCosignInfo) {
				for (CosignInformationEntity cosignEntry : cosignData) {
					String text;
					// A cosigner with a time shows as user at time; one without a time shows the
					// user only.
					if (cosignEntry.cosignInstant != null) {
						text = String.format(context.getString(FlowsheetsStrings.userAtTime), 
								cosignEntry.cosignUser, formatter.formatDateTime(cosignEntry.cosignInstant));
					} else {
						text = String.format(context.getString(FlowsheetsStrings.userOnly), cosignEntry.cosignUser);
					}
					
					TextView view = new TextView(context);
					view.setText(text);
					
					TooltipBuilder tb = new TooltipBuilder();
					tb.addLine(text);
					RoverToolTipViewGroup.setToolTip(view, tb);
					
					cosignLayout.addView(view);
				}
			} else {
				cosignHeader.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Relative references in the HTML resolve against the app's bundled assets.
	 */
	private void loadRowInfoHtml(String rowInfoText) {
		createRowInfoWebView();
		rowInfoWebView.loadDataWithBaseURL("file:///android_asset/", rowInfoText, "text/html", "utf-8", null);
	}
	
	private void createRowInfoWebView() {
		// The host must be a BaseFragment whose fragment host is a FragmentContainer, or these
		// casts throw ClassCastException.
		rowInfoWebView = new InlineWebView(((FragmentContainer) ((BaseFragment) host).getFragmentHost()));
		rowInfoContainer.addView(rowInfoWebView);
	}
	
	/**
	 * Adds the previously recorded value, comment, recorder and cosigners, but only when a
	 * recorded value or comment exists; one tooltip with the same details covers the whole
	 * section.
	 */
	private void addRecordedSection() {
		LinearLayout layout = detailsLayout;
		
		if (!TextUtils.isEmpty(recordedValue) || !TextUtils.isEmpty(recordedComment)) {
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout recordedLayout = (LinearLayout) inflater.inflate(LayoutIds2.recordedSection, layout, true);	
			// Inflation returned detailsLayout, so this lookup narrows the reference to the
			// inflated recorded section.
			recordedLayout = (LinearLayout) recordedLayout.findViewById(ViewIds.recordedLayout);
			LinearLayout valueLayout = (LinearLayout) recordedLayout.findViewById(ViewIds.recordedValueLayout);
			
			TooltipBuilder tb = new TooltipBuilder(context);
			
			fillRowInfoTooltip(tb);
			
			TextView recordedValueView = (TextView) valueLayout.findViewById(ViewIds.recordedValue);
			
			if (!TextUtils.isEmpty(recordedValue)) {
				// Uses the recorded entry's significance and abnormal flags, not the ones being
				// entered now.
				setStyledText(getValueText(), recordedValueView, enteredSignificant, abnormalRecorded);
			} else {
				recordedValueView.setVisibility(View.GONE);
			}
			
			TextView commentView = (TextView) valueLayout.findViewById(ViewIds.recordedComment);
			commentView.setCompoundDrawablesWithIntrinsicBounds(commentIcon, null, null, null);
			if (!TextUtils.isEmpty(recordedComment)) {
				setStyledText(recordedComment, commentView, enteredSignificant, false);		
				if (enteredSignificant) {
					commentView.setBackgroundColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.significantHighlight));
				}
			} else {
				commentView.setBackgroundColor(
						context.getResources().getColor(android.R.color.transparent));
				commentView.setVisibility(View.GONE);
			}
			
			TextView recordedByView = (TextView) recordedLayout.findViewById(ViewIds.recordedBy);
			
			if (!TextUtils.isEmpty(recordedBy)) {
				recordedByView.setText(
						String.format(context.getString(FlowsheetsStrings.userAtTime),
								recordedBy, formatter.formatDateTime(takenInstant)));
			}
			
			if (cosignEntries != null && !cosignEntries.isEmpty()) {
				for (CosignInformationEntity cosignEntry : cosignEntries) {
					
					String cosignLabel;
					
					if (cosignEntry.cosignInstant != null) {
						cosignLabel = String.format(context.getString(FlowsheetsStrings.userAtTime),
								cosignEntry.cosignUser, formatter.formatDateTime(cosignEntry.cosignInstant));
					} else {
						cosignLabel = String.format(context.getString(FlowsheetsStrings.userOnly),
								cosignEntry.cosignUser);
 					}
					TextView cosignView = new TextView(context);
					cosignView.setText(cosignLabel);
					recordedLayout.addView(cosignView);
				}
			} else {
				// With no cosigners, the cosign heading is hidden so no empty header is shown.
				TextView cosignHeadingView = (TextView) recordedLayout.findViewById(ViewIds.recordedCosignHeader);
				cosignHeadingView.setVisibility(View.GONE);
			}
			
			if (tb.length() > 0) {
				RoverToolTipViewGroup.setToolTip(recordedLayout, tb);	
			}
		}
	}
	
	/**
	 * Re-applies the significance and abnormal styling to the text already in the bar label; it
	 * does nothing when the bar is not shown.
	 */
	protected void updateRowInfoText() {
		if (showMinMaxBar) {
			setStyledText(minMaxLabel.getText().toString(), minMaxLabel, significant, abnormal);
		}
	}
	
	/**
	 * Formats the limit into the message resource and passes it to the host with a fixed title.
	 */
	protected void showRangeError(int resId, String bounds) {
		String valueRange = String.format(context.getString(resId), bounds);
		String valueMessage = context.getString(FlowsheetsStrings.rangeErrorTitle);
		host.onEntrySaved(valueRange, valueMessage, null);
	}
	
	/**
	 * Sections are added in the order row info, range and cosign, then recorded entry, which is
	 * the order they appear in the details panel.
	 */
	protected void addSectionsRefresh() {
		addRowInfoSection();
		addMinMaxSection();
		addRecordedSection();
	}
	
	private void removeLayoutListener() {
		if (layoutRoot != null && layoutListener != null) {
			ViewTreeObserver observer = layoutRoot.getViewTreeObserver();
			if (observer.isAlive()) {
				observer.removeOnGlobalLayoutListener(layoutListener);
			}
		}
	}
	
	public void onDetached() {
		hideKeyboard(false);
		removeLayoutListener();
		releaseRowInfo();	
	}
	
	/**
	 * Line breaks are turned into spaces so the recorded comment fits the one-line summary view.
	 */
	private void updateCommentView() {
		if (!TextUtils.isEmpty(recordedComment)) {
			commentView.setVisibility(View.VISIBLE);
			commentView.setText(recordedComment.replace('\n', ' '));		
		} else {
			commentView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When both abnormal and significant apply, the two icons share one LayerDrawable with insets
	 * that place them side by side; with two 24-pixel icons, the significant icon gets a 24-pixel
	 * right inset and the abnormal icon a 24-pixel left inset, giving a 48-pixel wide drawable.
	 */
	private void updateValueView() {
		if (takenInstant != null) {
			if (!TextUtils.isEmpty(recordedValue)) {	
				valueView.setText(getValueText());
			}
			
			if (abnormalRecorded) {
				valueView.setTextColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.abnormalText));
			}
			
			Drawable icon = null;
			if (abnormalRecorded && enteredSignificant) {
				LayerDrawable drawable = new LayerDrawable(
						new Drawable[] { significantIcon, abnormalIcon });
				
				drawable.setLayerInset(0, 0, 0, abnormalIcon.getIntrinsicWidth(), 0);
				drawable.setLayerInset(1, significantIcon.getIntrinsicWidth(), 0, 0, 0);
				
				icon = drawable;
			} else if (abnormalRecorded) {
				icon = abnormalIcon;
			} else if (enteredSignificant) {
				icon = significantIcon;
			}
			
			valueView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		} else {
			valueView.setVisibility(View.GONE);
		}
	}
	
	private void updateTimeView() {
		if (takenInstant != null) {
			String takenMessage = String.format(context.getString(FlowsheetsStrings.takenDateTime),
					formatTakenTime(takenInstant), 
					formatter.formatTime(takenInstant, "HHmm", DateFormat.getTimeInstance(DateFormat.SHORT)));
			timeView.setText(takenMessage);
		} else {
			timeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds the recorded value, the comment, a recorded-by heading with user and time, then a
	 * cosign heading with one line per cosigner; empty parts are skipped, and a null builder does
	 * nothing.
	 */
	private void fillRowInfoTooltip(TooltipBuilder tb) {
		if (tb == null) {
			return;
		}
		
		if (!TextUtils.isEmpty(recordedValue)) {
			tb.addValue(getDisplayValue());
		}
		
		if (!TextUtils.isEmpty(recordedComment)) {
			tb.addLine(recordedComment);
		}

		if (!TextUtils.isEmpty(recordedBy)) {
			String recordedCaption = String.format(context.getString(FlowsheetsStrings.userAtTime),
					recordedBy, formatter.formatDateTime(takenInstant));
			
			tb.addHeading(FlowsheetsStrings.recordedByHeading);
			tb.addLine(recordedCaption);
		}
		
		if (cosignEntries != null && !cosignEntries.isEmpty()) {
			tb.addHeading(FlowsheetsStrings.cosignHeading);
			
			for (CosignInformationEntity cosignEntry : cosignEntries) {
				String cosignCaption;
				if (cosignEntry.cosignInstant != null) {
					cosignCaption= String.format(context.getString(FlowsheetsStrings.userAtTime),
							cosignEntry.cosignUser, formatter.formatDateTime(cosignEntry.cosignInstant));
				} else {
					cosignCaption = String.format(context.getString(FlowsheetsStrings.userOnly),
							cosignEntry.cosignUser);
				}
				
				tb.addLine(cosignCaption);
			}
		}
	}
	
	/**
	 * Rebuilds the summary views from the loaded data and sets one shared tooltip on them. It then
	 * shows the comment editor when a comment exists or the saved focus was on comments, and
	 * otherwise resets the row width from the dimension resource; the details panel is hidden in
	 * both cases.
	 */
	public void refreshRow() {			
		updateTimeView();
		updateValueView();
		updateCommentView();
		
		TooltipBuilder tb = new TooltipBuilder(context);
		fillRowInfoTooltip(tb);
		
		if (tb.length() > 0) {
			RoverToolTipViewGroup.setToolTip(timeView, tb);
			RoverToolTipViewGroup.setToolTip(valueView, tb);
			RoverToolTipViewGroup.setToolTip(commentView, tb);
		}
		
		boolean isSignificant = significant;
		setSignificanceButtonActive(isSignificant);
		if (isSignificant) {
			markSignificant();
		}
		
		boolean hasComment = !TextUtils.isEmpty(comment);
		
		if (hasComment || (focusedOn != null && focusedOn == FocusTarget.CommentsFocused)) {
			commentEditText.setText(comment);
			commentEditText.setVisibility(View.VISIBLE);
			
			commentVisible = true;
			if (commentTriggerView != null) {
				commentTriggerView.setVisibility(View.INVISIBLE);
			}
			
			setCommentButtonIcon(hasComment);
			detailsLayout.setVisibility(View.GONE);
		} else {
			rowContainer.getLayoutParams().width = context.getResources().
			getDimensionPixelSize(DimenRes.rowContainerWidth);
			
			commentVisible = false;
			setCommentButtonIcon(hasComment);
			detailsLayout.setVisibility(View.GONE);
		}
	}
	
	public abstract void showDefaultFocus();
	
	/**
	 * For a saved RowInfoFocused state, the expand click is posted so it runs after layout. Inside
	 * it, the click first records the current focus, and focusBeforeExpand is then replaced by the
	 * view matching lastFocus, so closing the panel goes back to where the user had been. With no
	 * saved state, subclasses choose the focus.
	 */
	public void restoreFocus() {
		if (focusedOn != null) {
			if (focusedOn == FocusTarget.RowInfoFocused) {
				expandButton.post(new Runnable() {
					@Override
					public void run() {
						updateRowInfoText();
						expandButton.performClick();
						
						if (lastFocus != null) {
							if (lastFocus == FocusTarget.CommentsFocused) {
								focusBeforeExpand = commentEditText;
							} else if (lastFocus == FocusTarget.MainEntryFocused1) {
								focusBeforeExpand = getEntryView(false);
							} else if (lastFocus == FocusTarget.MainEntryFocused2){
								focusBeforeExpand = getEntryView(true);
							}
						}
					}
				});
			} else if (focusedOn == FocusTarget.CommentsFocused) {
				commentEditText.requestFocus();
			} else if (focusedOn == FocusTarget.MainEntryFocused2) {
				getEntryView(true).requestFocus();
			} else {
				getEntryView(false).requestFocus();
			}
		} else {
			showDefaultFocus();
		}
	}
	
	/**
	 * Focus targets are always restored; entered value, significance, comment and unit only when
	 * restoreEntries is true. Keys that are missing leave the loaded values unchanged, except the
	 * two focus fields, which are set to null.
	 */
	public void restoreState(Bundle state, boolean restoreEntries) {
		if (state.containsKey("com.brivitra.clinical.flowsheets.LAST_FOCUS_KEY")) {
			lastFocus = (FocusTarget) state
					.getSerializable("com.brivitra.clinical.flowsheets.LAST_FOCUS_KEY");
		} else {
			lastFocus = null;
		}
		
		if (state.containsKey("com.brivitra.clinical.flowsheets.FOCUSED_ON_KEY")) {
			focusedOn = (FocusTarget) state
					.getSerializable("com.brivitra.clinical.flowsheets.FOCUSED_ON_KEY");
		} else {
			focusedOn = null;
		}
		
		if (restoreEntries) {
			if (state.containsKey("com.brivitra.clinical.flowsheets.SELECTED_UNIT")) {
				this.selectedUnitFormat = (UnitFormat) state
						.getSerializable("com.brivitra.clinical.flowsheets.SELECTED_UNIT");
			}

			if (state.containsKey("com.brivitra.clinical.flowsheets.ENTERED_VALUE_KEY")) {
				this.enteredValue = state
						.getString("com.brivitra.clinical.flowsheets.ENTERED_VALUE_KEY");
				try {
					enteredNumeric = Double.parseDouble(enteredValue);
				} catch (NumberFormatException ex) {
				}
			}

			if (state.containsKey("com.brivitra.clinical.flowsheets.ENTERED_SIGNIFICANCE_KEY")) {
				this.significant = state
						.getBoolean("com.brivitra.clinical.flowsheets.ENTERED_SIGNIFICANCE_KEY");
			}

			if (state.containsKey("com.brivitra.clinical.flowsheets.ENTERED_COMMENT_KEY")) {
				this.comment = state
						.getString("com.brivitra.clinical.flowsheets.ENTERED_COMMENT_KEY");
			}
		}	
	}
	
	/**
	 * Writes the live editor values, not the loaded fields, so restoreState with restoreEntries
	 * true brings back exactly what was on screen.
	 */
	public void saveState(Bundle state) {
		state.putString("com.brivitra.clinical.flowsheets.ENTERED_VALUE_KEY", getEnteredValue());
		state.putBoolean("com.brivitra.clinical.flowsheets.ENTERED_SIGNIFICANCE_KEY", isSignificant());
		state.putString("com.brivitra.clinical.flowsheets.ENTERED_COMMENT_KEY", getComment());
		state.putSerializable("com.brivitra.clinical.flowsheets.FOCUSED_ON_KEY", getFocusState());
		state.putSerializable("com.brivitra.clinical.flowsheets.LAST_FOCUS_KEY", getSavedFocusState());
		state.putSerializable("com.brivitra.clinical.flowsheets.SELECTED_UNIT", getSelectedUnitFormat());
	}
	
	/**
	 * Returns true only when a range error was shown. Values inside the hard limits, empty text
	 * and unparsable text return false; for example, with limits 0 to 300, "350" reports the
	 * value-above-max error using getMaxValueText and returns true.
	 */
	protected boolean validateRange() {
		String value = getEnteredValue();
		if (!TextUtils.isEmpty(value)) {
			try {
				Double enteredValue = Double.parseDouble(value);
				
				if (enteredValue >= minValue && enteredValue <= maxValue) {
					return false;
				}
				
				if (enteredValue > maxValue) {
					showRangeError(FlowsheetsStrings.valueAboveMax, getMaxValueText());
				} else if (enteredValue < minValue) {
					showRangeError(FlowsheetsStrings.valueBelowMin, getMinValueText());
				}

				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Inflates the row into parentLayout, wires the buttons and the comment editor, and keeps
	 * containerLayout as the container that is sized to the keyboard; it must run before any other
	 * view method.
	 */
	public void inflateViews(LayoutInflater inflater, final FrameLayout parentLayout, final FrameLayout containerLayout) {
		inflater.inflate(LayoutIds2.entryRow, parentLayout, true);
		
		removeLayoutListener();
		final View root = parentLayout.getRootView();
		layoutRoot = root;
		// Runs on every global layout pass of the root view to track the keyboard's height, unless
		// a subclass suppresses it.
		root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (isLayoutSuppressed()) {
					return;
				}
				
				// Figure out what the window thinks the screen size is.
			    Rect windowSize = new Rect();
			    root.getWindowVisibleDisplayFrame(windowSize);
			    
			    DisplayMetrics displayMetrics = new DisplayMetrics();
				root.getDisplay().getMetrics(displayMetrics);
				
				// The full display size is compared with the visible frame; the part below the
				// visible frame is taken as the keyboard.
				Rect activityRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

			    // Calculate the bottom area in pixels that is used for keyboard (0 if none)
			    int keyboardBottomSize = activityRect.bottom - windowSize.bottom;
			    
			    if (keyboardBottomSize < 0) {
			    	keyboardShown = true;
			    }
			    
			    if (keyboardShown) {
			    	keyboardBottomSize += windowSize.top;
			    }

			    // Sizes of 100 pixels or less are ignored as not being a keyboard. For example, a
			    // 1920-pixel display with a visible bottom of 1100 gives 820, so the container is
			    // resized to 820 and the host is told, but only when that differs from the stored
			    // height.
			    if (keyboardBottomSize > 100) {
			    	if (keyboardBottomSize != containerHeight) {
			    		containerHeight = keyboardBottomSize;
			    		ViewGroup.LayoutParams params = expandableContainer.getLayoutParams();
			    		params.height = containerHeight;
			    		expandableContainer.requestLayout();
			    		
			    		// Notify the host of the new height.
			    		host.onEntryRemoved(keyboardBottomSize);
			    	}				    	
			    }
			}
		});
		
		rowContainer = parentLayout.findViewById(ViewIds.rowContainer);
		commentTriggerView = parentLayout.findViewById(ViewIds.commentTrigger);
		expandTriggerView = parentLayout.findViewById(ViewIds.expandTrigger);
		timeView = (TextView) parentLayout.findViewById(ViewIds.lastTime);
		valueView = (TextView) parentLayout.findViewById(ViewIds.lastValue);
		commentView = (TextView) parentLayout.findViewById(ViewIds.lastComment);
		commentView.setCompoundDrawablesWithIntrinsicBounds(commentIcon, null, null, null);
		significanceButton = (ImageButton) parentLayout.findViewById(ViewIds.significanceButton);
		// Only allowed to edit significance state if in edit mode
		if (editable) {
			significanceButton.setVisibility(View.VISIBLE);
			significanceButton.setOnClickListener(this);
		} else {
			significanceButton.setVisibility(View.GONE);
		}
		expandButton = (ImageButton) parentLayout.findViewById(ViewIds.expandButton);
		expandButton.setOnClickListener(this);
		if (expandTriggerView != null) {
			// The larger trigger areas forward their taps to the buttons, so both paths run the
			// same onClick logic.
			expandTriggerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandButton.callOnClick();
				}
			});
		}
		commentButton = (ImageButton) parentLayout.findViewById(ViewIds.commentButton);
		commentButton.setOnClickListener(this);
		if (commentTriggerView != null) {
			commentTriggerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commentButton.callOnClick();
				}
			});
		}
		commentEditText = (EditText) parentLayout.findViewById(ViewIds.commentEdit);
		// Swallows the Enter key so the comment cannot contain line breaks typed from a hardware
		// or soft keyboard.
		commentEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		// The comment editor starts hidden and is opened by the width animation from the comment
		// button.
		commentEditText.setVisibility(View.INVISIBLE);
		commentEditText.setOnFocusChangeListener(this);
		commentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,	int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The comment icon switches between filled and empty as text is typed or cleared.
				setCommentButtonIcon(!s.toString().isEmpty());
			}
		});
		
		detailsLayout = (LinearLayout) parentLayout.findViewById(ViewIds.detailsLayout);
		// The details panel starts invisible and is only shown by expand.
		detailsLayout.setVisibility(View.INVISIBLE);
		
		minMaxBar = (MinMaxBar) detailsLayout.findViewById(ViewIds.minMaxBar);
		
		expandableContainer = containerLayout;
	}
	
	public void onAttached() {
		if (layoutRoot != null && layoutListener != null) {
			removeLayoutListener();
			layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		
	}

	/**
	 * Runs when a comment width animation ends. An opening animation focuses the editor; a closing
	 * one hides it and shows the trigger again. The pending flag is cleared in both cases.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation instanceof ViewWidthAnimation) {
			if (commentShowPending) {
				commentEditText.requestFocus();
				commentVisible = true;
			} else {
				commentEditText.setVisibility(View.INVISIBLE);
				commentVisible = false;
				
				if (commentTriggerView != null) {
					commentTriggerView.setVisibility(View.VISIBLE);
				}
			}

			commentShowPending = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {	
	}

	@Override
	public void onAnimationStart(Animation animation) {	
	}

	/**
	 * Handles the expand, significance and comment buttons. Closing the panel returns focus to the
	 * view saved on expand, or reopens the comment editor if that view was the hidden comment box;
	 * opening it saves the current focus first.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == ViewIds.expandButton) {
			if (expanded) {
				if (focusBeforeExpand == null) {
					expanded = false;
					setExpandButtonActive(false);
					detailsLayout.setVisibility(View.GONE);
					releaseRowInfo();
				} else {
					if (focusBeforeExpand.getId() == ViewIds.commentEdit) {
						if (commentEditText.getVisibility() == View.INVISIBLE) {
							commentButton.performClick();
						} else {
							focusBeforeExpand.requestFocus();
							collapseEditor(focusBeforeExpand);
						}
					} else {
						focusBeforeExpand.requestFocus();
						collapseEditor(focusBeforeExpand);
					}	
				}
				
				// Cleared in every closing path, so the next expand records a fresh focus view.
				focusBeforeExpand = null;
			} else {
				focusBeforeExpand = getCurrentFocusView();
				expand();
			}
		} else 	if (view.getId() == ViewIds.significanceButton) {
			if (significant) {
				clearSignificance();
				setSignificanceButtonActive(false);
			} else {
				markSignificant();
				setSignificanceButtonActive(true);
			}
			
			// The bar label's highlight follows the new significance state.
			updateRowInfoText();
		} else if (view.getId() == ViewIds.commentButton){
			// Ignored while an opening animation is running or the editor is already open; the
			// animation grows the editor from zero to the row container's width.
			if (!commentShowPending && !commentVisible) {
				commentShowPending = true;
				
				final ViewWidthAnimation animation = new ViewWidthAnimation(commentEditText, 
						0, rowContainer.getWidth());

				animation.setAnimationListener(this);
				commentEditText.setVisibility(View.VISIBLE);

				commentEditText.startAnimation(animation);
				
				if (commentTriggerView != null) {
					commentTriggerView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Opens the details panel and sets the container height to zero, so the panel takes the place
	 * of the keyboard area; the row info web view is created here.
	 */
	public void expand() {
		expanded = true;
		setExpandButtonActive(true);
		detailsLayout.setVisibility(View.VISIBLE);
		detailsLayout.requestLayout();
		detailsLayout.refreshDrawableState();
		
		collapsed = true;
		ViewGroup.LayoutParams params = expandableContainer.getLayoutParams();
		params.height = 0;
		
		addRowInfoSection();
	}
	
	/**
	 * Hides the keyboard and clears focus, then sets the container height to zero.
	 */
	public void collapse() {
		hideSoftInput();
		shrinkContainer();
		
		collapsed = true;
		ViewGroup.LayoutParams params = expandableContainer.getLayoutParams();
		params.height = 0;
	}	
	
	/**
	 * Closes the details panel, gives the container back the keyboard height so the editor keeps
	 * room for input, and destroys the row info web view.
	 */
	public void collapseEditor(View focusedView) {
		expanded = false;
		setExpandButtonActive(false);
		detailsLayout.setVisibility(View.GONE);
		
		ViewGroup.LayoutParams params = expandableContainer.getLayoutParams();
		params.height = containerHeight;

		collapsed = false;
		releaseRowInfo();
	}

	/**
	 * When the comment editor gains focus, the details panel closes; when it loses focus while
	 * empty, it shrinks back to zero width, and onAnimationEnd then hides it.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view.getId() == ViewIds.commentEdit) {
			if (hasFocus) {
				collapseEditor(view);
			} else {
				if (((EditText) view).length() == 0) {
					final ViewWidthAnimation animation = new ViewWidthAnimation(commentEditText, 
							commentEditText.getWidth(), 0);
					animation.setAnimationListener(this);
					
					commentEditText.startAnimation(animation);
				}
			}
		}
	}
}
