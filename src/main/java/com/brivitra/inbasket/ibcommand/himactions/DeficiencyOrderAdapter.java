/*
 * The order rows of a co-sign message: each deficiency order's link text, and whether the app
 * can act on it.
 */
package com.brivitra.inbasket.ibcommand.himactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.EpicSettings;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.model.DeficiencyOrder;

import java.util.List;

/**
 * Binds a list of deficiency orders into RecyclerView rows inflated from the layout ID the caller
 * passes in. Each row shows the order's link text and is disabled when the order is marked
 * unsupported. The adapter keeps the list it was given and reads it at each bind.
 */
public class DeficiencyOrderAdapter extends RecyclerView.Adapter<DeficiencyOrderAdapter.Row> {
    private final Context context;
    private final List<DeficiencyOrder> orders;
    /**
     * The layout must contain a view with id deficiency_order_text, which Row looks up.
     */
    private final int layoutId;

    public DeficiencyOrderAdapter(Context context, List<DeficiencyOrder> orders, String patientId, EpicSettings settings, int layoutId) {
        this.context = context;
        this.orders = orders;
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row holder, int position) {
        DeficiencyOrder order = orders.get(position);
        holder.text.setText(order.getOrderLink());
        // Disabling the item view is the only cue for an unsupported order; its text is still
        // shown.
        holder.itemView.setEnabled(!order.isUnsupported());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return orders == null ? 0 : orders.size();
    }

    static final class Row extends RecyclerView.ViewHolder {
        final TextView text;

        Row(View itemView) {
            super(itemView);
            // The text view is looked up once, when the holder is created, and reused on every
            // bind.
            text = itemView.findViewById(InBasketIds.deficiency_order_text);
        }
    }
}
