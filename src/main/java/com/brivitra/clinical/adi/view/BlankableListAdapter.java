/*
 * Base adapter for spinners that can show a blank entry with no value. The blank position is
 * getCount(), one past the last item, or -1 when there are no items. getView shows the layout's
 * emptyView for the blank position and its itemView otherwise, leaving item binding to subclasses.
 * Drop-down rows use a theme-colored checked row for items and a separate layout for the blank,
 * reusing a convertView only when its kind matches the row.
 */
package com.brivitra.clinical.adi.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.barcode.scan.ColorIds;
import app.barcode.scan.DrawableIds;
import app.barcode.scan.LayoutIds;
import app.barcode.scan.ScanResources;
import app.barcode.scan.ViewIds;

import java.util.List;

/**
 * This List Adapter is always able to display itself without a selection
 *
 * @param <T> The internal type of the adapter
 */
public abstract class BlankableListAdapter<T> extends BaseAdapter {
	private final Context context;
	/**
	 * The list is kept by reference; the allowBlank constructor also changes the caller's list.
	 */
	private final List<T> items;

	public BlankableListAdapter(Context context, List<T> items) {
		this(context, items, false);
	}
	
	/**
	 * Resolves a theme attribute to a color int, giving 0 when it has no color. recycle runs in
	 * finally, so the TypedArray is released even if getColor throws.
	 */
	public static int resolveThemeColor(Context context, int attrId) {
		TypedArray styledAttributes = context.obtainStyledAttributes(new int[] {attrId});
		try {
			return styledAttributes.getColor(0, 0);
		}
		finally {
			styledAttributes.recycle();
		}
	}

	public BlankableListAdapter(Context context, List<T> items, boolean allowBlank) {
		if (allowBlank) {
			// Inserting null at index 0 needs a mutable list. The null becomes a real item and is
			// separate from getBlankPosition.
			items.add(0, null);
		}
		this.context = context;
		this.items = items;
	}

    private void styleCheckedView(CheckedTextView view) {
		int itemColor = resolveThemeColor(context, ScanResources.themeResId);
		int placeholderColor = context.getResources().getColor(ColorIds.uncheckedText);
		// Checked rows use the theme color and unchecked rows the placeholder color; the check
		// mark is tinted with the theme color.
		ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked},
				new int[]{-android.R.attr.state_checked}}, new int[]{itemColor, placeholderColor});
		view.setTextColor(colorStateList);

		view.setCheckMarkDrawable(DrawableIds.checkMark);
		view.getCheckMarkDrawable().setColorFilter(new PorterDuffColorFilter(itemColor, PorterDuff.Mode.SRC_ATOP));
    }
	
	public void selectBlankIn(AdapterView view) {
		view.setSelection(getBlankPosition());
	}
	
	protected String itemText(Context context, T t) {
		return t == null ? "" : t.toString();
	}

    /**
     * @param item
     * @return The index of item, or -1 when not found
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    public int indexOf(T item) {
		return items.indexOf(item);
    }

    @Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		final TextView view;
		// A recycled view is reused only when it is a CheckedTextView for an item row, or not one
		// for the blank row. For example, a CheckedTextView offered for the blank row is discarded
		// and the blank layout is inflated.
		if (convertView == null || (convertView instanceof CheckedTextView && position == getBlankPosition())
				|| (!(convertView instanceof CheckedTextView) && position != getBlankPosition())) {
			if (position != getBlankPosition()) {
				view = (TextView) LayoutInflater.from(context).inflate(LayoutIds.checkedDropDownItem, parent, false);
				styleCheckedView((CheckedTextView) view);
			} else {
				view = (TextView) LayoutInflater.from(context).inflate(LayoutIds.blankDropDownItem, parent, false);
			}
		} else {
			view = (TextView) convertView;
		}
		
		// A nonzero hint resource is applied to every drop-down row; 0 means no hint.
		if (getHintResource() != 0) {
			view.setHint(context.getString(getHintResource()));
		}
		
		if (position == getBlankPosition()) {
			view.setText("");
		}
		else {
			view.setText(itemText(view.getContext(), items.get(position)));
		}
		// setSingleLine(false) is posted to the view's queue, so it runs after this method returns
		// rather than immediately.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setSingleLine(false);
			}
		});
		return view;
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions, including the blank position getCount(), give null.
		if (position < getCount() && position >= 0) {
			return items.get(position);
		}
		else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The blank row's id is the hash of "none-" plus its position, for example "none-3". Other
		// rows use the item's hashCode, so equal items share an id.
		return (position == getBlankPosition() || getItem(position) == null ? ("none-" + position).hashCode() : getItem(position).hashCode());
	}
	
	protected abstract int getHintResource();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The required container checks run only on freshly inflated views; recycled views
			// came from the same layout.
			convertView = LayoutInflater.from(context).inflate(getLayoutResource(), parent, false);
			if (convertView.findViewById(ViewIds.itemView) == null) {
				throw new IllegalStateException("Layout must have container named 'itemView'");
			}
			if (convertView.findViewById(ViewIds.emptyView) == null) {
				throw new IllegalStateException("Layout must have container named 'emptyView'");
			}
		}
		if (position == getBlankPosition()) {
			// The hidden half is made INVISIBLE rather than GONE, so it keeps its space. The shown
			// half mirrors the parent's enabled state.
			convertView.findViewById(ViewIds.itemView).setVisibility(View.INVISIBLE);
			convertView.findViewById(ViewIds.emptyView).setVisibility(View.VISIBLE);
			View emptyView = convertView.findViewById(ViewIds.emptyView);
			emptyView.setEnabled(parent.isEnabled());
			onEmptyViewBound(emptyView);
		} else {
			convertView.findViewById(ViewIds.itemView).setVisibility(View.VISIBLE);
			convertView.findViewById(ViewIds.emptyView).setVisibility(View.INVISIBLE);
			View itemView = convertView.findViewById(ViewIds.itemView);
			itemView.setEnabled(parent.isEnabled());
			bindItemView(itemView, getItem(position));
		}
		return convertView;
	}

	/**
	 * Gets extra logic to perform if the item view is bound to an empty item
	 *
	 * This will get triggered whenever an empty item is bound
	 *
	 * @param itemView The empty item view
	 */
	protected void onEmptyViewBound(View itemView) {}

	protected abstract int getLayoutResource();

	protected abstract void bindItemView(View view, T item);

	protected int getBlankPosition() {
		// For example, three items put the blank at 3, and an empty list gives -1.
		return getCount() != 0 ? getCount() : -1;
	}
}
