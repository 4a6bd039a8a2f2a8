/*
 * Common type for every row model in the task list. Each item reports an ItemType, which tells
 * apart plain tasks, task headers, episode headers and care plan tasks.
 */
package com.brivitra.clinical.todolist.adapter;

import java.io.Serializable;

/**
 * 	
 * List item that reports which kind of row it is.
 * 
 */
public interface ListItem2 extends Serializable {

	enum ItemType {
		TASK,
		TASK_HEADER,
		EPISODE_HEADER,
		CARE_PLAN_TASK
	}

	ItemType getItemType();
}
