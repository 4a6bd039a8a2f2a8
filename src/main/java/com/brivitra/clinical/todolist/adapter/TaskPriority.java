/*
 * Task priorities, each with a numeric code where a lower number means higher priority, from HIGH
 * at 1 to LOW at 4.
 */
package com.brivitra.clinical.todolist.adapter;

public enum TaskPriority {
	TASK_PRIORITY_HIGH(1),
	TASK_PRIORITY_NORM(2),
	TASK_PRIORITY_NONE(3),
	TASK_PRIORITY_LOW(4);
	
	int val;
	
	TaskPriority(int val) {
		this.val = val;
	}
	
	/**
	 * A linear search over values(); any code outside 1–4 maps to TASK_PRIORITY_NONE instead of
	 * failing.
	 */
	public static TaskPriority get(int priority) {
		TaskPriority[] priorities = values();
		for (TaskPriority taskPriority : priorities) {
			if (taskPriority.getValue() == priority) {
				return taskPriority;
			}
		}
		return TASK_PRIORITY_NONE;
	}
	
	public Integer getValue() {
		return val;
	}
}
