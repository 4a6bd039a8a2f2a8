/*
 * Lets the user choose the supply for a MatchBarcode command's result. The supplies in the
 * command's response are listed, with a one-time supply entry appended when settings allow it.
 * Picking one stores it on the response's pick-list item, hands the same command back to the
 * listener and dismisses the dialog. Cancel closes the dialog without notifying the listener.
 */
package com.brivitra.clinical.supplies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.MatchBarcode;
import com.brivitra.clinical.supplies.search.SupplyListAdapter;
import com.brivitra.communication.Command;
import com.brivitra.haiku.android.infrastructure.command.Supply;
import com.brivitra.haiku.android.infrastructure.search.BaseRecordAdapter;

import java.util.ArrayList;
import java.util.List;

public class SupplyPickDialog extends androidx.appcompat.app.AppCompatDialog {

    SupplyPickDialog(Context context, final androidx.recyclerview.widget.DividerItemDecoration decoration, final Command<? extends MatchBarcode.Request, ? extends MatchBarcode.Response> command, final SupplyPickListener listener, final LoadSettings.Response settings) {
        super(context);
        final View root = LayoutInflater.from(context).inflate(LayoutResources.supplyPickDialog, null);

        final RecyclerView listContainerCompat = (RecyclerView)root.findViewById(IdResources.supplyList);
        listContainerCompat.setHasFixedSize(false);
        listContainerCompat.addItemDecoration(decoration);

        ((TextView)root.findViewById(IdResources.pickDialogTitle)).setText(SupplyStrings.selectSupplyTitle);

        // Copied into a new list, so appending the one-time entry leaves the response's own supply
        // list unchanged.
        List<Supply> options = new ArrayList<Supply>(command.getResponse().getSupplies());

        // Add one time supply at the end if it's permitted
        if (settings.allowOneTimeSupplyCreation()) {
            Supply oneTimeSupply = new Supply();
            // The placeholder gets a display name for the list and is marked as authorized in the
            // patient location.
            oneTimeSupply.setDisplayName(getContext().getString(SupplyStrings.oneTimeSupply));
            oneTimeSupply.setAuthorizedInPatientLocation(true);
            options.add(oneTimeSupply);
        }

        BaseRecordAdapter<Supply> adapter = new SupplyListAdapter(getContext(), options, new BaseRecordAdapter.SelectionListener<Supply>() {
            @Override
            public void onRecordSelected(final Supply supply, int position) {

                // The placeholder's list label is blanked before it is stored, so a chosen
                // one-time supply reaches the item with an empty name.
                if (supply.isOneTimeSupply()) {
                    // Blank out the one-time supply name
                    supply.setDisplayName("");
                }

                // The selection is written into the command's response, and the listener receives
                // that same command rather than the supply alone.
                command.getResponse().getPickListItem().setSupply(supply);
                listener.onSupplyPicked(command);

                dismiss();
            }
        }, settings);

        // With no options, the adapter is never attached and the list keeps the visibility set in
        // the layout.
        if (adapter.getItemCount() > 0) {
            listContainerCompat.setVisibility(View.VISIBLE);
            listContainerCompat.setAdapter(adapter);
        }

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);

        root.findViewById(IdResources.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Receives the command whose response pick-list item now holds the chosen supply.
     */
    public interface SupplyPickListener {
        void onSupplyPicked(final Command<? extends MatchBarcode.Request, ? extends MatchBarcode.Response> command);
    }
}
