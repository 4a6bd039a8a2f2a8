/*
 * Sticky-header RecyclerView adapter for the cascade list. Each section is a cascading group,
 * whose header shows the group's condition name, and each row is a CascadingRowItem. All check,
 * disabled and override state lives in the shared CascadingViewModel: binding reads it, and click
 * and edit handlers write to it and then refresh the views. View types 0, 1 and 2 mark childless
 * rows, parents and children, and decide whether the divider, duplicate icon and edit button
 * appear. Only one row can be in inline edit mode at a time, tracked by editingHolder, and clicks,
 * detaches and cancelEdit all commit that edit first.
 */
package com.brivitra.clinical.flowsheets.cascade;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.checkbox.CheckTreeModel;
import com.brivitra.clinical.flowsheets.checkbox.TriStateCheckBox;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderAdapter;
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;
import androidx.appcompat.widget.ThemeUtils;

public class CascadingRowAdapter extends StickyHeaderAdapter<CascadingRowAdapter.GroupViewHolder, CascadingRowAdapter.RowViewHolder>
{
    class GroupViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        GroupViewHolder(View container)
        {
            super(container);
            title = container.findViewById(ViewIds.GROUP_TITLE);
        }

        void setTitle(String text)
        {
            this.title.setText(text);
        }
    }

    class RowViewHolder extends RecyclerView.ViewHolder
    {
        TriStateCheckBox checkBox;
        TextView label;
        RoverEditText editor;
        ImageView editButton;
        TextView statusLabel;
        View divider;
        ImageView duplicateIcon;

        /**
         * Copied from the item in bind, so the listeners created once in the constructor always
         * act on whichever row this recycled holder currently shows.
         */
        RowType rowType;
        String flowsheetId;
        boolean duplicable;
        boolean hasChildren;

        /**
         * Positions of the bound item, used to look it up again in the view model and to notify a
         * single row.
         */
        int row;
        int section;

        RowViewHolder(View container)
        {
            super(container);
            divider = container.findViewById(ViewIds.DIVIDER);
            checkBox = container.findViewById(ViewIds.CHECKBOX);
            label = container.findViewById(ViewIds.LABEL);
            editor = container.findViewById(ViewIds.EDIT_TEXT);
            statusLabel = container.findViewById(ViewIds.STATUS);
            editButton = container.findViewById(ViewIds.EDIT_BUTTON);
            duplicateIcon = container.findViewById(ViewIds.DUPLICATE_ICON);
            // Stays empty until the first bind.
            flowsheetId = "";
            attachListeners();

            // Editor setup runs once per holder, and 254 caps the length of typed override text.
            editor.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editor.setMaxLength(254);
            editor.setEnabled(true);
        }


        void bind(int section, int row, CascadingRowItem item)
        {
            this.flowsheetId = item.flowsheetId;
            this.rowType = item.rowType;
            this.section = section;
            this.row = row;
            this.duplicable = item.duplicable;
            this.hasChildren = item.hasChildren();
        }

        void attachListeners()
        {
            // Listeners keep a reference to this holder rather than to an item, so rebinding never
            // needs new listeners.
            itemView.setOnClickListener(new RowClickListener(this));
            editButton.setOnClickListener(new EditClickListener(this));
            editor.setOnEditorActionListener(new EditorActionListener());
        }

    }

    private class RowHolderRef
    {
        protected RowViewHolder holder;
        RowHolderRef(RowViewHolder holder)
        {
            this.holder = holder;
        }
    }

    private class RowClickListener extends RowHolderRef implements View.OnClickListener
    {
        RowClickListener(RowViewHolder holder)
        {
            super(holder);
        }

        @Override
        public void onClick(View v)
        {
            // Any open edit is committed before the check state changes.
            commitEdit();

            CheckTreeModel model = viewModel.checkboxes;
            // If all boxes are checked for this ID, the checkbox is locked, so a click toggles the
            // view model's row state and refreshes only this row. Otherwise the check model
            // toggles and every visible row is refreshed.
            if(!model.isAllChecked(holder.flowsheetId))
            {
                model.toggle(holder.flowsheetId);
                refreshRowStates();
            }
            else
            {
                // the checkbox is locked, so toggle the row state instead
                viewModel.toggleRowState(holder.flowsheetId);
                notifyRowChangedIfVisible(holder.section, holder.row);
            }
        }
    }

    private class EditClickListener extends RowHolderRef implements View.OnClickListener
    {

        EditClickListener(RowViewHolder holder)
        {
            super(holder);
        }

        @Override
        public void onClick(View v)
        {
            startEdit(holder);
        }
    }

    private class EditorActionListener implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only the Done action commits. Returning false for other actions leaves them to
            // default handling.
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                commitEdit();
                return true;
            }
            return false;
        }
    }

    private CascadingViewModel viewModel;
    private Context context;
    /**
     * The holder currently in edit mode, or null. At most one holder is ever in edit mode.
     */
    private RowViewHolder editingHolder;

    public CascadingRowAdapter(CascadingViewModel viewModel, Context context)
    {
        this.viewModel = viewModel;
        this.context = context;
    }

    private void startEdit(RowViewHolder holder)
    {
        // If another row is open, a tap here only commits that edit, and this row does not enter
        // edit mode on the same tap. A tap on the row already being edited does nothing.
        if(editingHolder == null)
        {
            editingHolder = holder;

            holder.label.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            // The editor starts with the displayed label text, which may already be an override.
            holder.editor.setText(holder.label.getText().toString());
            holder.editor.setVisibility(View.VISIBLE);
            holder.editor.requestEditorFocus();
            holder.editor.showKeyboard();
        }
        else if(editingHolder != holder)
        {
            // another row is being edited, commit that edit
            commitEdit();
        }
    }

    private void updateRowState(RowViewHolder holder, boolean animate)
    {
        holder.checkBox.setCheckValue(viewModel.checkboxes.getState(holder.flowsheetId));
        // The checkbox is disabled exactly when all boxes for the row are checked, which is also
        // the condition that makes a row click toggle row state.
        holder.checkBox.setEnabled(!viewModel.checkboxes.isAllChecked(holder.flowsheetId));
        if(!animate)
        {
            // Without animation the drawable jumps straight to its final state. The attach path
            // uses this.
            holder.checkBox.jumpDrawablesToCurrentState();
        }

        // The selected background needs a checked row that is not disabled in the view model and
        // is not LDA. A parent whose children are all disabled gets the disabled background
        // instead.
        if(holder.checkBox.isChecked() && !viewModel.isRowDisabled(holder.flowsheetId) && holder.rowType != RowType.LDA)
        {
            boolean hideRowDivider = false;
            // a parent row whose children are all disabled uses the disabled background
            if(holder.hasChildren)
            {
                CascadingRowItem item = viewModel.getRow(holder.section, holder.row);
                if(viewModel.allChildrenDisabled(item))
                {
                    hideRowDivider = true;
                }
            }

            if(!hideRowDivider)
            {
                holder.itemView.setBackgroundColor(ThemeUtils.getThemeAttrColor(context, ColorRes.SELECTED_BACKGROUND));
            }
            else
            {
                holder.itemView.setBackgroundColor(ThemeUtils.getThemeAttrColor(context, ColorRes.DISABLED_BACKGROUND));
            }
        }
        else if(holder.checkBox.isEnabled())
        {
            // Reached by enabled checkboxes that are either unchecked, or checked on a disabled or
            // LDA row.
            holder.itemView.setBackgroundColor(context.getResources().getColor(ColorHighlightRes.ROW_BACKGROUND));
        }
        else
        {
            holder.itemView.setBackgroundColor(ThemeUtils.getThemeAttrColor(context, ColorRes.DISABLED_BACKGROUND));
        }

        // Both controls are hidden first so a recycled holder never keeps them from its previous
        // row.
        holder.editButton.setVisibility(View.GONE);
        holder.duplicateIcon.setVisibility(View.GONE);
        switch(holder.getItemViewType())
        {
            // Non-child rows hide the divider. Duplicable ones show the duplicate icon, and show
            // the edit button only while checked.
            case 0:
            case 1:
                holder.divider.setVisibility(View.GONE);
                if(holder.duplicable)
                {
                    holder.duplicateIcon.setVisibility(View.VISIBLE);
                    if(holder.checkBox.isChecked())
                    {
                        holder.editButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Child rows show a divider and never the edit or duplicate controls.
            case 2:
                holder.divider.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void refreshRowStates()
    {
        // Only attached children are refreshed. Off-screen rows pick up their state on the next
        // bind or attach.
        for (int i = 0; i <  recyclerView.getChildCount(); i++)
        {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(
                    recyclerView.getChildAt(i));
            if (holder instanceof RowViewHolder) {
                updateRowState((RowViewHolder)holder, true);
            }
        }
    }

    private void commitEdit()
    {
        if(editingHolder != null)
        {
            final String text = editingHolder.editor.getText();
            // Whitespace-only text is not stored as an override, yet the label shows it until the
            // posted rebind replaces it with the view model's display value.
            if(!TextUtils.isEmpty(text.trim()))
            {
                viewModel.putOverride(editingHolder.flowsheetId, text);
            }

            editingHolder.editor.clearEditorFocus();
            editingHolder.editor.setVisibility(View.GONE);
            editingHolder.label.setVisibility(View.VISIBLE);
            editingHolder.label.setText(text);
            editingHolder.editButton.setVisibility(View.VISIBLE);
            editingHolder.editor.hideKeyboard();
            editingHolder = null;

            // The full rebind is posted instead of called directly. This method can run from
            // onViewDetachedFromWindow while RecyclerView is laying out, and notifying during a
            // layout throws.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    private String statusText(CascadingViewModel.CascadingRowState state, boolean isGroup)
    {
        int statusText;
        switch(state)
        {
            case LDA:
                statusText = FlowsheetsStrings.STATUS_LDA;
                break;
            case AlreadyOnTemplate:
                statusText = isGroup ? FlowsheetsStrings.STATUS_ON_TEMPLATE_CHECKED : FlowsheetsStrings.STATUS_ON_TEMPLATE_UNCHECKED;
                break;
            case AutomaticallyAdded:
                statusText = isGroup ? FlowsheetsStrings.STATUS_ADDED_CHECKED : FlowsheetsStrings.STATUS_ADDED_UNCHECKED;
                break;
            // Any other state shows the same text as AlreadyOnTemplate. isGroup chooses between
            // the checked and unchecked wording.
            default:
                statusText = isGroup ? FlowsheetsStrings.STATUS_ON_TEMPLATE_CHECKED : FlowsheetsStrings.STATUS_ON_TEMPLATE_UNCHECKED;
                break;
        }
        return context.getResources().getString(statusText);
    }

    @Override
    public RowViewHolder onCreateRowViewHolder(ViewGroup parent, int layoutId)
    {
        View container = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.ROW, parent, false);
        RowViewHolder holder = new RowViewHolder(container);
        // Tints are set once here. The duplicate icon's tint is then overwritten on every bind
        // according to whether the row is enabled.
        holder.editButton.setColorFilter(ThemeUtils.getThemeAttrColor(context, ColorRes.EDIT_ICON_TINT), PorterDuff.Mode.SRC_IN);
        holder.duplicateIcon.setColorFilter(ThemeUtils.getThemeAttrColor(context, ColorRes.ENABLED_TEXT), PorterDuff.Mode.SRC_IN);
        return holder;
    }

    @Override
    public int getRowViewType(int section, int row)
    {
        CascadingRowItem item = viewModel.getRow(section, row);
        if(item.isChild)
        {
            return 2;
        }

        // Example: a child always returns 2. A top-level row with two children returns 1, and one
        // with none returns 0.
        return item.children.isEmpty() ? 0 : 1;
    }

    @Override
    public GroupViewHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View headerView = inflater.inflate(LayoutIds2.GROUP_HEADER, parent, false);
        return new GroupViewHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(GroupViewHolder holder, int section)
    {
        CascadingGroupEntity item = viewModel.getGroup(section);
        if(item != null)
        {
            holder.setTitle(item.conditionDisplayName);
        }
        else
        {
            // An empty title clears text left from a recycled header when no group exists for this
            // section.
            holder.setTitle("");
        }
    }

    @Override
    public void onBindRowViewHolder(RowViewHolder holder, int section, int row)
    {
        CascadingRowItem item = viewModel.getRow(section, row);
        holder.bind(section, row, item);

        // Row state is applied first because the label block below reads checkBox.isEnabled().
        updateRowState(holder, true);

        holder.label.setText(viewModel.getDisplayValue(item));
        if(!holder.checkBox.isEnabled())
        {
            holder.label.setTextColor(context.getResources().getColor(ColorHighlightRes.DISABLED_TEXT));
            holder.duplicateIcon.setColorFilter(context.getResources().getColor(ColorHighlightRes.DISABLED_TEXT), PorterDuff.Mode.SRC_IN);
            // A status line appears only for disabled rows that have a recorded row state. The
            // entry's state chooses the text, with the item having children passed as isGroup, and
            // its Boolean decides visibility.
            if(viewModel.rowStates.containsKey(item.flowsheetId))
            {
                androidx.core.util.Pair info = viewModel.rowStates.get(item.flowsheetId);
                holder.statusLabel.setText(statusText((CascadingViewModel.CascadingRowState) info.first, item.hasChildren()));
                holder.statusLabel.setVisibility((Boolean) info.second ? View.VISIBLE : View.GONE);
            }
            else
            {
                holder.statusLabel.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.label.setTextColor(ThemeUtils.getThemeAttrColor(context, ColorRes.ENABLED_TEXT));
            holder.duplicateIcon.setColorFilter(ThemeUtils.getThemeAttrColor(context, ColorRes.ENABLED_TEXT), PorterDuff.Mode.SRC_IN);
            holder.statusLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getRowCount(int sectionIndex)
    {
        return viewModel.getRowCount(sectionIndex);
    }

    @Override
    public int getSectionCount()
    {
        return viewModel.getGroupCount();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        if(holder instanceof RowViewHolder)
        {
            // Reattached holders are refreshed without animation, so a row scrolled back into view
            // does not animate from stale state.
            updateRowState((RowViewHolder)holder, false);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        // The edit is committed before the holder leaves the screen, because it may then be
        // recycled for another row.
        if(editingHolder != null && editingHolder.equals(holder))
        {
            commitEdit();
        }
        super.onViewDetachedFromWindow(holder);
    }

    public void cancelEdit()
    {
        // Goes through the commit path, so non-blank typed text is still stored as an override.
        commitEdit();
    }
}
