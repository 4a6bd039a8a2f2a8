/*
 * Row model for a task group header, holding a title, detail and category string.
 */
package com.brivitra.clinical.todolist.adapter;

/**
 * 	Container that represents a task header.
 * 
 */
public class TaskHeaderItem implements ListItem2 {
	
	public String title;
	public String detail;
	public String category;

	@Override
	public ItemType getItemType() {
		return ItemType.TASK_HEADER;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TaskHeaderItem)) {
			return false;
		}
		
		TaskHeaderItem other = (TaskHeaderItem) obj;
		// Equality looks only at title and assumes the other item's title is not null.
		return other.title.equals(this.title);
	}

	@Override
	public int hashCode() {
		return title != null ? title.hashCode() : 0;
	}
}
