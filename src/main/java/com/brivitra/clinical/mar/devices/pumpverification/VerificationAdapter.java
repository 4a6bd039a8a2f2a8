/*
 * Renders the verification rows in a ListView. When the first row is valid and a fragment is
 * attached, it becomes either a set of VTBI selection buttons or a numeric VTBI editor; every
 * other row is read-only, showing title and amount text. Both edits and button taps reach the
 * fragment's StringCallback, so the fragment alone decides the VTBI and whether save is enabled.
 * Selection state lives in selectedButton and selectionIndicator, which are set while the
 * selection row is inflated.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.components.callbacks.StringCallback;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.VTBIButtons;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.util.ValueHolder;

import app.core.graphics.ColorUtils;

import java.util.List;

public class VerificationAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Each constant holds the layout resource inflated for that kind of row, and getViewTypeCount
	 * returns the number of constants, 3.
	 */
	public enum RowType implements ValueHolder<Integer>
	{
		EditableRow(MarLayouts.verificationEditableRow),
		ReadOnlyRow(MarLayouts.verificationReadOnlyRow),
		SelectionButtonRow(MarLayouts.verificationSelectionButtonRow);

		private int _value;

		RowType(int value)
		{
			this._value = value;
		}

		@Override
		public Integer getValue()
		{
			return this._value;
		}
	}

	/**
	 * Stored as the view's tag so recycled rows only get new title and subtitle text. Views that
	 * are missing from the layout are skipped.
	 */
	private static class RowViewHolder
	{
		private final TextView titleView;
		public final TextView subtitleView;

		public RowViewHolder(View view)
		{
			titleView = (TextView) view.findViewById(MarIds.rowTitle);
			subtitleView = (TextView) view.findViewById(MarIds.rowSubtitle);
		}

		public void setTitle(String title)
		{
			if(titleView != null)
			{
				titleView.setText(title);
			}
		}

		public void setSubtitle(String subtitle)
		{
			if(subtitleView != null)
			{
				subtitleView.setText(subtitle);
			}
		}
	}

	private final Context context;
	private final List<VerificationItem> items;
	private StringCallback changeListener;
	private RoverEditText vtbiEditor;
	private PumpVerificationFragment fragment;
	private DateFormatter formatter;
	private VTBIButtons buttons;
	private ImageView selectionIndicator;
	private Button selectedButton;

	/**
	 * Without a fragment the first row never becomes editable, because getView requires one.
	 */
	public VerificationAdapter(Context context, List<VerificationItem> items)
	{
		this.context = context;
		this.items = items;
	}

	public VerificationAdapter(Context context, List<VerificationItem> items, PumpVerificationFragment fragment, VTBIButtons buttons)
	{
		this(context, items);

		this.fragment = fragment;
		// Supplies the decimal separator used when typed VTBI text is shown again.
		this.formatter = ((HaikuApplication) context.getApplicationContext()).getLocaleSettings();
		this.buttons = buttons;
	}

	/**
	 * Only this constructor sets changeListener, which onClick calls for the selection buttons.
	 */
	public VerificationAdapter(Context context, List<VerificationItem> items, PumpVerificationFragment fragment, StringCallback changeListener, VTBIButtons buttons)
	{
		this(context, items, fragment, buttons);
		this.changeListener = changeListener;
	}

	/**
	 * Returns the first item with the given type, or null for a null type or no match. When types
	 * repeat, the later items are never returned.
	 */
	private VerificationItem findItemByType(PumpParameterType type)
	{
		if(type != null)
		{
			for(VerificationItem item : items)
			{
				if(item.getType() == type)
				{
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Requires buttons to be non-null. For example, value "250", unit "mL" and title "Ordered
	 * dose" render "250 mL" enlarged, with the title on the next line.
	 */
	private void setButtonText(Button button, String title, String value){

		String unit = "";

		if(this.buttons.getVTBIUnit() != null && !TextUtils.isEmpty(this.buttons.getVTBIUnit().getTitle())){

			unit = this.buttons.getVTBIUnit().getTitle();

		}else
		{
			unit = this.context.getString(MarStrings.defaultVtbiUnit);
		}

		button.setText(Html.fromHtml(String.format("<big>%s %s</big><br/>%s", value, unit, title)));
	}

	@Override
	public VerificationItem getItem(int position)
	{
		// Looks up the item whose type PumpParameterType.fromInt gives for the position, not by
		// list index, so it returns null when no item has that type.
		return findItemByType(PumpParameterType.fromInt(position));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void replaceItems(List<VerificationItem> items)
	{
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}


	/**
	 * The selection row needs position 0 with a valid item, a fragment and buttons that report
	 * selection buttons.
	 */
	private boolean isSelectionRow(int position)
	{
		return position == 0 && fragment != null && buttons != null && buttons.hasSelectionButtons()
				&& findItemByType(items.get(0).getType()).isValid();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Returns type 2 for position 0 when it shows the selection buttons, type 0 for position 0
		// once an editor has been inflated; everything else is type 1.
		if(isSelectionRow(position))
		{
			return 2;
		}

		if(position == 0 && vtbiEditor != null)
		{
			return 0;
		}

		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Resolved through findItemByType, so a row whose type repeats an earlier one shows that
		// earlier item.
		VerificationItem item = findItemByType(items.get(position).getType());
		View view = convertView;
		RowViewHolder holder;

		// Row content is built only on inflation. A recycled convertView keeps its buttons or
		// editor and only gets its title and subtitle refreshed below.
		if(view == null)
		{
			// Each button of the selection row is hidden when its text is empty.
			if(isSelectionRow(position))
			{
				// First row (position = 0) is VTBI.
				// Inflate our custom view for this row which contains three additional buttons.
				view = LayoutInflater.from(context).inflate(RowType.SelectionButtonRow.getValue(), parent, false);
				Button orderedDoseBtn = (Button) view.findViewById(MarIds.orderedDoseButton);

				if(TextUtils.isEmpty(this.buttons.getOrderedDoseText())){

					orderedDoseBtn.setVisibility(View.GONE);

				}else
				{
					orderedDoseBtn.setOnClickListener(this);
					this.setButtonText(orderedDoseBtn, this.buttons.getOrderedDoseText(), this.buttons.getOrderedDoseVTBI());
				}

				Button enteredDoseBtn = (Button) view.findViewById(MarIds.enteredDoseButton);

				if(TextUtils.isEmpty(this.buttons.getEnteredDoseText())){

					enteredDoseBtn.setVisibility(View.GONE);

				}else{

					enteredDoseBtn.setOnClickListener(this);
					this.setButtonText(enteredDoseBtn, this.buttons.getEnteredDoseText(), this.buttons.getEnteredDoseVTBI());
				}

				Button enteredRateBtn = (Button) view.findViewById(MarIds.enteredRateButton);

				// The entered-rate button is also hidden when its text equals the ordered-dose
				// text, so the same label never appears twice.
				if(TextUtils.isEmpty(this.buttons.getEnteredRateText()) || (this.buttons.getOrderedDoseText() != null && (this.buttons.getEnteredRateText().compareTo(this.buttons.getOrderedDoseText()) == 0))){

					enteredRateBtn.setVisibility(View.GONE);

				}else{

					enteredRateBtn.setOnClickListener(this);

					this.setButtonText(enteredRateBtn, this.buttons.getEnteredRateText(), this.buttons.getEnteredRateVTBI());
				}

				// Kept for onClick, which hides the indicator while a button is selected.
				selectionIndicator = (ImageView) view.findViewById(MarIds.selectionIndicator);

			}else if(item.isValid() && fragment != null && position == 0)
			{
				// ...otherwise just inflate a row which allows the user to enter a VTBI.
				view = LayoutInflater.from(context).inflate(RowType.EditableRow.getValue(), parent, false);

				vtbiEditor = (RoverEditText) view.findViewById(MarIds.vtbiEditText);
				vtbiEditor.setEnabled(true);
				vtbiEditor.setNumericInputType(true);
				vtbiEditor.setMaxLines(1);
				// Limits the typed VTBI to four whole-number digits.
				vtbiEditor.setMaxWholeNumberLimit(4);
				vtbiEditor.setHorizontallyScrolling(true);
				vtbiEditor.setHorizontalFadingEdgeEnabled(true);

				// If the VTBI has surpassed warning threshold
				if(this.fragment.hasVtbiWarning())
				{
					vtbiEditor.setColor(Color.RED);
				}

				// Every edit goes to the fragment's listener, which the VTBI item carries.
				vtbiEditor.setChangeListener(item.getChangeListener());
				TextView labelView = (TextView) view.findViewById(MarIds.editableRowTitle);
				labelView.setText(item.getTitle(view.getContext()));

				TextView unitView = (TextView) view.findViewById(MarIds.editableRowUnit);
				String unit;

				if(this.buttons != null && this.buttons.getVTBIUnit() != null && !TextUtils.isEmpty(this.buttons.getVTBIUnit().getTitle()))
				{
					unit = this.buttons.getVTBIUnit().getTitle();
				}else
				{
					unit = this.context.getString(MarStrings.defaultVtbiUnit);
				}

				unitView.setText(unit);
				unitView.setVisibility(View.VISIBLE);

				vtbiEditor.requestFocus();

				// A positive fragment VTBI means a value was already parsed, so its text takes
				// precedence over the item's stored amount. For example, "12.5" shows as "12,5"
				// when the separator is a comma. With neither value, the field is marked required.
				if(!TextUtils.isEmpty(item.getAmount()) && fragment.getVtbi() <= 0)
				{
					String amt = item.getAmount();
					vtbiEditor.setRequirement(DataRequirement.None);
					vtbiEditor.setText(amt);

				} else if(fragment.getVtbi() > 0)
				{
					String amt = fragment.getVtbiText();
					amt = amt.replace(".", formatter.getDecimalSeparator());

					vtbiEditor.setRequirement(DataRequirement.None);
					vtbiEditor.setText(amt);
					this.notifyDataSetChanged();

				}else{

					vtbiEditor.setRequirement(DataRequirement.Required);
				}


			}else
			{
				view = LayoutInflater.from(context).inflate(RowType.ReadOnlyRow.getValue(), parent, false);
			}
			holder = new RowViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (RowViewHolder) view.getTag();
		}
		holder.setTitle(item.getTitle(view.getContext()));
		// Every read-only row, the only kind with a subtitle view, gets its amount and unit as a
		// subtitle, valid or not, so a recycled row never keeps another item's text.
		if(holder.subtitleView != null)
		{
			holder.setSubtitle(item.getDisplayText());
		}
		return view;
	}

	@Override
	public int getViewTypeCount()
	{
		return RowType.values().length;
	}

	@Override
	public void onClick(View view)
	{
		// Tapping the selected button again clears the selection, shows the indicator and sends
		// null, which the fragment treats as empty input: VTBI becomes 0 and save is disabled.
		// Tapping a different button restores the previous button's colors, highlights the new one
		// and sends its VTBI string.
		if(view instanceof Button){

			Button b = (Button) view;

			if(b == selectedButton)
			{
				b.setBackgroundColor(ColorUtils.getColor(this.context, MarColorIds.selectionButtonBackground));
				b.setTextColor(ColorUtils.getColor(this.context, MarColorIds.selectionButtonAccent));
				selectedButton = null;

				selectionIndicator.setVisibility(View.VISIBLE);

				// Notify callback to reset VTBI
				this.changeListener.accept(null);

			}else
			{
				if(selectedButton != null){

					selectedButton.setBackgroundColor(ColorUtils.getColor(this.context, MarColorIds.selectionButtonBackground));
					selectedButton.setTextColor(ColorUtils.getColor(this.context, MarColorIds.selectionButtonAccent));

				}

				b.setBackgroundColor(ColorUtils.getColor(this.context, MarColorIds.selectionButtonAccent));
				b.setTextColor(Color.WHITE);
				selectedButton = b;

				selectionIndicator.setVisibility(View.INVISIBLE);

				// Each known button id sends its matching VTBI value from buttons; any other
				// button only changes the selection styling.
				if(b.getId() == MarIds.orderedDoseButton){

					this.changeListener.accept(this.buttons.getOrderedDoseVTBI());

				}else if(b.getId() == MarIds.enteredDoseButton){

					this.changeListener.accept(this.buttons.getEnteredDoseVTBI());

				}else if(b.getId() == MarIds.enteredRateButton)
				{
					this.changeListener.accept(this.buttons.getEnteredRateVTBI());
				}
			}
		}
	}
}
