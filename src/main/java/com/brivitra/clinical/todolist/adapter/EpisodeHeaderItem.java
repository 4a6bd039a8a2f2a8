/*
 * Row model for an episode header in the task list. It carries the episode name and the completed
 * and total task counts. The counts start at zero until setCounts is called, and
 * EpisodeHeaderViewHolder reads them when it binds.
 */
package com.brivitra.clinical.todolist.adapter;

import com.brivitra.haiku.resources.todolist.entities.EpisodeTasksEntity;

public class EpisodeHeaderItem implements ListItem2 {

	public final String episodeName;
	private int completedCount;
	private int totalCount;

	public EpisodeHeaderItem(EpisodeTasksEntity entity) {
		this.episodeName = entity.episodeName;
		String episodeId = entity.episodeID;
	}
	
	public int getCompletedCount() {
		return completedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setCounts(int completedCount, int totalCount) {
		this.completedCount = completedCount;
		this.totalCount = totalCount;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.EPISODE_HEADER;
	}
}
