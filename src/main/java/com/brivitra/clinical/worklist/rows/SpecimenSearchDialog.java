/*
 * A search dialog that lets the user pick a type or source category and hands the choice back to
 * the fragment that opened it. show() adds the dialog to that fragment's child FragmentManager and
 * stores the SpecimenType under "SPECIMEN" beside the search arguments. onCreate reads that value
 * back, and it then decides the hint text. onAttach requires the parent fragment to implement
 * SearchHost, and setSelectedItem reports the chosen category to it before closing. The dialog
 * closes itself whenever it is paused, and touching outside it does not close it.
 */
package com.brivitra.clinical.worklist.rows;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.worklist.WorklistResourceIds;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.infrastructure.command.SearchCategories;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.search.CategorySearchFragment;
import com.brivitra.haiku.android.infrastructure.search.SearchDialogFragment;
import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecimenSearchDialog extends CategorySearchFragment {


    private SpecimenType specimenType;

    private SearchHost host;

    /**
     * show() stores getValue, and onCreate uses that value as an index into values(), so each
     * value must equal the constant's position: Type is 0 and Source is 1.
     */
    public enum SpecimenType {
        Type(0),
        Source(1);

        private int value;

        private SpecimenType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected String getHintText() {
        switch (specimenType){
            case Type:
                return getString(WorklistResourceIds.specimenTypeHint);
            case Source:
                return getString(WorklistResourceIds.specimenSourceHint);
        }
        return null;
    }

    @Override
    public void setSelectedItem(GenericCategory category) {
        super.setSelectedItem(category);
        // The item is converted through fromSearchableItem before it goes to the host, which
        // receives it together with this dialog's SpecimenType; the dialog then dismisses itself.
        GenericCategory selected = GenericCategory.fromSearchableItem(category);
        host.onCategoryChosen(selected, specimenType);
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // show() accepts only a fragment that is both a BaseFragment and a SearchHost, and it adds
        // the dialog to that fragment's child manager, so that fragment is the parent checked
        // here. Any other parent fails at once with an IllegalStateException.
        if(getParentFragment() != null && getParentFragment() instanceof SearchHost){
            host = (SearchHost)getParentFragment();
        }
        else{
            throw new IllegalStateException("The host of " + SpecimenSearchDialog.class.getName() + " must implement " + SearchHost.class.getName());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // Example: a dialog opened for Source was given SPECIMEN = 1, and values()[1] gives
            // Source again.
            specimenType = SpecimenType.values()[getArguments().getInt("SPECIMEN")];
        }
    }

    @Override
    protected SearchCategories.Context getSearchContext() {
        return SearchCategories.Context.Specimen;
    }


    @Override
    protected String getHeaderText() {
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host =  null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels, and so dismisses, the dialog each time it is paused, so it is not left open
        // when the screen comes back.
        onCancel(getDialog());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is set again on every resume, so tapping outside the dialog never cancels it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    public static <F extends BaseFragment & SpecimenSearchDialog.SearchHost> void show(F fragment, ArrayList<? extends GenericCategory> categories, boolean showAny, CategoryValue selectedItem, SpecimenSearchDialog.SpecimenType specimenType, boolean limitToOneCharacter) {
        FragmentManager fm = fragment.getChildFragmentManager();
        showDialog(fm, categories, showAny, selectedItem, specimenType, limitToOneCharacter);
    }

    // Adds the dialog only when none with this tag is showing yet
    private static void showDialog(FragmentManager fm, ArrayList<? extends GenericCategory> categories, boolean showAny, CategoryValue selectedItem, SpecimenType specimenType, boolean limitToOneCharacter) {
        String className = SpecimenSearchDialog.class.getName();
        SpecimenSearchDialog dialog = (SpecimenSearchDialog) fm.findFragmentByTag(className);
        if (dialog == null) {
            Bundle arguments = SearchDialogFragment.newArguments(categories, showAny, limitToOneCharacter, true, selectedItem, true);
            arguments.putInt("SPECIMEN", specimenType.getValue());
            Fragment fragment = new SpecimenSearchDialog();
            fragment.setArguments(arguments);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(fragment, className);
            transaction.commit();
        }
    }

    @Override
    protected HashMap<String, String> getSearchParams() {
        return null;

    }

    public interface SearchHost {
        void onCategoryChosen(GenericCategory category, SpecimenType specimenType);
    }

}
