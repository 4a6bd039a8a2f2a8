/*
 * Adapts a list of items to a spinner whose closed view shows a requirement hint until something
 * is chosen. When nothing is selected and hints are on, it shows a star for Required, a dot for
 * Recommended, or nothing; once an item is chosen, it shows that item's text. The selection lives
 * in selectedPosition, set and cleared by toggleSelection; getView reads it to choose hint or
 * text, and getDropDownView reads it to tint and check the chosen row. Items are displayed with
 * toString. toggleSelection does not notify the adapter's observers, so the caller must trigger a
 * redraw for a change to show.
 */
package com.brivitra.clinical.controls.InputControls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.controls.AttrIds;
import com.brivitra.clinical.controls.DrawableIds;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.StyleIds;
import com.brivitra.clinical.model.DataRequirement;

import androidx.appcompat.widget.ThemeUtils;

import java.util.List;

/**
 * Maps a list of T values to a spinner view.
 */
public class RequirementSpinnerAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private final DataRequirement requirement;
    /**
     * -1 means nothing is selected; any other value is an index into items.
     */
    private int selectedPosition = -1;
    /**
     * When false, the closed spinner shows the text view instead of hint icons, even with no
     * selection.
     */
    private boolean hintEnabled = true;

    /**
     * Main constructor that sets the initial attributes.
     */
    public RequirementSpinnerAdapter(Context context, List<T> items, DataRequirement requirement) {
        this.context = context;
        this.items = items;
        this.requirement = requirement;
    }

    /**
     * Return the {@link String} value for the object
     */
    @Override
    public String getItem(int position) {
        // Uses toString, so a null item throws NullPointerException, and an out-of-range position
        // throws from the list.
        return items.get(position).toString();
    }

    /**
     * Gets the items count for the adapter.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Gets the item ID for the items.
     * This is set to the position, or -1 if no position is selected.
     */
    @Override
    public long getItemId(int position) {
        // While a row is selected, every id equals its position, for example getItemId(0) is 0
        // when row 2 is selected; with no selection every row reports -1.
        if (selectedPosition != -1)
            return position;
        else
            return -1;
    }

    /**
     * Gets and prepares the spinner view, according to certain styles and rules.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses the recycled view when the spinner supplies one, which is why every branch below
        // sets all three views' visibility.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(LayoutIds.requirementSpinnerItem, parent, false);
        } else {
            view = convertView;
        }

        TextView spinnerContentsTextView = (TextView) view.findViewById(android.R.id.text1);
        ImageView requiredStar = (ImageView) view.findViewById(ResourceIds.requiredStar);
        ImageView recommendedDot = (ImageView) view.findViewById(ResourceIds.recommendedDot);

        // Shows the hint only when hints are enabled and nothing is selected; the text view is
        // hidden in that case.
        if (hintEnabled && selectedPosition == -1) {
            //Show star or dot
            spinnerContentsTextView.setVisibility(View.GONE);
            // Switching on a null requirement would throw NullPointerException.
            switch (requirement) {
                case Required:
                    requiredStar.setVisibility(View.VISIBLE);
                    recommendedDot.setVisibility(View.GONE);
                    break;
                case Recommended:
                    requiredStar.setVisibility(View.GONE);
                    recommendedDot.setVisibility(View.VISIBLE);
                    break;
                // Any other requirement shows neither icon, so the closed spinner appears empty.
                default:
                    requiredStar.setVisibility(View.GONE);
                    recommendedDot.setVisibility(View.GONE);
            }
        } else {
            //Show contents
            spinnerContentsTextView.setVisibility(View.VISIBLE);
            requiredStar.setVisibility(View.GONE);
            recommendedDot.setVisibility(View.GONE);
            // With hints disabled and no selection, the text is cleared so a recycled view shows
            // no earlier item's text.
            if (selectedPosition != -1) {
                spinnerContentsTextView.setText(getItem(position));
            } else {
                spinnerContentsTextView.setText("");
            }
        }

        return view;
    }

    /**
     * Inflates the view for the dropdown.
     * The style depends on whether this is selected.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        } else {
            view = convertView;
        }

        // The cast holds because simple_spinner_dropdown_item has a CheckedTextView as its root.
        CheckedTextView cTextView = (CheckedTextView) view;
        cTextView.setText(getItem(position));

        // Only the selected row is highlighted; its text and its check mark both get the color
        // that j.b returns.
        if (position == selectedPosition && selectedPosition != -1) {
            //Show using highlight
            int color = ThemeUtils.getThemeAttrColor(context, AttrIds.selectedItemColor);
            cTextView.setTextColor(color);
            cTextView.setCheckMarkDrawable(DrawableIds.checkMark);
            // SRC_ATOP tints only the drawn pixels of the check mark with the highlight color.
            cTextView.getCheckMarkDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            cTextView.setChecked(true);
        } else {
            //Show using normal text
            cTextView.setTextAppearance(context, StyleIds.dialogTheme);
            cTextView.setChecked(false);
        }

        return view;
    }

    /**
     * Gets the currently selected spinner position.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Whether to display the hint icons.
     */
    public void setHintEnabled(boolean hintEnabled) {
        this.hintEnabled = hintEnabled;
    }

    /**
     * Toggles the selection for a spinner position.
     */
    public void toggleSelection(int position) {
        // Selecting the same position again clears the selection: with 3 selected,
        // toggleSelection(3) gives -1, while toggleSelection(1) gives 1.
        if (selectedPosition == position)
            selectedPosition = -1;
        else
            selectedPosition = position;
    }
}
