/*
 * Shows the order-class categories in a spinner inside an alert dialog and reports the chosen one
 * through commitSelection or cancelSelection. onCreateSecure reads the category list and the
 * wanted value from the arguments, or from the saved state after recreation, and resolves that
 * value to a category, with a placeholder as the fallback. onCreateDialog relies on that having
 * run first: it builds the spinner over the same list and preselects the resolved category.
 * onStart then attaches the listener that keeps selectedCategory in step with the spinner, and
 * onSaveInstanceState writes the selected value back under the same key the arguments use.
 */
package com.brivitra.clinical.orders.composer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.composer.OrderComposerBaseDialog;
import com.brivitra.clinical.orders.model.OCItemType;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.HaikuLayouts;
import com.brivitra.haiku.android.util.CategoryUtils;

import java.util.ArrayList;

public class OrderClassSelectDialog extends OrderComposerBaseDialog {
    /**
     * Backs the spinner adapter, so spinner positions index straight into it; onCreateSecure swaps
     * in an empty list when the argument is missing, so it is never null afterwards.
     */
    private ArrayList<GenericCategory> categories;
    private Spinner categorySpinner;
    /**
     * Either an element of categories or the placeholder built in onCreateSecure; this is what the
     * accept button commits.
     */
    protected GenericCategory selectedCategory;

    /**
     * The keys written here must match the ones onCreateSecure and onSaveInstanceState use.
     */
    public static Bundle createArguments(String selectedOrderClass, ArrayList<GenericCategory> orderClassList) {
        Bundle args = new Bundle();
        args.putString("SelectedOrderClass", selectedOrderClass);
        args.putSerializable("OrderClassList", orderClassList);
        return args;
    }

    @Override
    protected OCItemType getItemType() {
        return OCItemType.OrderClass;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(getString(OrderStrings.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Commits whatever the spinner listener last stored, or the category
                        // resolved in onCreateSecure if the listener has not fired.
                        commitSelection(selectedCategory);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(getString(OrderStrings.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelSelection();
                        dialogInterface.dismiss();
                    }
                });
        builder.setTitle(OrderStrings.orderClassTitle);

        View view = getActivity().getLayoutInflater().inflate(OrderLayouts.orderClassDialog, null);
        categorySpinner = (Spinner) view.findViewById(OrderViewIds.orderClassSpinner);

        ArrayAdapter<GenericCategory> categoryArrayAdapter = new ArrayAdapter<>(getActivity(),
                HaikuLayouts.spinnerItem, categories);
        categoryArrayAdapter.setDropDownViewResource(OrderLayouts.spinnerDropdownItem);
        categorySpinner.setAdapter(categoryArrayAdapter);

        // indexOf gives -1 when selectedCategory is not in the list, as with the placeholder, and
        // the spinner then falls back to position 0; with categories [A, B] and a placeholder
        // selection the spinner opens on A.
        int selectedPosition = categories.indexOf(selectedCategory);
        final boolean validSelection = selectedPosition >= 0 && selectedPosition < categories.size();
        categorySpinner.setSelection(validSelection ? selectedPosition : 0);

        view.clearFocus();
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Tapping outside does not dismiss the dialog, so the accept and cancel buttons remain the
        // way to close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        categories = (ArrayList<GenericCategory>) getArguments().getSerializable("OrderClassList");
        if (categories == null) {
            categories = new ArrayList<>();
        }

        // The saved value wins, so a selection changed before recreation survives; the argument
        // value is used only on a first creation.
        final String selectedOrderClass = savedInstanceState != null
                ? savedInstanceState.getString("SelectedOrderClass")
                : getArguments().getString("SelectedOrderClass");
        // Placeholder with an empty value and the no-order-class label, handed to findByValue
        // together with the list and the wanted value.
        final GenericCategory dummyCategory = new GenericCategory("",
                getString(OrderStrings.noOrderClass), getString(OrderStrings.noOrderClass));
        selectedCategory = CategoryUtils.findByValue(categories, selectedOrderClass, dummyCategory);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the value is stored, not the category, so onCreateSecure can resolve it again
        // against the list.
        outState.putString("SelectedOrderClass", selectedCategory.getValue());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached in onStart, so categorySpinner must already have been set by onCreateDialog.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // With no item view there is nothing to measure; the selection is still updated
                // below.
                if (view != null) {
                    TextView textView = (TextView) view;
                    String text = textView.getText().toString();
                    // The layout is null until the text has been laid out, and then no toast is
                    // shown.
                    Layout layout = textView.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        // show the full text when the last line got cut off
                        if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Safe to index categories directly because the adapter was built over this same
                // list.
                selectedCategory = categories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
}
