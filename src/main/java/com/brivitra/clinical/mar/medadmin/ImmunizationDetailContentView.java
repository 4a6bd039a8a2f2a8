/*
 * Scrollable form with one row per DataEntry of an immunization administration, rebuilt on every
 * setItems call. For each entry, setItems inflates a row and picks the input by entry type: a date
 * view, a category spinner, a numeric field or the layout the entry names. It then wires that
 * input so edits are written straight back into the DataEntry objects. A category spinner can show
 * a free-text detail field, and modified entries get a comment button whose dialog targets the
 * passed fragment. The passed InputMethodManager hides or shows the keyboard as the user moves
 * between inputs.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.callbacks.StringCallback;
import com.brivitra.clinical.controls.InputControls.RequirementSpinnerAdapter;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.dataentry.CategoryDataEntry;
import com.brivitra.clinical.mar.dataentry.DataEntry;
import com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment;
import com.brivitra.clinical.mar.dataentry.DateDataEntry;
import com.brivitra.clinical.mar.dataentry.NumericDataEntry;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TextHelper;

import java.util.ArrayList;

public class ImmunizationDetailContentView extends ScrollView {
	/**
	 * Holds one row per entry and is cleared at the start of each setItems call.
	 */
	private final LinearLayout contentLayout;
	private DateFormatter navigator;

	public ImmunizationDetailContentView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout is inflated into this view first, so content_layout can be found on the next
		// line.
		inflate(context, MarLayouts.immunization_detail_content, this);
		contentLayout = (LinearLayout) findViewById(MarIds.content_layout);
	}


	/**
	 * Binds a category entry to its spinner and to the detail text field in the same row. The
	 * requirement marker is passed only while the entry is unset; once it has a value,
	 * DataRequirement.None is passed so no marker shows.
	 */
	private void bindSpinner(final CategoryDataEntry currentEntry, View currentView, Spinner spinner, final InputMethodManager imm) {
		final RequirementSpinnerAdapter<String> adapter = new RequirementSpinnerAdapter<>(currentView.getContext(), currentEntry.getOptions(), currentEntry.isUnset() ? currentEntry.getRequirement() : DataRequirement.None);
		spinner.setAdapter(adapter);
		if (currentEntry.getDisplayValue() != null) {
			// indexOf gives -1 when the display value is not among the options, which leaves the
			// spinner with no selection, as in the else branch.
			spinner.setSelection(currentEntry.getOptions().indexOf(currentEntry.getDisplayValue()));
		} else {
			spinner.setSelection(-1);
		}

		final RoverEditText textField = (RoverEditText) currentView.findViewById(MarIds.detail_text);
		textField.setRequirement(currentEntry.isUnset() ? currentEntry.getRequirement() : DataRequirement.None);
		// A null limit leaves the field's maximum length unchanged.
		if (currentEntry.getLimit() != null) {
			textField.setMaxLength(currentEntry.getLimit());
		}
		textField.setText(currentEntry.getDetail());
		textField.setEnabled(!currentEntry.isReadOnly());
		textField.setChangeListener(new StringCallback() {
			@Override
			public void accept(String t) {
				// Every edit to the detail text is written back to the entry at once.
				currentEntry.setDetail(t.toString());
			}
		});

		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// On touch down the keyboard is hidden so it does not cover the dropdown;
				// returning false lets the spinner still handle the touch.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position comes from the adapter, not the callback argument; -1 means no
				// option is selected, and applying null clears the entry.
				int pos = adapter.getSelectedPosition();
				adapter.notifyDataSetChanged();
				if (pos != -1) {
					currentEntry.applyValue(currentEntry.getOptions().get(pos));
				} else {
					currentEntry.applyValue(null);
				}
				// For example, choosing the option at index 2 applies that option. If getValue()
				// then equals the same option text, the spinner drops to weight 4 and the detail
				// field appears and takes focus. Otherwise the spinner takes weight 10 and the
				// field is hidden and disabled.
				if (pos != -1 && currentEntry.getValue() != null && currentEntry.getOptions().get(pos).equals(currentEntry.getValue())) { // If pos == -1, there is no free-text option selected
					spinner.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));
					textField.setEnabled(!currentEntry.isReadOnly());
					textField.setVisibility(View.VISIBLE);
					textField.requestFocus();
					// The keyboard is opened so the user can type the detail at once.
					imm.showSoftInput(textField, 0);
				} else {
					imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);

					spinner.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 10));
					textField.setVisibility(View.GONE);
					textField.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Clearing the selection also clears the entry's value.
				currentEntry.applyValue(null);
			}

		});
	}

	/**
	 * The comment button shows only on modified entries. Its icon is filled when the entry's
	 * comment has text and empty otherwise.
	 */
	private void bindCommentButton(final DataEntry currentEntry, final ImageView commentButton, final Fragment fragment) {
		if (currentEntry.isModified()) {
			commentButton.setVisibility(View.VISIBLE);
			commentButton.setImageResource(TextHelper.isEmptyText(currentEntry.getComment()) ? AdminIconIds.comment_empty : AdminIconIds.comment_filled);
			commentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String tag = "com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment";

					// Display a comment-entry dialog
					DataEntryCommentDialogFragment dialog = DataEntryCommentDialogFragment.newInstance(currentEntry.getId());
					// The dialog gets only the entry id and targets the fragment passed to
					// setItems.
					dialog.setTargetFragment(fragment, 0);

					dialog.setPositiveListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// The icon is checked again after a positive close, since the comment
							// may now be empty or filled.
							commentButton.setImageResource(TextHelper.isEmptyText(currentEntry.getComment()) ? AdminIconIds.comment_empty : AdminIconIds.comment_filled);
						}
					});
					dialog.show(fragment.getFragmentManager(), tag);
				}
			});
		} else {
			commentButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Numeric entries apply every text change to the entry at once. The requirement marker shows
	 * only while the entry is unset, and a null limit sets no maximum length.
	 */
	private void bindTextField(final NumericDataEntry entry, final RoverEditText textField) {
		textField.setChangeListener(new StringCallback() {
			@Override
			public void accept(String t) {
				entry.applyValue(t.toString());
			}
		});
		textField.setRequirement(entry.isUnset() ? entry.getRequirement() : DataRequirement.None);
		textField.setText(entry.getDisplayValue());
		if (entry.getCount() != null) {
			textField.setMaxLength(entry.getCount());
		}
	}

	/**
	 * Removes the old rows first, so repeated calls don't stack rows. The fragment becomes the
	 * target of date and comment dialogs and must have a FragmentManager when those dialogs open.
	 */
	public void setItems(final InputMethodManager imm, ArrayList<DataEntry> entries, final Fragment fragment, DateFormatter navigator) {
		this.navigator = navigator;
		contentLayout.removeAllViews();

		for (final DataEntry entry : entries) {
			// The row is inflated without a parent and only gets its layout parameters when it is
			// added to contentLayout at the end of the loop.
			final View currentView = LayoutInflater.from(getContext()).inflate(MarLayouts.data_entry_row, null, false);

			TextView textView = (TextView) currentView.findViewById(MarIds.title_text);
			FrameLayout headerDetailContainer = (FrameLayout) currentView.findViewById(MarIds.header_detail_container);

			// Date entries are set not editable, which turns off the date view's highlight, and
			// are given the fragment before bind. This order matters because bind reads these
			// settings and the picker uses the fragment.
			if (entry instanceof DateDataEntry) {
				ImmunizationDateView dateView = new ImmunizationDateView(getContext());
				headerDetailContainer.addView(dateView);
				((DateDataEntry) entry).setEditable(false);
				((DateDataEntry) entry).setFragment(fragment);
				dateView.bind(entry);
			} else {
				// Any other entry inflates the layout resource its getKind returns.
				headerDetailContainer.addView(LayoutInflater.from(getContext()).inflate(entry.getKind(), headerDetailContainer, false));
			}

			// The control that takes row clicks is found by an id chosen from the entry type, so
			// the inflated layout must contain that id.
			final View clickTarget;
			if (entry instanceof CategoryDataEntry) { // Data entry of type category
				 clickTarget = headerDetailContainer.findViewById(MarIds.category_spinner);
			} else if (entry instanceof NumericDataEntry) {
				 clickTarget = headerDetailContainer.findViewById(MarIds.numeric_input);
			} else {
				 clickTarget = headerDetailContainer.findViewById(MarIds.data_entry_input);
			}

			ImageView actionImg = (ImageView) currentView.findViewById(MarIds.comment_button); // Comment button

			// A tap anywhere on the row hides the keyboard and passes the click on to the control.
			currentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					clickTarget.performClick();
				}
			});
			textView.setText(entry.getTitle());

			// A read-only entry disables both the row and its control; otherwise only the control
			// is enabled explicitly.
			if (entry.isReadOnly()) {
				currentView.setEnabled(false);
				clickTarget.setEnabled(false);
			} else {
				clickTarget.setEnabled(true);
			}


			// Value binding happens only when both the control type and the entry type match;
			// other inputs get no binding here.
			if (clickTarget instanceof Spinner && entry instanceof CategoryDataEntry) { // Data entry of typeCategory
				bindSpinner((CategoryDataEntry) entry, currentView, (Spinner) clickTarget, imm);
			} else if (clickTarget instanceof RoverEditText && entry instanceof NumericDataEntry) {
				bindTextField((NumericDataEntry) entry, (RoverEditText) clickTarget);
			}

			// Every row gets a comment button binding, whatever its entry type.
			bindCommentButton(entry, actionImg, fragment);

			contentLayout.addView(currentView);
		}


	}
}
