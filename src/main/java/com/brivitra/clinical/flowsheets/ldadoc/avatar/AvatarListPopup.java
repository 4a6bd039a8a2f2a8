/*
 * Overlay popup that lists identifier avatars in a vertical RecyclerView, one row per item showing
 * its icon, its abbreviation and a tinted selection overlay. The constructor sizes the list to
 * show whole rows for short lists and three and a half rows otherwise, so a partly visible row
 * hints that more can be scrolled. Tapping a row passes its item to the SelectListener, and
 * setSelectedItem highlights a row and scrolls to it.
 */
package com.brivitra.clinical.flowsheets.ldadoc.avatar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.avatar.icons.AvatarIcons;
import app.avatar.model.AvatarPlacement;
import com.brivitra.clinical.avatar.views.AvatarOverlayBase;
import com.brivitra.clinical.controls.sectioned.DividerDecoration;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.LayoutIds2;

import app.core.graphics.ColorUtils;

import java.util.List;

public class AvatarListPopup extends AvatarOverlayBase {
    /**
     * Row limit for the popup height; its ceiling, 4, is the largest count shown whole.
     */
    private static float VISIBLE_ROWS = 3.5f;

    /**
     * Index used when no item is selected.
     */
    private static int NO_POSITION = -1;

    public interface SelectListener {
        void onSelect(IdentifierAvatar avatar);
    }

    List<IdentifierAvatar> items;

    private class ItemAdapter extends RecyclerView.Adapter<AvatarViewHolder> {
        @Override
        public void onBindViewHolder(final AvatarViewHolder holder, int position) {
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getOnSelectListener() != null) {
                        // Reads the position at click time rather than the bound one, so the item
                        // matches the row where it currently sits.
                        getOnSelectListener().onSelect(items.get(holder.getAdapterPosition()));
                    }
                }
            });

            IdentifierAvatar avatar = items.get(position);

            holder.setIcon(AvatarIcons.getIconBitmapAlt(getContext(), avatar.getIconType()));

            holder.setLabel(avatar.getEntity().abbreviation);
            // The overlay reflects the item's own selected flag, while the row's selected state
            // below follows selectedPosition.
            holder.setOverlay(FlowsheetUtils.getTintedIcon(avatar.isSelected(), getContext()));
            holder.getLabelView().setLines(2);
            holder.getRootView().setSelected(position == selectedPosition);
        }

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.avatarListItem, parent, false);

            return new AvatarViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Index into items of the highlighted row, or NO_POSITION when none is set or setSelectedItem
     * found no match.
     */
    int selectedPosition = NO_POSITION;

    private SelectListener selectListener;

    private RecyclerView recyclerView;

    public AvatarListPopup(Context context, final List<IdentifierAvatar> items, int borderWidth) {
        super(context, new RecyclerView(context));

        Drawable dividerDrawable = context.getResources().getDrawable(FlowsheetResourceIds2.listDivider);

        // Four or more items exceed 3.5, which turns overscroll on.
        boolean isScrollable = items.size() > VISIBLE_ROWS;

        DividerDecoration decoration = new DividerDecoration(dividerDrawable);
        decoration.setShowLastDivider(false);

        recyclerView = (RecyclerView) getContentView();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(decoration);
        ItemAdapter adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(isScrollable ? RecyclerView.OVER_SCROLL_ALWAYS : RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(ColorUtils.getColor(getContext(), ColorRes.listBackground));

        // Assigned after the adapter is attached; the adapter reads this field, not the
        // constructor argument.
        this.items = items;

        // Avatar element height
        int elementHeight = (int) Math.ceil(context.getResources().getDimension(DimenRes.avatarListElementHeight));
        // Divider height
        int dividerHeight = (dividerDrawable != null) ? dividerDrawable.getIntrinsicHeight() : 0;
        // Number of rows the list is sized for, at most VISIBLE_ROWS
        float visibleRows = items.size() <= (int) Math.ceil(VISIBLE_ROWS) ? items.size() : VISIBLE_ROWS;

        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Width is 80% of borderWidth, multiplied before dividing: a borderWidth of 500 gives 400.
        params.width = 8 * borderWidth / 10;
        // Height calc
        params.height = (int)(visibleRows * (elementHeight + dividerHeight) - dividerHeight);
        recyclerView.setLayoutParams(params);

        setBorderMargin(0);
    }

    public void setSelectedItem(AvatarPlacement item) {
        int previousPosition = selectedPosition;
        selectedPosition = items.indexOf(item);
        if (previousPosition != NO_POSITION && previousPosition != selectedPosition) {
            recyclerView.getAdapter().notifyItemChanged(previousPosition);
        }
        if (selectedPosition != NO_POSITION) {
            recyclerView.scrollToPosition(selectedPosition);
            // Only a row that is currently laid out has a holder; otherwise onBindViewHolder
            // applies the selected state when the row is bound.
            AvatarViewHolder viewHolder = (AvatarViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            if (viewHolder != null) {
                viewHolder.getRootView().setSelected(true);
            }
        }
    }

    public int getNumberOfElements() {
        return items.size();
    }

    public SelectListener getOnSelectListener() {
        return selectListener;
    }

    public void setOnSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
