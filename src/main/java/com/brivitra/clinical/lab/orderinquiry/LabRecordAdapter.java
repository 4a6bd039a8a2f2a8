/*
 * Supplies a single-section sticky-header list of lab records in which one row is shown checked:
 * the row at selectedPosition. Row holders get a click handler that calls selectItem. selectItem
 * stores the tapped row's position, refreshes every live holder through updateCheckedStates and
 * then notifies the listener. Bound holders are kept in holders so on-screen check marks can
 * change without rebinding, and onViewRecycled drops them again.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;

import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderAdapter;
import com.brivitra.rover.printerselection.LabRecord;

import java.util.ArrayList;

/**
 * Provides check box style records to a sticky header list.
 *
 */
public class LabRecordAdapter extends StickyHeaderAdapter {

	/**
	 * Carries no details, so the receiver reads getSelectedRecord or getSelectedPosition after a
	 * row tap.
	 */
	public interface OnSelectionChangedListener {

		void onSelectionChanged();
	}

	private class LabRecordHolder extends RecyclerView.ViewHolder {

		private CheckedTextView checkBox;
		private TextView nameView;
		/**
		 * Row index last bound into this holder, compared against selectedPosition instead of an
		 * adapter position.
		 */
		private int position;

		private LabRecordHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(AppIds.labelName);
			checkBox = (CheckedTextView) itemView.findViewById(AppIds.labelCheckBox);
		}

		private void bindName(String name) {
			nameView.setText(name);
		}

		private int getRecordPosition() {
			return position;
		}

		private void setChecked(boolean isChecked) {

			checkBox.setChecked(isChecked);
		}

		private void setRecordPosition(int pos) {
			position = pos;
		}
	}

	private class PlaceholderHolder extends RecyclerView.ViewHolder {

		private PlaceholderHolder(View itemView) {
			super(itemView);
		}
	}
	private ArrayList<LabRecord> records;

	/**
	 * Walked by updateCheckedStates, so it should hold only attached holders; onViewRecycled
	 * removes recycled ones.
	 */
	private ArrayList<LabRecordHolder> holders = new ArrayList<>();

	/**
	 * Index into records of the checked row. A negative value, which the fragment passes when
	 * there is no default label, matches no row, so nothing is checked until a tap.
	 */
	private int selectedPosition;

	private OnSelectionChangedListener listener;

	LabRecordAdapter(ArrayList<LabRecord> records, int selectedPosition, OnSelectionChangedListener listener) {
		this.records = records;
		this.selectedPosition = selectedPosition;
		this.listener = listener;
	}

	/**
	 * The position is stored before the refresh so the tapped holder ends up checked, and the
	 * listener fires last so it sees the new selection.
	 */
	private void selectItem(LabRecordHolder holder) {
		selectedPosition = holder.getRecordPosition();
		updateCheckedStates();

		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	private void updateCheckedStates() {
		for (LabRecordHolder holder : holders) {
			if (holder.getRecordPosition() == selectedPosition) {
				holder.setChecked(true);
			}
			else {
				holder.setChecked(false);
			}
		}
	}

	/**
	 * Valid only while selectedPosition lies between 0 and records.size() - 1.
	 */
	public LabRecord getSelectedRecord() {
		return records.get(selectedPosition);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getRowViewType(int section, int position) {
		return 0;
	}

	@Override
	public int getRowCount(int i) {
		if (records == null) {
			return 0;
		}
		return records.size();
	}

	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int section) {

	}

	@Override
	public void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int section, int row) {
		LabRecordHolder holder = (LabRecordHolder) viewHolder;

		// With a single section the row index is also the record index.
		LabRecord record = records.get(row);
		holder.bindName(record.getName());
		holder.setRecordPosition(row);

		if (row == selectedPosition) {
			holder.setChecked(true);
		}
		else {
			holder.setChecked(false);
		}

		holders.add(holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated only as a spacer; onBindHeaderViewHolder leaves it unchanged.
		View placeholderView = inflater.inflate(AppLayouts.labelListHeader, parent, false);

		return new PlaceholderHolder(placeholderView);
	}

	@Override
	public RecyclerView.ViewHolder onCreateRowViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View itemView = inflater.inflate(AppLayouts.labelListRow, parent, false);

		final LabRecordHolder holder = new LabRecordHolder(itemView);

		// Captures the holder, not a position, so a tap acts on whatever row was last bound into
		// it.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectItem(holder);
			}
		});

		return holder;
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Only row holders are tracked; header placeholders are ignored here.
		if (holder.getClass() == LabRecordHolder.class) {
			holders.remove((LabRecordHolder) holder);
		}
	}
}
