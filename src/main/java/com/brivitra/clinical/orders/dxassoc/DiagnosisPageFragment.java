/*
 * One page of the diagnosis association pager: the encounter's diagnoses for one order, each
 * checked when the order is associated with it. Checking one associates it through the screen
 * (associateDiagnosis), unchecking asks the screen to dissociate it; the rows follow the screen's
 * changes as one of its listeners. Where the user may add diagnoses, a button under the rows
 * opens the diagnosis search for this order (openDxSelect). The page keeps room at its bottom for the page indicator.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.model.clinical.diagnosis.AssociableDiagnosisItem;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

import java.util.List;

public class DiagnosisPageFragment extends Fragment implements DxAssociationContract.DxListener {

    private static final String ARG_ITEM_ID = "DiagnosisPage.ItemId";
    private static final String ARG_INDICATOR_HEIGHT = "DiagnosisPage.IndicatorHeight";

    private LinearLayout rows;

    public static DiagnosisPageFragment newInstance(String itemId, int indicatorHeight) {
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemId);
        args.putInt(ARG_INDICATOR_HEIGHT, indicatorHeight);
        DiagnosisPageFragment page = new DiagnosisPageFragment();
        page.setArguments(args);
        return page;
    }

    private DxAssociationFragment getScreen() {
        return (DxAssociationFragment) getParentFragment();
    }

    private String getItemId() {
        return requireArguments().getString(ARG_ITEM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(OrderLayouts.diagnosisPage, container, false);
        rows = view.findViewById(OrderViewIds.pageDiagnoses);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + requireArguments().getInt(ARG_INDICATOR_HEIGHT));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getScreen().addListener(this);
        bindRows();
    }

    @Override
    public void onStop() {
        super.onStop();
        getScreen().removeListener(this);
    }

    private void bindRows() {
        if (rows == null || getScreen().getLoadState() != DxAssociationFragment.LoadState.Loaded) {
            return;
        }
        rows.removeAllViews();
        final AssociableDiagnosisItem item = getScreen().getOrderById(getItemId());
        final List<EncounterDiagnosis> diagnoses = getScreen().getEncounterDiagnoses();
        for (int i = 0; i < diagnoses.size(); i++) {
            final int index = i;
            final EncounterDiagnosis diagnosis = diagnoses.get(i);
            final CheckBox row = new CheckBox(requireContext());
            row.setText(diagnosis.getName());
            row.setChecked(item != null && item.isDxAssociated(diagnosis));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row.isChecked()) {
                        getScreen().associateDiagnosis(index, getItemId());
                    } else {
                        // Only an association tells the pages' listeners, which bind the rows again.
                        getScreen().dissociateOrderDx(getItemId(), diagnosis);
                        bindRows();
                    }
                }
            });
            rows.addView(row);
        }
        if (getScreen().canAddDiagnoses()) {
            Button search = new Button(requireContext());
            search.setId(OrderViewIds.page_search_diagnosis);
            search.setText(OrderStrings.search_diagnosis);
            search.setOnClickListener(v -> getScreen().openDxSelect(getItemId()));
            rows.addView(search);
        }
    }

    /** The height of the page's content, for the screen's content view to match. */
    public int getContentHeight() {
        return getView() == null ? -1 : getView().getHeight();
    }

    public int getTopOffset() {
        return getView() == null ? 0 : getView().getTop();
    }

    @Override
    public void onItemInserted(int layoutPosition) {
        bindRows();
    }

    @Override
    public void onItemRemoved(int layoutPosition) {
        bindRows();
    }

    @Override
    public void onItemMoved(int order, int dx) {
        bindRows();
    }

    @Override
    public void onDiagnosisChanged(int layoutPosition) {
        bindRows();
    }

    @Override
    public void onDxListChanged(int layoutPosition) {
        bindRows();
    }

    @Override
    public void onDiagnosisAdded(int layoutPosition) {
        bindRows();
    }
}
