/*
 * Groups LDA definitions by LdaIconType and presents them as sticky-header sections in one of two
 * modes. Without filter text, section 0 holds the pinned definitions when any exist, followed by a
 * single section for the selected type that leaves out anything already pinned. With filter text,
 * every type that has a matching definition gets its own section, ordered by compareTypes with the
 * selected type first. Each public setter rebuilds filteredLdasByType through refilter and then
 * calls notifyDataSetChanged, and row clicks are forwarded to the LdaSelectionListener.
 */
package com.brivitra.clinical.flowsheets.lda;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.avatar.icons.AvatarIconText;
import app.avatar.icons.AvatarIcons;

import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderAdapter;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.LdaDefinitionEntity;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * An adapter for maintaining a list of flowsheet LDA definitions sorted into a list based on type (line, drain, wound, etc.). This
 * list can be filtered by text. The items will be sorted into sections based on the current filter.
 */
public class LdaDefinitionAdapter extends StickyHeaderAdapter<LdaDefinitionAdapter.HeaderHolder, LdaDefinitionAdapter.ItemHolder>
{
    private Context context;
    private LdaSelectionListener listener;
    /**
     * Kept apart from ldasByType and only consulted when no filter text is set.
     */
    private List<LdaDefinitionEntity> pinnedLdas = new ArrayList<>();
    /**
     * Holds every definition from the last setLdaDefinitions call, keyed by type. refilter reads
     * it but never changes it.
     */
    private HashMap<LdaIconType, List<LdaDefinitionEntity>> ldasByType = new HashMap<>();
    /**
     * Rebuilt by refilter. In unfiltered mode it holds only the selected type's key; when
     * filtering it holds any type with a match. Every group created here receives at least one
     * entity.
     */
    private HashMap<LdaIconType, List<LdaDefinitionEntity>> filteredLdasByType = new HashMap<>();
    /**
     * This section order is used only when filtering. In unfiltered mode the sections are fixed as
     * pinned first, then the selected type.
     */
    private List<LdaIconType> sortedTypes = new ArrayList<>();
    private LdaIconType selectedType;
    private String filterText;

    /**
     * Creates a new instance of {@link LdaDefinitionAdapter}.
     * @param context Needed to get string resources.
     * @param selectedType The type to be displayed unless pinned LDA's are present.
     */
    public LdaDefinitionAdapter(Context context, LdaIconType selectedType)
    {
        this.context = context;
        this.selectedType = selectedType;
    }

    /**
     * Puts selectedType ahead of every other type and orders the rest by the avatar icon sort
     * index. For example, sort indexes 2 and 5 give -3, so the first type comes earlier.
     */
    private int compareTypes(LdaIconType t1, LdaIconType t2)
    {
        if(t1.equals(this.selectedType))
        {
            return -1;
        }

        if(t2.equals(this.selectedType))
        {
            return 1;
        }

        // Otherwise order by the avatar icon's sort index.
        return t1.getAvatarIconType().getSortIndex() - t2.getAvatarIconType().getSortIndex();
    }

    private boolean isFiltering()
    {
        return !TextUtils.isEmpty(filterText);
    }

    private boolean hasPinned()
    {
        return pinnedLdas.size() > 0;
    }

    /**
     * Replaces the previous grouping and keeps the input order inside each group.
     */
    private void groupByType(Collection<LdaDefinitionEntity> list)
    {
        ldasByType.clear();

        for(LdaDefinitionEntity entity : list)
        {
            List<LdaDefinitionEntity> group = addToGroup(ldasByType, entity.ldaIconType);
            group.add(entity);
        }
    }

    private void sortTypes(Collection<LdaIconType> types)
    {
        sortedTypes = new ArrayList<>(types);

        Collections.sort(sortedTypes, (t1, t2) -> compareTypes(t1, t2));
    }

