/*
 * Spinner for GenericCategory items whose adapter reserves two leading positions: 0 means nothing
 * is selected and 1 shows a value outside the list, with list items starting at position 2.
 * setItems builds a CategoryAdapter and reselects the earlier item, and updateItems rebuilds only
 * when the item values differ. setSelection(C) maps a value either to its list position or to the
 * value-not-in-list slot. The spinner and its inner adapter share valueNotInList and the selected
 * position, which getView and getDropDownView read while drawing. setSelection(int),
 * setSelection(C) and updateItems read the adapter without a null check, so setItems must run
 * before them.
 */
package com.brivitra.clinical.controls.InputControls;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.controls.ColorIds;
import com.brivitra.clinical.controls.DrawableIds;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.StyleIds;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.core.GenericCategory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class extends {@link AppCompatSpinner} and presents a list of {@link GenericCategory} items.
 * Position 0 of the adapter is an empty item that indicates nothing is selected, and position 1 is used
 * for a value that is not in the list. The items of the list follow from position 2.
 *
 * Selecting the currently selected item again resets the spinner to the empty item. This behavior can
 * be controlled with {@link GenericCategorySpinner#setClearable(Boolean)}.
 *
 * Calling {@link GenericCategorySpinner#setSelection(GenericCategory)} selects the matching item from the list,
 * or shows the value as the "value not in list" item if the list does not contain it.
 *
 * When using a {@link GenericCategorySpinner}, note that the generic type must implement
 * {@link Object#equals(Object)} using something other than a a pointer comparison for more predictable behavior when
 * comparing two items.
 *
 * @param <C> This specifies the type of object that will be presented in the dropdown list.
 */
public class GenericCategorySpinner<C extends GenericCategory> extends AppCompatSpinner implements RequirementField {

    /**
     * Installs the keyboard-hiding touch listener, so spinners built in code behave like inflated
     * ones.
     */
    public GenericCategorySpinner(Context context) {
        super(context);
        hideKeyboardOnTouch();
    }

    /**
     * The inflation constructor installs the same keyboard-hiding touch listener.
     */
    public GenericCategorySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideKeyboardOnTouch();
    }

    /**
     * Item shown at position 1. setToValueThatsNotInList sets it, and the adapter's getItem and
     * getView read it. Nothing here clears it when a list item is selected later.
     */
    private C valueNotInList;

    /**
     * Callback given to setChangeListener, told directly when the shown value not in list changes.
     */
    private ValueCallback changeCallback;

    /**
     * Decides the default clearability in isClearable. For PCA types it also disables the spinner
     * after setSelection(C).
     */
    private AdminFieldType adminFieldType;

    /**
     * Explicit clearable override. When null, isClearable falls back to the adminFieldType rule.
     */
    private Boolean clearable;

    /**
     * Maps spinner positions to the backing list with an offset of 2. It is an inner class so it
     * can read valueNotInList and the spinner's selected position.
     */
    private class CategoryAdapter extends BaseAdapter {

        private Context context;
        /**
         * The list is kept by reference, so getCount and getItem always reflect its current
         * contents.
         */
        private List<? extends C> items;
        private LayoutInflater inflater;
        private DataRequirement requirement;
        private int dropDownLayoutResId;
        private int itemLayoutResId;

        /**
         * Closed rows use the given item layout, and open rows use the platform
         * simple_spinner_dropdown_item layout.
         */
        public CategoryAdapter(Context context, int itemReResId, List<? extends C> items, DataRequirement requirement) {
            this.context = context;
            this.items = items;
            this.requirement = requirement;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemLayoutResId = itemReResId;
            dropDownLayoutResId = android.R.layout.simple_spinner_dropdown_item;
        }

        /**
         * Returns true if the given list has as many items as the current adapter and every value in it
         * is also the value of one of the current adapter items, so that the adapter does not need to be recreated.
         *
         * @param items The list of items to compare with the current adapter items.
         */
        public boolean matchesItems(List<? extends C> items) {
            // Lists of different sizes can never match, and this check also skips building the
            // set.
            if (this.items.size() != items.size()) {
                return false;
            }

            // Values are compared through a HashSet, so order is ignored and duplicates collapse.
            // For example, adapter values [A,A,B] and new values [A,B,B] both have size 3 and are
            // reported as matching.
            Set<Object> adapterItemValues = new HashSet<>(this.items.size() + 1);
            for (C adapterItem : this.items) {
                adapterItemValues.add(adapterItem.getValue());
            }

            for (C item : items) {
                if (!adapterItemValues.contains(item.getValue())) {
                    return false;
                }
            }

            return true;
        }

        public DataRequirement getRequirement() {
            return this.requirement;
        }

        private void applyRequirementVisibility(View requiredDrawable, View recommendedDrawable) {
            // Required shows only the required indicator and Recommended only the recommended one.
            // Any other requirement hides both.
            switch (requirement) {
                case Required:
                    requiredDrawable.setVisibility(View.VISIBLE);
                    recommendedDrawable.setVisibility(View.GONE);
                    break;
                case Recommended:
                    requiredDrawable.setVisibility(View.GONE);
                    recommendedDrawable.setVisibility(View.VISIBLE);
                    break;
                default:
                    requiredDrawable.setVisibility(View.GONE);
                    recommendedDrawable.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public C getItem(int position) {
            // Position 1 returns valueNotInList, which may be null. With an empty list
            // getValuePosition is -1, so getItem(-1), the spinner's invalid position, also returns
            // valueNotInList. Position 0 falls through to null.
            if (position == getValuePosition()) {
                return valueNotInList;
            }
            else if (position >= 2 && position < getCount()) {
                // For example, with items [A,B,C], position 2 gives A and position 4 gives C.
                return items.get(position - 2);
            }
            return null;
        }

        public void setRequirement(DataRequirement requirement) {
            this.requirement = requirement;
        }

        public int positionOf(C value) {
            // contains and indexOf use equals, so C needs value equality, and with duplicates the
            // first match wins. For example, B in [A,B,C] gives 1 + 2 = 3.
            return items.contains(value) ? items.indexOf(value) + 2 : -1;
        }

        /**
         * This is 2 + the length of the backing list, or 0 if the list is empty. Note that positions 0 and 1 are not in the
         * backing list!
         */
        @Override
        public int getCount() {
            // An empty list yields 0 rather than 2, so the empty and value positions both become
            // -1.
            int count = 0;
            if (!items.isEmpty()) {
                // Note that we have an empty item at the top, followed by the item for a value not in the list.
                count =  items.size() + 2;
            }
            return count;
        }

        /**
         * Positions 0 and 1 are hidden in the dropdown list.
         *
         * Positions [2, list.size() + 1] correspond to [0, list.size() - 1] respectively in the backing list.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View cell;

            // A fresh zero-height, GONE TextView is built instead of reusing convertView, so these
            // rows take no space in the dropdown.
            if (position < 2) {
                // This hides the empty item and the value not in list item in the dropdown list.
                TextView textView = new TextView(GenericCategorySpinner.this.getContext());
                cell = textView;
                textView.setHeight(0);
                textView.setVisibility(View.GONE);
            }
            else {
                // Inflate a reusable dropdown cell.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(dropDownLayoutResId, parent, false);
                    convertView.setTag(new Object());
                }
                cell = convertView;
                CheckedTextView checkedTextView = (CheckedTextView) convertView;

                // Use our own checkmark instead of the default one.
                checkedTextView.setCheckMarkDrawable(DrawableIds.checkMark);
                int primaryColor = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorIds.primaryColor);
                // SRC_ATOP keeps the checkmark's shape and paints it in primaryColor.
                checkedTextView.getCheckMarkDrawable().setColorFilter(new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP));

                // Compared with the spinner's current selection, so only the selected row gets the
                // check and the primary text color.
                if (position == getSelectedItemPosition()) {
                    // The selected item is shown in the primary color.
                    checkedTextView.setText(getItem(position).toString());
                    checkedTextView.setTextColor(primaryColor);
                    // Set checked so that the checkmark is visible
                    checkedTextView.setChecked(true);
                }
                else {
                    // Revert to text appearance of dialog theme.
                    checkedTextView.setTextAppearance(context, StyleIds.dialogTheme);
                    checkedTextView.setText(getItem(position).toString());
                    checkedTextView.setChecked(false);
                }
            }
            return cell;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they are stable only while the list stays the same.
            return position;
        }

        /**
         * The first item (position 0) contains the "empty" item so that the user will be able
         * to toggle the value as null if this spinner is clearable.
         *
         * The second item (position 1) is used for the "Value not in list" option.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell;
            // convertView is reused whenever one is given, so every branch below must set the
            // state it needs.
            if (convertView == null) {
                convertView = inflater.inflate(itemLayoutResId, parent, false);
            }
            cell = convertView;

            TextView itemNameTextView =
                    convertView.findViewById(android.R.id.text1);
            View requiredDrawable = convertView.findViewById(ResourceIds.spinnerRequiredIndicator);
            View recommendedDrawable = convertView.findViewById(ResourceIds.spinnerRecommendedIndicator);

            // Cleared first so the empty row and an unset value row never show a title left over
            // from a recycled cell.
            itemNameTextView.setText("");

            // The empty row acts as a placeholder that shows only the requirement indicator.
            if (position == getEmptyPosition()) {
                applyRequirementVisibility(requiredDrawable, recommendedDrawable);
            }
            else if (position == getValuePosition()) {
                // With no value set, position 1 is drawn exactly like the empty row.
                if (valueNotInList == null) {
                    applyRequirementVisibility(requiredDrawable, recommendedDrawable);
                }
                else {
                    recommendedDrawable.setVisibility(View.GONE);
                    requiredDrawable.setVisibility(View.GONE);
                    itemNameTextView.setText(valueNotInList.getTitle());
                    itemNameTextView.setVisibility(View.VISIBLE);
                }
            }
            else if (position < 2 || position >= getCount()) {
                // Rejects any position that is not 0, 1 or a row of the backing list.
                throw new IllegalArgumentException("Unknown position " + position);
            }
            else {
                itemNameTextView.setVisibility(View.VISIBLE);
                itemNameTextView.setText(getItem(position).getTitle());

                requiredDrawable.setVisibility(View.GONE);
                recommendedDrawable.setVisibility(View.GONE);
            }
            return cell;
        }

        /**
         * Returns the position of the entry that indicates that there is nothing currently selected.
         */
        protected int getEmptyPosition() {
            // Returns -1 when the list is empty, so selecting it passes the spinner's invalid
            // position.
            int position = -1;
            if(getCount() > 0) {
                position = 0;
            }
            return position;
        }
        /**
         * Returns the position of the entry to represent the value not in list entry.
         */
        protected int getValuePosition() {
            // Returns -1 when the list is empty, matching getEmptyPosition.
            int position = -1;
            if(getCount() > 0) {
                position = 1;
            }
            return position;
        }
    }

    @Override
    public CategoryAdapter getAdapter() {
        // The cast assumes the adapter came from setItems. Before setItems this returns null.
        return ((CategoryAdapter) super.getAdapter());
    }

    /**
     * An explicit setting wins. Otherwise Dose, Rate, Duration and Action are not clearable, and
     * every other type is, including a null adminFieldType.
     */
    private boolean isClearable() {
        if (clearable != null) {
            return clearable;
        }

        // Some fields are not clearable by default.

        return (adminFieldType != AdminFieldType.Dose) &&
                (adminFieldType != AdminFieldType.Rate) &&
                (adminFieldType != AdminFieldType.Duration) &&
                (adminFieldType != AdminFieldType.Action);
    }

    /**
     * Spinner fields can be required, recommended, or neither.
     *
     * Valid selections for required fields must have an item from the list or a value not in the list selected.
     */
    @Override
    public boolean isValid() {
        // Without an adapter, or with a requirement of Recommended or None, the field is always
        // valid.
        if (getAdapter() != null && getAdapter().getRequirement() == DataRequirement.Required) {
            return hasValidSelection();
        }
        return true;
    }

    /**
     * Update the placeholder field colors based on the provided requirement.
     */
    @Override
    public void setRequirement(DataRequirement requirement) {
        // The requirement is stored on the adapter, so before setItems this call is dropped and
        // setItems supplies the requirement instead.
        if (getAdapter() == null) {
            return;
        }
        // notifyDataSetChanged makes getView run again, which applies the new indicator
        // visibility.
        getAdapter().setRequirement(requirement);

        // Force the adapter to re-inflate the views with the appropriate placeholder updates.
        getAdapter().notifyDataSetChanged();
    }

    public boolean hasValidSelection() {
        if (getAdapter() == null) return false;

        // A valid selection is a list row in [2, count), or position 1 with a value set. Position
        // 0 fails, and so does position 1 while valueNotInList is null.
        return ((getSelectedItemPosition() >= 2) && (getSelectedItemPosition() < getAdapter().getCount())) ||
                (getSelectedItemPosition() == getAdapter().getValuePosition() && (valueNotInList != null));
    }

    public void selectValueAt(int position) {
        // Converts a list index to a spinner position, so index 0 selects position 2. It goes
        // through the overridden setSelection(int), so reselecting the current item may clear it.
        setSelection(position + 2);
    }

    public void setItems(List<? extends C> items, DataRequirement requirement) {
        // Remember what was currently selected so we can re-select it once adapter is recreated.
        C currentSelection = null;
        // The item is captured before setAdapter, because the new adapter no longer knows the old
        // position.
        if (getAdapter() != null) {
            // The empty row gives null, and setSelection(C) later turns null back into the empty
            // row.
            currentSelection = getAdapter().getItem(getSelectedItemPosition());
        }

        // Recreate the data under the hood, and set the selected item
        setAdapter(new CategoryAdapter(getContext(), LayoutIds.categorySpinnerItem, items, requirement));

        // Go back to currently selected item
        setSelection(currentSelection);
    }

    public void selectEmptyItem() {
        if (getAdapter() == null) {
            return;
        }
        // setSelection(int) always passes the empty position on to super.
        setSelection(getAdapter().getEmptyPosition());
    }

    public void updateItems(List<? extends C> items) {
        // If the items do not match, then recreate the adapter and reselect the current item
        // in the new list.
        if (!getAdapter().matchesItems(items)) {
            // The old requirement is kept, since only the items changed.
            setItems(items, getAdapter().getRequirement());
        }
    }

    public void setAdminFieldType(AdminFieldType adminFieldType) {
        this.adminFieldType = adminFieldType;
    }

    /**
     * Provide the callback to notify when selection changes. Calls get triggered by calls to
     * {@link GenericCategorySpinner#setSelection(int)} and {@link GenericCategorySpinner#setSelection(GenericCategory)}
     *
     * @param callback    a {@link ValueCallback} that will fire when this field changes selection.
     */
    public void setChangeListener(final ValueCallback callback) {
        changeCallback = callback;
        // This replaces any earlier selection listener. The callback gets null for the empty row,
        // valueNotInList for position 1, and otherwise the list item.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            /** The position last told: a selection is told once, as the platform tells only changes. */
            private int toldPosition = INVALID_POSITION;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == toldPosition) {
                    return;
                }
                toldPosition = position;
                C item = getAdapter().getItem(getSelectedItemPosition());
                callback.accept(item);
            }

            /**
             * In the case of a spinner you cannot "deselect" any of the options. The nullable option displays
             * a "reset" option, but this still counts as a trigger of the OnItemSelectedListener.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setClearable(Boolean isClearable) {
        clearable = isClearable;
    }

    @Override
    @Deprecated
    public void setSelection(int position) {
        // The empty and value positions are never treated as toggles, and a new position is passed
        // on as is. Reselecting the current list row clears the spinner if it is clearable and
        // otherwise does nothing. For example, with 3 selected, setSelection(3) on a clearable
        // spinner selects 0.
        if (position == getAdapter().getEmptyPosition() ||
                position == getAdapter().getValuePosition() ||
                position != getSelectedItemPosition()) {
            super.setSelection(position);
        }
        else if (isClearable()) {
            selectEmptyItem();
        }
    }

    public void setShowUnderline(boolean showUnderline) {
        if (showUnderline) {
            // The choice only swaps the background drawable.
            setBackgroundResource(DrawableIds.spinnerUnderline);
        }
        else {
            setBackgroundResource(DrawableIds.spinnerNoUnderline);
        }
    }

    /**
     * Pass in the category to be shown as the "Value not in list" option.
     */
    public void setToValueThatsNotInList(C value) {
        // Without an adapter the value is not even stored.
        if (getAdapter() == null) {
            return;
        }

        // The value is stored before selecting, so getView and the change listener already see the
        // new value.
        boolean replacesShownValue = getAdapter().getValuePosition() >= 0
                && getSelectedItemPosition() == getAdapter().getValuePosition()
                && value != valueNotInList && (value == null || !value.equals(valueNotInList));
        valueNotInList = value;
        setSelection(getAdapter().getValuePosition());
        if (replacesShownValue && changeCallback != null) {
            changeCallback.accept(value);
        }
    }

    /**
     * Injects a call to hide the keyboard when touching the spinner.
     */
    private void hideKeyboardOnTouch() {
        // This replaces any other touch listener on the spinner. Returning false still lets the
        // spinner open its dropdown.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the context is an Activity that has a focused
                // view; other contexts are skipped.
                if (getContext() != null && getContext() instanceof Activity && ((Activity) getContext()).getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow((((Activity) getContext()).getCurrentFocus()).getWindowToken(), 0);

                // Still let touching the spinner propagate
                return false;
            }
        });
    }

    /**
     * Attempt to select the category item matching the value for this category. If the value is not in the list,
     * it is selected as the value not in list entry.
     */
    public void setSelection(C value) {

        // A null value, or one with an empty title, selects the empty row even if an equal value
        // is in the list.
        if (value == null || TextUtils.isEmpty(value.getTitle())) {
            selectEmptyItem();
        }
        else if(getAdapter().items.contains(value)) {// does the list contain value, if so get its index and set selection
            // positionOf finds the row through equals, the same test contains just used.
            super.setSelection(getAdapter().positionOf(value));
        }
        else {// value isn't in list, set to value not in list
            // A value that is not in the list goes to position 1 through setToValueThatsNotInList.
            this.setToValueThatsNotInList(value);
        }
        // If adminFieldType is PCA, prevent user from changing selection for this field
        if (AdminFieldType.isPCAType(adminFieldType)) {
            // This runs after every call, including one that cleared the field. No method here
            // enables the spinner again.
            setEnabled(false);
        }
    }

}
