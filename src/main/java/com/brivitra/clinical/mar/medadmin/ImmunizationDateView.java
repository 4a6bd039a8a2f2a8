/*
 * Compact date field for a DateDataEntry, with a date text, a requirement icon, a clear button and
 * a calendar icon. bind wraps the entry in a DateBinder and sets every child's visibility and
 * listeners from the entry's state. The binder calls bind again after clearing the date or when
 * the picker dialog closes, so the view keeps showing the entry's current state. For a read-only
 * entry the listeners are removed, the calendar icon shows, and touches are kept from the
 * children.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.AdminReferenceFragments;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.dataentry.DataEntry;
import com.brivitra.clinical.mar.dataentry.DateDataEntry;
import com.brivitra.clinical.model.DataRequirement;

import androidx.appcompat.widget.ThemeUtils;

import java.util.Date;

public final class ImmunizationDateView extends InflatingLinearLayout
{
	public ImmunizationDateView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		dateGroup = findViewById(MarIds.date_group);

		dateText = findViewById(MarIds.dateText);
		// The date text is not focusable, so taps reach the date group's click listener and raise
		// no keyboard.
		dateText.setFocusable(false);

		dateRequirementIcon = findViewById(MarIds.date_data_req);

		clearButton = findViewById(MarIds.clear_button);

		clearIcon = findViewById(MarIds.clear_icon);

		dateIcon = findViewById(MarIds.calendarImgView);
		// Use a separate, mutable copy of the icon so tinting it does not affect other users
		Drawable icon = ContextCompat.getDrawable(context, AdminIconIds.calendar);
		// If the drawable, its constant state or the copy is null, the icon is left empty instead
		// of falling back to the shared drawable.
		Drawable.ConstantState constantState;
		Drawable iconCopy;
		if (icon != null && (constantState = icon.getConstantState()) != null
				&& (iconCopy = constantState.newDrawable()) != null) {
			dateIcon.setImageDrawable(iconCopy.mutate());
		} else {
			dateIcon.setImageDrawable(null);
		}

		underline = findViewById(MarIds.data_entry_input_date_underline);
	}

	public ImmunizationDateView(Context context)
	{
		this(context, null, 0);
	}

	private LinearLayout dateGroup;
	private ImageView dateRequirementIcon;
	private LinearLayout clearButton;
	private ImageView clearIcon;
	private ImageView dateIcon;
	private TextView dateText;
	private ImageView underline;

	/**
	 * Set by bind; onInterceptTouchEvent reads it, so bind must run before the view gets any
	 * touch.
	 */
	private DateBinder binder;

	@Override
	public <T extends DataEntry> void bind(T viewModel)
	{
		// Each bind makes a new binder. The listeners below read the binder field when clicked, so
		// they always use the latest one.
		binder = new DateBinder((DateDataEntry)viewModel);

		// The date text shows only when there is a date, and the requirement icon only when there
		// is none, so exactly one of the two is visible.
		dateText.setVisibility(binder.getDate() != null ? VISIBLE : GONE);
		dateText.setText(binder.getDateText());

		dateRequirementIcon.setVisibility(binder.getDate() == null ? VISIBLE : GONE);

		// Required and Recommended get their own icons, and anything else gets a transparent
		// image. The requirement is None once the entry has a value.
		dateRequirementIcon.setImageResource(
				binder.getDataRequirement() == DataRequirement.Required ? AdminIconIds.data_req_required :
						(binder.getDataRequirement() == DataRequirement.Recommended ? AdminIconIds.data_req_recommended :
								android.R.color.transparent));

		// For a read-only entry the listener is null, so the picker cannot open.
		dateGroup.setOnClickListener(binder.isDisabled() ? null : new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				binder.showPicker();
			}
		});

		clearButton.setOnClickListener(binder.isDisabled() ? null : new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				binder.clearDate();
			}
		});

		clearIcon.setColorFilter(ContextCompat.getColor(getContext(), AdminReferenceFragments.clear_icon_tint));
		// For a read-only entry the clear button and underline are hidden and the calendar icon is
		// shown instead.
		clearButton.setVisibility(binder.isDisabled() ? GONE : VISIBLE);

		dateIcon.setVisibility(binder.isDisabled() ? VISIBLE : GONE);

		// The tint is applied only when the entry is editable.
		if (binder.isHighlighted())
		{
			int underlineColor = ThemeUtils.getThemeAttrColor(getContext(), MarColorIds.text_color_highlighted);
			dateIcon.setColorFilter(new PorterDuffColorFilter(underlineColor, PorterDuff.Mode.SRC_ATOP));
		}

		underline.setVisibility(binder.isDisabled() ? GONE : VISIBLE);
	}

	@Override
	public int getLayoutToInflate()
	{
		return MarLayouts.includable_mar_date_view;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Focus is captured on every touch before deciding. Returning true for a read-only entry
		// takes all touches away from the children.
		ViewFocusKt.captureFocus(this, true);

		return binder.isDisabled();
	}

	/**
	 * Links the view to its DateDataEntry and listens for the picker dialog to close; it keeps no
	 * state beyond the entry.
	 */
	private final class DateBinder implements CommentDateTimePickerDialogFragment.DialogCloseListener
	{
		private final DateDataEntry viewModel;

		public DateBinder(DateDataEntry viewModel)
		{
			this.viewModel = viewModel;
		}

		@Override
		public void onDialogClosed()
		{
			// Binding again after the dialog closes shows any date the picker set on the entry.
			bind(viewModel);
		}

		public final void clearDate()
		{
			// With the date set to null, the next bind hides the date text and shows the
			// requirement icon.
			viewModel.setDate(null);
			bind(viewModel);
		}

		public final void showPicker()
		{
			CommentDateTimePickerDialogFragment dialog =
					CommentDateTimePickerDialogFragment.Companion.newInstance(viewModel.getId());
			// The dialog targets the fragment stored on the entry by setFragment, and it gets only
			// the entry id.
			dialog.setTargetFragment(viewModel.getFragment(), 0);
			dialog.setListener(this);

			Fragment frag = viewModel.getFragment();
			FragmentManager fm = frag.getFragmentManager();
			// Fails at once when the fragment has no FragmentManager, as happens when it is not
			// attached.
			if (fm == null) {
				throw new NullPointerException();
			}
			dialog.show(fm, "com.brivitra.clinical.mar.dataentry.DataEntryDateTimePickerDialogFragment");
		}

		public final DataRequirement getDataRequirement()
		{
			// The requirement counts only while the entry is unset; once set, it is None.
			return viewModel.isUnset() ? viewModel.getRequirement() : DataRequirement.None;
		}

		public final Date getDate()
		{
			return viewModel.getDate();
		}

		public final String getDateText()
		{
			// A single space is returned when there is no date or no display value.
			return getDate() != null && viewModel.getDisplayValue() != null ?
					viewModel.getDisplayValue() : " ";
		}

		public final boolean isDisabled()
		{
			return viewModel.isReadOnly();
		}

		public final boolean isHighlighted()
		{
			// The highlight follows isEditable, which is separate from the read-only check in
			// isDisabled.
			return viewModel.isEditable();
		}
	}
}