    /**
     * Refilters the list based on the current filter string.
     * @param filterText The text used to filter the list, if null/empty no filter will be applied.
     */
    private void refilter(String filterText)
    {
        filteredLdasByType.clear();

        if(TextUtils.isEmpty(filterText))
        {
            filterSelectedType();
        }
        else
        {
            filterByText(filterText);
        }

        sortTypes(filteredLdasByType.keySet());
    }

    private void filterByText(String filterText)
    {
        // Each definition is tested with containsInOrder against its lowercased display name.
        // Unlike filterSelectedType, this pass does not exclude pinned definitions.
        String[] terms = TextHelper.splitQueryTerms(filterText, false);

        for (List<LdaDefinitionEntity> group : ldasByType.values())
        {
            for(LdaDefinitionEntity entity : group)
            {
                if(TextHelper.containsInOrder(entity.displayName.toLowerCase(), terms))
                {
                    List<LdaDefinitionEntity> type = addToGroup(filteredLdasByType, entity.ldaIconType);
                    type.add(entity);
                }
            }
        }
    }

    /**
     * Keeps the selected type's definitions minus those in pinnedLdas, matched with equals, so a
     * pinned definition shows only in the pinned section. If the selected type has no definitions,
     * nothing is added and getSectionCount reports no type section.
     */
    private void filterSelectedType()
    {
        List<LdaDefinitionEntity> group = ldasByType.get(selectedType);
        if(group != null)
        {
            for(LdaDefinitionEntity entity : group)
            {
                if(!pinnedLdas.contains(entity))
                {
                    List<LdaDefinitionEntity> type = addToGroup(filteredLdasByType, entity.ldaIconType);
                    type.add(entity);
                }
            }
        }
    }

    /**
     * Must follow the same section layout as getRowCount and getHeaderTitle. In unfiltered mode,
     * section 0 means pinned only when pinned definitions exist; every other section reads the
     * selected type's group.
     */
    private LdaDefinitionEntity getEntity(int section, int row)
    {
        if(isFiltering())
        {
            LdaIconType type = sortedTypes.get(section);
            List<LdaDefinitionEntity> group = filteredLdasByType.get(type);
            return group.get(row);
        }

        if(hasPinned() && section == 0)
        {
            return pinnedLdas.get(row);
        }

        List<LdaDefinitionEntity> group = filteredLdasByType.get(selectedType);
        return group.get(row);
    }

    /**
     * A get-or-create for a map of lists. The returned list is the one stored in the map, so
     * callers add to it directly.
     */
    private static <K, E> List<E> addToGroup(HashMap<K, List<E>> map, K key)
    {
        List<E> group = map.get(key);
        if(group == null)
        {
            group = new ArrayList<>();
            map.put(key, group);
        }
        return group;
    }

    private String getHeaderTitle(int section)
    {
        if(isFiltering())
        {
            LdaIconType type = sortedTypes.get(section);
            return AvatarIconText.getIconTextVariant(context, type.getAvatarIconType(), true);
        }

        if(hasPinned() && section == 0)
        {
            return context.getString(FlowsheetsStrings.recentLdasHeader);
        }

        return AvatarIconText.getIconTextVariant(context, selectedType.getAvatarIconType(), true);
    }

    private void notifyEntityClicked(LdaDefinitionEntity entity, View view)
    {
        if(listener != null)
        {
            listener.onEntitySelected(entity);
        }
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int section)
    {
        String title = getHeaderTitle(section);
        holder.setTitle(title);
    }

