/*
 * Lock states a task row can show; TaskViewHolder disables the checkbox for both, and only
 * DisabledLock also shows the lock icon.
 */
package com.brivitra.clinical.todolist.adapter;

public enum TaskLockState {
	DisabledNoLock,
	DisabledLock
}
