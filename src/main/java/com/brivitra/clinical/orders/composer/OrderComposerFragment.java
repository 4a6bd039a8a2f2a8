/*
 * The order composer: the loaded order's title (and the medication it replaces), its instructions
 * to edit, the order's definition report and, for a reorder, the previous order's report; Save
 * hands the instructions to the ComposerActionListener (the parent) as the order's draft.
 */
package com.brivitra.clinical.orders.composer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.LoadOrderEdit;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

/**
 * Expects its parent fragment to be a ComposerActionListener; every label and button here goes
 * through getListener.
 */
public class OrderComposerFragment extends BaseFragment {
    /**
     * Packs the session, node and load reply into the arguments under the keys that onViewCreated
     * reads back; the reply fits in the bundle because LoadOrderEdit.Response implements
     * Serializable.
     */
    public static Bundle createArguments(String orderSession, String node, LoadOrderEdit.Response response) {
        Bundle args = new Bundle();
        args.putString("OrderSession", orderSession);
        args.putString("Node", node);
        args.putSerializable("LoadResponse", response);
        return args;
    }

    private ComposerActionListener getListener() {
        // Casts the parent fragment on each call; a parent that is not a ComposerActionListener
        // throws ClassCastException the first time it is used.
        return (ComposerActionListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(OrderLayouts.order_composer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the arguments bundle, which the fragment framework keeps across recreation, so
        // the reply does not need to be loaded again.
        LoadOrderEdit.Response response = (LoadOrderEdit.Response) getArguments().getSerializable("LoadResponse");
        String node = getArguments().getString("Node");
        ((TextView) view.findViewById(OrderViewIds.composer_title)).setText(getListener().getOrderTitle());
        TextView replaces = view.findViewById(OrderViewIds.composer_replaces);
        String originalMed = getListener().getOriginalMedName();
        // Hidden when the listener returns null or an empty name, since TextUtils.isEmpty treats
        // both as empty.
        replaces.setVisibility(TextUtils.isEmpty(originalMed) ? View.GONE : View.VISIBLE);
        replaces.setText(getString(OrderStrings.composer_replaces, originalMed));
        final EditText instructions = view.findViewById(OrderViewIds.composer_instructions);
        // After recreation the EditText restores what the user typed, so the loaded instructions
        // are set only on first creation; setting them again would erase the user's edits.
        if (savedInstanceState == null) {
            instructions.setText(response.getPatientInstructions());
        }
        // Uses the node from the arguments, so the report always belongs to this composer's node.
        view.findViewById(OrderViewIds.composer_definition).setOnClickListener(v -> getListener().showOrderDefinitionReport(node));
        View previous = view.findViewById(OrderViewIds.composer_previous);
        String sourceOrder = getListener().getNodeItem(getArguments().getString("OrderSession"), node).getSourceOrderID();
        // The previous-order button appears only when the node's item has a source order ID.
        previous.setVisibility(TextUtils.isEmpty(sourceOrder) ? View.GONE : View.VISIBLE);
        previous.setOnClickListener(v -> getListener().showReorderPreviousReport());
        view.findViewById(OrderViewIds.composer_save).setOnClickListener(v -> {
            // While the listener reports busy, a tap on Save does nothing and is not queued, so
            // the user has to tap again later.
            if (!getListener().isBusy()) {
                // Sends the field's current text as the draft; the listener decides how it is
                // saved.
                getListener().onSaveComposer(instructions.getText().toString());
            }
        });
    }
}
