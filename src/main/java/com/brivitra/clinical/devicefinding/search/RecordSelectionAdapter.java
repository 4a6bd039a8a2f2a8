/*
 * Shows search results as rows whose checkboxes report adds and removes to a
 * DeviceFindingListener, which also decides each row's checked state on every bind. Rows whose
 * searchable INI is "SpecialType" get no checkbox. When any such row exists, a footer row with
 * fixed text sits at position commandCount. The constructor, getItem, getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder all repeat the same
 * hasSpecialTypeRecord check, so they agree on where that footer is. When the server is read-only,
 * checkboxes are shown but disabled.
 */
package com.brivitra.clinical.devicefinding.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.EpicApplication;
import com.brivitra.clinical.devicefinding.IdResources;
import com.brivitra.clinical.devicefinding.LayoutResources;
import com.brivitra.clinical.devicefinding.StringResources;
import com.brivitra.clinical.devicefinding.command.DeviceSpecialType;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.search.BaseRecordAdapter;
import com.brivitra.haiku.android.infrastructure.search.RecordListAdapter;

import java.util.List;

/**
 * Handles displaying and activating the list of selectable records.
 *
 * Records of the special type are shown without the option to add them.
 */
public class RecordSelectionAdapter extends BaseRecordAdapter<Record> {
    /**
     * The footer sits at the position equal to the number of DeviceSpecialType constants; with
     * three constants it would be at position 3, the fourth row.
     */
    private static final int commandCount = DeviceSpecialType.values().length;
    /**
     * Read once from the server info at construction, so a later change does not affect an
     * existing adapter.
     */
    private final boolean readOnly;

    /**
     * Constructor
     *
     * @param context  the context
     * @param recordList the records to display in the adapter
     * @param onRecordSelectedListener listener to notify when a selectable record is selected
     */
    public RecordSelectionAdapter(Context context, List<Record> recordList, RecordListAdapter.SelectionListener<Record> onRecordSelectedListener) {
        super(context, recordList, onRecordSelectedListener, true);
        this.readOnly = ((EpicApplication)context.getApplicationContext()).getEpicSettings().getServerInfo().isReadOnly();
        // A null placeholder is inserted so that the footer slot has an entry and every later
        // record shifts down one index. List.add at commandCount needs the list to hold at least
        // that many items.
        if (hasSpecialTypeRecord() && items.size() >= commandCount) items.add(commandCount, null);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.recordCheckItem, parent, false);
        return new CheckableViewHolder(view);
    }

    @Override
    protected void bindItem(final RecordListAdapter<Record>.RecordViewHolder holder, Record item, int position) {
        super.bindItem(holder, item, position);

        // A null item is the footer placeholder; the base binding still runs before this return.
        if(item == null) return;

        final CheckBox checkbox = ((CheckableViewHolder) holder).checkBox;

        // Rows of the special type only display; hiding the checkbox means they cannot be added or
        // removed.
        if ("SpecialType".equals(item.getSearchableItemINI())) {
            checkbox.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(View.VISIBLE);
            // Clearing the old listener first stops a recycled holder's previous listener from
            // firing add or remove when setChecked changes the box.
            checkbox.setOnCheckedChangeListener(null);
            // The checked state is asked of the listener on every bind rather than kept here, so
            // the constructor's listener must implement DeviceFindingListener or this cast fails.
            checkbox.setChecked(((DeviceFindingListener) listener).isRecordSelected(item));
            if(!readOnly) {
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reads holder.item when the box changes rather than the item captured at
                        // bind time, so the record reported is the one the holder shows at that
                        // moment.
                        if (isChecked) {
                            ((DeviceFindingListener) listener).addRecord(Record.fromSearchableItem(holder.item));
                        } else {
                            ((DeviceFindingListener) listener).removeRecord(Record.fromSearchableItem(holder.item));
                        }
                    }
                });
            } else {
                // the server is read-only, so changes could not be saved
                checkbox.setEnabled(false);
            }
        }
    }

    private boolean hasSpecialTypeRecord() {
        // A null or empty list has no special records, so no footer is added.
        if(this.items != null && !items.isEmpty()){
            for (Record record : items){
                if(record != null && "SpecialType".equals(record.getSearchableItemINI())) return true;
            }
        }

        return false;
    }

    @Override
    public Record getItem(int position) {
        // The footer slot has no record.
        if(hasSpecialTypeRecord() && position == commandCount) return null;
        return super.getItem(position);
    }

    @Override
    public int getItemCount() {
        int supportedCount = super.getItemCount();
        // The footer placeholder, when present, is already in the list, so the base count
        // includes it.
        return supportedCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);
        // 100 is the view type of the footer row
        if(itemViewType == 1 && position == commandCount && hasSpecialTypeRecord()) {
            return 100;
        }else{
            return itemViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's text is set when it is created, so there is nothing to bind and the base
        // must not try to bind it as a record row.
        if(getItemViewType(position) == 100) return;
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 100){
            return createFooterViewHolder(parent);
        }else{
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Inflates footerText and fills it once with the inErrorState string; the holder is an
     * anonymous subclass because RecyclerView.ViewHolder is abstract.
     */
    private RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.footerText, parent, false);
        TextView textView = (TextView)view;
        textView.setText(parent.getContext().getString(StringResources.inErrorState));
        return new RecyclerView.ViewHolder(view) {};
    }

    /**
     * Holder for record rows that adds the checkbox found by IdResources.checkbox, which bindItem
     * reaches by casting.
     */
    private class CheckableViewHolder extends RecordViewHolder {

        final CheckBox checkBox;

        private CheckableViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(IdResources.checkbox);
        }
    }

}
