/*
 * Turns a flat list of ListItem2 rows into RecyclerView rows, using each item's ItemType ordinal
 * as the view type. onCreateViewHolder inflates a row layout for that type and gives the holder
 * the Listener. onBindViewHolder casts the item to its row type and binds it, asking the
 * Listener whether an episode header is selected or a task header is expanded. The item list is
 * shared by reference, so the owner changes it in place and then notifies the adapter.
 */
package com.brivitra.clinical.todolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.todolist.ToDoListLayoutIds;
import com.brivitra.clinical.todolist.edit.ToDoListFragment;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Listener listener;
    private Context context;
    /**
     * Kept by reference, not copied, so edits the owner makes to this list appear on the next bind
     * once the adapter is notified.
     */
    private final List<ListItem2> items;

    /**
     * Callbacks that binding and the view holders use; every position is an index into items.
     */
    public interface Listener {
        boolean isHeaderExpanded(int position);
        void onHeaderClicked(int position);
        boolean isEpisodeSelected(int position);
        void onTaskChecked(int position, boolean isChecked);
        void onTaskClicked(int position);
        void onEpisodeHeaderClicked(int position);
    }

    public TaskListAdapter(List<ListItem2> items, ToDoListFragment listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        // Ids come from getItemId, which returns the position, so an id follows the row index
        // rather than the item in that row.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal doubles as the view type, so both onCreateViewHolder and
        // onBindViewHolder compare against these same ordinals.
        return items.get(position).getItemType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Each branch casts both the holder and the item, so an item's getItemType must match its
        // class and the holder created for that view type.
        if (viewType == ListItem2.ItemType.TASK.ordinal() || viewType == ListItem2.ItemType.CARE_PLAN_TASK.ordinal()) {
            ((TaskViewHolder) holder).bind((TaskItem) items.get(position));
        }
        else if (viewType == ListItem2.ItemType.TASK_HEADER.ordinal()) {
            ((TaskHeaderViewHolder) holder).bind((TaskHeaderItem) items.get(position),
                    listener.isHeaderExpanded(position));
        }
        else if (viewType == ListItem2.ItemType.EPISODE_HEADER.ordinal()) {
            ((EpisodeHeaderViewHolder) holder).bind((EpisodeHeaderItem) items.get(position),
                    listener.isEpisodeSelected(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == ListItem2.ItemType.TASK.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ToDoListLayoutIds.taskRow, parent, false);
            return new TaskViewHolder(view, listener);

        }
        else if(viewType == ListItem2.ItemType.TASK_HEADER.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ToDoListLayoutIds.taskHeaderRow, parent, false);

            return new TaskHeaderViewHolder(view, listener);
        }
        else if(viewType == ListItem2.ItemType.EPISODE_HEADER.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ToDoListLayoutIds.episodeHeaderRow, parent, false);
            return new EpisodeHeaderViewHolder(view, listener, context);
        }
        else if(viewType == ListItem2.ItemType.CARE_PLAN_TASK.ordinal()) {
            // Care plan tasks reuse the plain task row layout and TaskViewHolder.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ToDoListLayoutIds.taskRow, parent, false);
            return new TaskViewHolder(view, listener);

        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
