/*
 * Binds a TaskHeaderItem to its row, showing the title and a check icon for whether the group is
 * expanded. Expansion state is kept by TaskListAdapter.Listener. A tap reads it, shows the
 * opposite state on the icon right away, then reports the click by adapter position.
 */
package com.brivitra.clinical.todolist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.todolist.ToDoListMenuIds;
import com.brivitra.clinical.todolist.ToDoListViewIds;

/**
 * 	ViewHolder for header items ({@link TaskHeaderItem}).
 * 
 * 
 */
public class TaskHeaderViewHolder extends RecyclerView.ViewHolder {
	
	private TaskListAdapter.Listener listener;

	private final TextView titleView;
	private final ImageView checkIcon;
	
	public TaskHeaderViewHolder(View itemView, TaskListAdapter.Listener listener) {
		super(itemView);
		
		titleView = (TextView) itemView.findViewById(ToDoListViewIds.headerTitle);
		checkIcon = (ImageView) itemView.findViewById(ToDoListViewIds.headerCheckIcon);
		
		this.listener = listener;

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, so the reported index follows the item even
				// if it moved after binding.
				int position = getAdapterPosition();
				boolean isExpanded = TaskHeaderViewHolder.this.listener.isHeaderExpanded(position);
				updateCheckIcon(!isExpanded);
				TaskHeaderViewHolder.this.listener.onHeaderClicked(position);
			}
		});
	}

	public void bind(TaskHeaderItem header, boolean isExpanded) {
		titleView.setText(header.title);
		updateCheckIcon(isExpanded);
	}

	public void updateCheckIcon(boolean isExpanded) {
		if (isExpanded) {
			checkIcon.setImageResource(ToDoListMenuIds.iconSelected);
		} else {
			checkIcon.setImageResource(ToDoListMenuIds.iconUnselected);
		}
	}
}
