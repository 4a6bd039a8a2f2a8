/*
 * Multi-select category picker shown as an AlertDialog. newInstance packs INI, ITEM, the title and
 * the current selection into the arguments, onCreate reads them back, and onCreateDialog builds
 * the view, search field, buttons and progress bar. Clicks toggle categories in selectedItems, the
 * same list the SelectableCategoryAdapter holds. The apply and clear buttons return that list to
 * the target fragment through onActivityResult with the target request code. While the dialog is
 * showing, onPause sends the current selection with PAUSE_RESULT_CODE in place of a request code.
 */
package com.brivitra.haiku.android.infrastructure.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.command.SearchCategories;
import com.brivitra.haiku.android.text.DateTimeResultParser;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryDialogFragment extends CategorySearchFragment
{
    //region Constants
    public static final int PAUSE_RESULT_CODE = -129023675;
    //endregion

    //region Fields
    private String ini;
    private String item;

    @Nullable
    private String  title;
    /**
     * Shared by reference with selectableAdapter; it is null until it arrives in the arguments or
     * is created on the first click.
     */
    protected ArrayList<GenericCategory> selectedItems;
    protected SelectableCategoryAdapter selectableAdapter;
    //endregion

    //region Functions
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Returns no separate content view; the whole layout is given to the AlertDialog in
        // onCreateDialog.
        return null;
    }

    @Override
    protected String getHeaderText()
    {
        return null;
    }

    private void addButtons(AlertDialog.Builder builder)
    {
        builder.setPositiveButton(StringIds.applySelection, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, buildResult());
                dismiss();
            }
        });

        builder.setNeutralButton(StringIds.clearSelection, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Cleared in place, which also empties the adapter's list, and then returned as an
                // applied result.
                if (selectedItems!= null)
                    selectedItems.clear();

                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, buildResult());
                dismiss();
            }
        });

        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancelling only dismisses the dialog; the target fragment is not sent a result.
                dismiss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        dismiss();
    }

    @Override
    protected SearchCategories.Context getSearchContext()
    {
        return SearchCategories.Context.GenericSearch;
    }

    @Override
    protected String getHintText()
    {
        return title;
    }

    @Override
    protected HashMap<String, String> getSearchParams()
    {
        HashMap<String, String> searchParams = new HashMap<>();
        // Both values come from the arguments and are null if they were not given.
        searchParams.put("INI", ini);
        searchParams.put("ITEM", item);
        return searchParams;
    }

    @Override
    protected SelectableCategoryAdapter getAdapter()
    {
        // Built once, with selectedItems as its selection list and loadAll passed as its
        // includeAll flag.
        if (selectableAdapter == null)
            selectableAdapter = new SelectableCategoryAdapter(getContext(), currentResults,this, showSelected, selectedItems, searchLocalOnly, loadAll);

        return selectableAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            ini = getArguments().getString("INI");
            item = getArguments().getString("ITEM");
            title = getArguments().getString("TITLE");
            // The list from the arguments becomes the one the adapter changes and buildResult
            // returns.
            selectedItems = (ArrayList<GenericCategory>) getArguments().getSerializable("SELECTED_ITEMS");
        }

        setShowsDialog(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        // Inflated with no parent because the AlertDialog supplies the window.
        final View root = getHostActivity().getLayoutInflater().inflate(ResourceIds.categorySearchDialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

        builder.setView(root);

        setupHintText(root);
        setupRecyclerView(root);
        setupSearchView(root);
        addButtons(builder);
        focusSearchField();
        bindProgressBar(root);

        final Dialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Runs once the dialog is visible; with loadAll set this fetches every category,
                // otherwise it does nothing.
                requestLocalSearch("");
            }
        });

        return dialog;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Without a target fragment there is nowhere to report, so nothing is sent.
        if (getTargetFragment() == null)
            return;

        final Dialog dialog = getDialog();
        // Only a visible dialog reports, and it uses PAUSE_RESULT_CODE, which differs from the
        // target request code used by the buttons.
        if (dialog != null && dialog.isShowing())
            getTargetFragment().onActivityResult(PAUSE_RESULT_CODE, Activity.RESULT_OK, buildResult());
    }

    @Override
    public void onItemClick(GenericCategory category, int index)
    {
        // Clicks do nothing unless selection display is enabled.
        if (showSelected)
        {
            if (getAdapter().getSelected() == null)
            {
                // A new list is created and attached to the adapter so the toggles below, the
                // adapter and buildResult all work on the same list.
                selectedItems = new ArrayList<GenericCategory>();
                getAdapter().setSelected(selectedItems);
            }

            // Toggles the category's membership, then rebinds every row so the selection marks
            // update.
            if (getAdapter().getSelected().contains(category))
                getAdapter().getSelected().remove(category);
            else
                getAdapter().getSelected().add(category);

            getAdapter().notifyDataSetChanged();
        }
    }

    private Intent buildResult()
    {
        final Intent result = new Intent();
        final Bundle extras = new Bundle();
        // The selection is placed under SELECTED_ITEMS in a bundle, which is passed with the
        // intent to DateTimeResultParser.putExtras.
        extras.putSerializable("SELECTED_ITEMS", selectedItems);
        DateTimeResultParser.putExtras(getContext(), result, extras);

        return result;
    }

    public static CategoryDialogFragment newInstance(String ini, String item, String title, ArrayList<GenericCategory> selectedItems, boolean loadAll)
    {
        CategoryDialogFragment fragment = new CategoryDialogFragment();
        Bundle args = newArgumentsWithLoadAll(selectedItems, false, false, true, null, true, loadAll);
        args.putString("INI", ini);
        args.putString("ITEM", item);
        args.putString("TITLE", title);
        // The selection is also stored under SELECTED_ITEMS, the key onCreate reads back.
        args.putSerializable("SELECTED_ITEMS", selectedItems);

        fragment.setArguments(args);
        return fragment;
    }
    //endregion
}
