/*
 * Binds one TaskItem to its row. It shows the name, the due or completed text and a color and
 * status icon chosen by due time, the checkbox state, and icons for notes, priority and lock,
 * along with the content description and subtitle. bind runs each step in a fixed order, and click
 * events go to TaskListAdapter.Listener by adapter position. The color reset comes first because
 * bindDueColor changes the due text color only on some paths.
 */
package com.brivitra.clinical.todolist.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.todolist.ToDoListAttrIds;
import com.brivitra.clinical.todolist.ToDoListMenuIds;
import com.brivitra.clinical.todolist.ToDoListResourceIds;
import com.brivitra.clinical.todolist.ToDoListStringIds;
import com.brivitra.clinical.todolist.ToDoListViewIds;
import com.brivitra.clinical.todolist.ToDoViewUtils;
import com.brivitra.clinical.todolist.TodoListUtils;
import com.brivitra.util.EpochDateUtils;

import java.util.Calendar;

import app.core.graphics.ColorUtils;

/**
 * 	ViewHolder for actual task items ({@link TaskItem}).
 * 
 * 
 */
public class TaskViewHolder extends RecyclerView.ViewHolder {

	private final TextView nameView;
	private final TextView dueView;
	private final CheckBox checkBox;
	private final ImageView priorityIcon;
	private final ImageView notesIcon;
	private final ImageView lockIcon;
	private final ImageView statusIcon;
	private final TextView subtitleView;

	private Context context;

	private TaskListAdapter.Listener listener;
	
	public TaskViewHolder(final View itemView, TaskListAdapter.Listener listener) {
		super(itemView);

		nameView = (TextView) itemView.findViewById(ToDoListViewIds.taskName);
		dueView = (TextView) itemView.findViewById(ToDoListViewIds.taskDue);
		checkBox = (CheckBox) itemView.findViewById(ToDoListViewIds.taskCheckBox);
		priorityIcon = (ImageView) itemView.findViewById(ToDoListViewIds.taskPriorityIcon);
		notesIcon = (ImageView) itemView.findViewById(ToDoListViewIds.taskNotesIcon);
		lockIcon = (ImageView) itemView.findViewById(ToDoListViewIds.taskLockIcon);
		statusIcon = (ImageView) itemView.findViewById(ToDoListViewIds.taskStatusIcon);
		subtitleView = (TextView) itemView.findViewById(ToDoListViewIds.taskSubtitle);

		// The context comes from itemView, so resources and theme colors resolve against the row's
		// own theme.
		context = itemView.getContext();
		
		this.listener = listener;
		setClickListeners(itemView);
	}

	private void bindSubtitle(TaskItem task) {
		if (!TextUtils.isEmpty(task.getDiscipline())) {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(task.getDiscipline());
		} else {
			subtitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * PRN tasks always use the normal due style. Other incomplete tasks are marked overdue when
	 * now is after the due epoch, marked due today when the due date has today's serial number,
	 * and shown as normal otherwise. Completed tasks always use the normal style.
	 */
	private void bindDueColor(TaskItem task) {
		if (task.isPrn()) {
			dueView.setTextColor(ColorUtils.getThemeColor(context, ToDoListAttrIds.tabIndicatorAttr));
			statusIcon.setImageResource(ToDoListMenuIds.iconDue);
			statusIcon.setColorFilter(ColorUtils.getThemeColor(context, ToDoListAttrIds.tabIndicatorAttr));
			return;
		}

		Calendar todAsCal = EpochDateUtils.parseZonedTime(task.getDueDate());
		String due = task.getDueDate();
		String dueDateBySerialNumbeString = String.valueOf(EpochDateUtils.toSerialNumber(todAsCal));
		String completeDateStr = task.getCompletedDate();

		if (!dueDateBySerialNumbeString.equals("") && completeDateStr.equals("")) {
			String todayInUTCSecondsString = String.valueOf(EpochDateUtils.toUtcOffsetSeconds(Calendar.getInstance()));
			String dueDateSerialNumbeString = String.valueOf(EpochDateUtils.toSerialNumber(Calendar.getInstance()));
			// Overdue is tested before due-today, so a task due earlier today counts as overdue.
			// For an incomplete task, due must parse as a long.
			if (Long.parseLong(todayInUTCSecondsString) > Long.parseLong(due)) { 
				dueView.setTextColor(context.getResources().getColor(ToDoListResourceIds.emptyViewLayoutId));
				statusIcon.setImageResource(ToDoListMenuIds.iconOverdue);
				statusIcon.setColorFilter(context.getResources().getColor(ToDoListResourceIds.emptyViewLayoutId));
			} else if (Long.parseLong(dueDateSerialNumbeString) == Long.parseLong(dueDateBySerialNumbeString)) {
				dueView.setTextColor(context.getResources().getColor(ToDoListResourceIds.tabsLayoutId));
				statusIcon.setImageResource(ToDoListMenuIds.iconDueToday);
				statusIcon.setColorFilter(context.getResources().getColor(ToDoListResourceIds.tabsLayoutId));
			} else {
				dueView.setTextColor(ColorUtils.getThemeColor(context, ToDoListAttrIds.tabIndicatorAttr));
				statusIcon.setImageResource(ToDoListMenuIds.iconDue);
				statusIcon.setColorFilter(ColorUtils.getThemeColor(context, ToDoListAttrIds.tabIndicatorAttr)); 
			}

		} else if (!completeDateStr.equals("")) {
			dueView.setTextColor(ColorUtils.getThemeColor(context, ToDoListAttrIds.tabIndicatorAttr));
			statusIcon.setImageResource(ToDoListMenuIds.iconDue);
			statusIcon.setColorFilter(ColorUtils.getThemeColor(context, ToDoListAttrIds.tabIndicatorAttr));	
		}
		
	}

	/**
	 * Any lock state other than the two enum values, including null, leaves the checkbox enabled
	 * and hides the lock icon.
	 */
	private void bindLock(TaskItem task) {
		if (task.getEpisode() == TaskLockState.DisabledLock) {
			lockIcon.setVisibility(View.VISIBLE);
			checkBox.setEnabled(false);
			bindLockReason(task);
		} else if (task.getEpisode() == TaskLockState.DisabledNoLock) {
			lockIcon.setVisibility(View.GONE);
			checkBox.setEnabled(false);
		} else {
			lockIcon.setVisibility(View.GONE);
			checkBox.setEnabled(true);
		}
	}

	private void bindLockReason(TaskItem task) {
		// The episode name is used as the reason message. When it is empty, the lock icon's click
		// listener is cleared.
		if (!TextUtils.isEmpty(task.getEpisodeName())) {
			final String reason = task.getEpisodeName();
			lockIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(v.getContext(), reason, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			lockIcon.setOnClickListener(null);
		}
	}

	private void setClickListeners(View view) {
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick fires, so isChecked() reports the
				// new state.
				listener.onTaskChecked(getAdapterPosition(), checkBox.isChecked());
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTaskClicked(getAdapterPosition());
			}
		});
	}