    @Override
    public void onBindRowViewHolder(ItemHolder holder, int section, int row)
    {
        LdaDefinitionEntity entity = getEntity(section, row);
        holder.setTitle(entity.displayName);
        holder.setIcon(AvatarIcons.getIconBitmapAlt(context, entity.ldaIconType.getAvatarIconType()));
        // The lambda captures this row's entity, and each rebind replaces the listener, so a
        // recycled row always reports the definition it currently shows.
        holder.itemView.setOnClickListener(v -> notifyEntityClicked(entity, v));
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds2.ldaHeaderRow, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public ItemHolder onCreateRowViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds2.ldaDefinitionRow, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Adds in a list of potential LDAs that can be added by the user.
     * @param entities A collection of entities to be filtered.
     */
    public void setLdaDefinitions(List<LdaDefinitionEntity> entities)
    {
        groupByType(entities);
        // Reapplies the current filter so that a new list appears under the same search and
        // pinning.
        refilter(filterText);
        notifyDataSetChanged();
    }

    /**
     * Sets the filter string and applies it immediately.
     * @param filterText The text used to match displayed values. Null or empty string will clear the filter.
     */
    public void setFilter(String filterText)
    {
        this.filterText = filterText;
        refilter(filterText);
        notifyDataSetChanged();
    }

    /**
     * Sets one listener instance for receiving notifications from the adapter.
     * @param listener The new listener.
     */
    public void setListener(LdaSelectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sets the list of pinned LDAs for placement at the top of the list. Pinned LDAs take precedence
     * over the default type (set in constructor) but are superseded by search results.
     * @param entities The list of pinned LDAs. An empty list clears the pinned LDAs.
     */
    public void setPinnedDefinitions(List<LdaDefinitionEntity> entities)
    {
        // The list is kept by reference. refilter runs again so that pinned definitions drop out
        // of the selected-type section.
        this.pinnedLdas = entities;
        refilter(filterText);
        notifyDataSetChanged();
    }

    @Override
    public int getRowCount(int section)
    {
        // Without a filter, 3 pinned definitions and 5 other selected-type definitions give
        // section 0 three rows and section 1 five rows.
        if(isFiltering())
        {
            LdaIconType type = sortedTypes.get(section);
            List<LdaDefinitionEntity> group = filteredLdasByType.get(type);
            return group.size();
        }

        if(hasPinned() && section == 0)
        {
            return pinnedLdas.size();
        }

        List<LdaDefinitionEntity> group = filteredLdasByType.get(selectedType);
        return group.size();
    }

    @Override
    public int getSectionCount()
    {
        // With a filter, the section count is the number of types with at least one match, because
        // types with no match never get a key.
        if(isFiltering())
        {
            return filteredLdasByType.keySet().size();
        }

        List<LdaDefinitionEntity> group = filteredLdasByType.get(selectedType);
        // Only show a section for the selected type if it has LDA's
        int sections = group != null && group.size() > 0 ? 1 : 0;

        // Pinned LDAs get their own section
        sections += hasPinned() ? 1 : 0;

        return sections;
    }

    @Override
    public int getRowViewType(int section, int row)
    {
        // All rows share one view type, matching the single layout in onCreateRowViewHolder.
        return 0;
    }

    /**
     * @return True if pinned LDAs are shown without a filter, or if any displayed type has LDA definitions.
     */
    public boolean hasItems()
    {
        // Pinned definitions count only when there is no filter, because filtering hides the
        // pinned section.
        if(!isFiltering() && hasPinned())
        {
            return true;
        }

        for(List<LdaDefinitionEntity> group : filteredLdasByType.values())
        {
            if(group.size() > 0)
            {
                return true;
            }
        }

        return false;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder
    {
        private TextView title;

        public HeaderHolder(View itemView)
        {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.ldaHeaderTitle);
        }

        public void setTitle(String title)
        {
            this.title.setText(title);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder
    {
        private TextView title;
        private ImageView icon;

        public ItemHolder(View itemView)
        {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.ldaDefinitionTitle);
            this.icon = itemView.findViewById(ViewIds.ldaDefinitionIcon);
        }

        public void setIcon(Bitmap icon)
        {
            this.icon.setImageBitmap(icon);
        }

        public void setTitle(String title)
        {
            this.title.setText(title);
        }
    }

    /**
     * Used for listening for selection events from the adapter.
     */
    public interface LdaSelectionListener
    {
        /**
         * An LDA has been selected for recording.
         * @param entity The entity containing details about the selected LDA.
         */
        void onEntitySelected(LdaDefinitionEntity entity);
    }
}