	private void bindPriority(TaskItem item) {
		// Only HIGH and LOW show an icon; NORM and NONE hide it.
		TaskPriority priority = item.getSortKey();
		if (priority == TaskPriority.TASK_PRIORITY_HIGH) {
			priorityIcon.setVisibility(View.VISIBLE);
			priorityIcon.setImageResource(ToDoListMenuIds.iconPriorityHigh);
		} else if (priority == TaskPriority.TASK_PRIORITY_LOW) {
			priorityIcon.setVisibility(View.VISIBLE);
			priorityIcon.setImageResource(ToDoListMenuIds.iconPriorityLow);
		} else {
			priorityIcon.setVisibility(View.GONE);
		}
	}

	private void bindCompleted(TaskItem task) {
		// Pending tasks get a bold name and completed ones a normal weight, so unfinished work
		// stands out. getCompletedDate must not be null here.
		if (!task.getCompletedDate().equals("")) {
			checkBox.setChecked(true);
			nameView.setTypeface(null, Typeface.NORMAL);

		} else {
			checkBox.setChecked(false);
			nameView.setTypeface(null, Typeface.BOLD);
		}

	}

	private void bindNotes(TaskItem task) {
		if (task.getComments() == null || task.getComments().size() == 0) {
			notesIcon.setVisibility(View.GONE);
			return;
		}

		String commentsText = TodoListUtils.joinLines(task.getComments());
		notesIcon.setVisibility(View.VISIBLE);
		// All comments are joined one per line into the icon's accessibility detail, with an empty
		// header.
		ToDoViewUtils.setAccessibilityText(notesIcon, "", commentsText, context);
	}

	private void bindDueText(TaskItem task) {
		
		// A completed task shows the completedOn text. A task with no due date shows "--/--" in
		// the dueOn text, and any other task shows the dueOn text.
		if (!TextUtils.isEmpty(task.getCompletedDate())) {
			dueView.setText(context.getString(ToDoListStringIds.completedOn, task.getReadOnlyNote()));
		} else if (TextUtils.isEmpty(task.getDueDate())) {

			String dueDate = "--/--";
			dueView.setText(context.getString(ToDoListStringIds.dueOn, dueDate));
		} else {

			dueView.setText(context.getString(ToDoListStringIds.dueOn, task.getCategoryName()));
		}
		// Colors are applied after the text, so bindDueColor is what sets the final due color.
		bindDueColor(task);
	}

	private void bindName(TaskItem task) {
		nameView.setText(task.getDisplayName());
	}

	private void bindContentDescription(TaskItem task) {
		ToDoViewUtils.setAccessibilityText(itemView, task.getDisplayName(), task.getToolTipDetails(), context);
	}

	public void bind(TaskItem task) {

		// This must run first, since bindDueColor leaves the color unchanged for an incomplete
		// task whose due serial number string is empty.
		resetColors();
		bindName(task);
		bindDueText(task);
		bindCompleted(task);
		bindNotes(task);
		bindPriority(task);
		bindLock(task);
		bindContentDescription(task);
		bindSubtitle(task);
	}

	public void resetColors() {
		// Sets the due text color from what a.d returns for pageLayoutId, so a recycled row does
		// not keep a color from the previous task.
		dueView.setTextColor(androidx.core.content.ContextCompat.getColor(context, ToDoListResourceIds.pageLayoutId));
	}

}
