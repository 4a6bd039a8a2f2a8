/*
 * Binds an EpisodeHeaderItem to its row. It shows the title, the selection check icon, and either
 * a lock icon, a completion icon or a styled "completed/total" count, plus a progress bar scaled
 * by 100 and a two-line status text. Selection lives with TaskListAdapter.Listener: a tap reads
 * the current state from the listener, flips the icon locally, then reports the adapter position.
 */
package com.brivitra.clinical.todolist.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.todolist.ToDoListAttrIds;
import com.brivitra.clinical.todolist.ToDoListMenuIds;
import com.brivitra.clinical.todolist.ToDoListResourceIds;
import com.brivitra.clinical.todolist.ToDoListStringIds;
import com.brivitra.clinical.todolist.ToDoListViewIds;
import com.brivitra.clinical.todolist.ToDoViewUtils;

import app.core.graphics.ColorUtils;

public class EpisodeHeaderViewHolder extends RecyclerView.ViewHolder {

	private final TaskListAdapter.Listener listener;
	
	private final ConstraintLayout layout;
	private final TextView titleView;
	private final ProgressBar progressBar;
	private final TextView countView;
	private final TextView statusView;
	
	private final ImageView completeIcon;
	private final ImageView lockIcon;
	private final ImageView checkIcon;

	private final Context context;

	public EpisodeHeaderViewHolder(View itemView, TaskListAdapter.Listener listener, Context context) {
		super(itemView);
		layout = (ConstraintLayout) itemView.findViewById(ToDoListViewIds.episodeHeaderLayout);
		titleView = (TextView) itemView.findViewById(ToDoListViewIds.episodeTitle);

		// These views are looked up inside layout rather than itemView, so they must be children
		// of episodeHeaderLayout.
		progressBar = (ProgressBar) layout.findViewById(ToDoListViewIds.episodeProgress);
		countView = (TextView) layout.findViewById(ToDoListViewIds.episodeCount);
		statusView = (TextView) layout.findViewById(ToDoListViewIds.episodeStatus);

		completeIcon = (ImageView) layout.findViewById(ToDoListViewIds.episodeCompleteIcon);
		lockIcon = (ImageView) layout.findViewById(ToDoListViewIds.episodeLockIcon);
		checkIcon = (ImageView) itemView.findViewById(ToDoListViewIds.episodeCheckIcon);

		this.listener = listener;
		this.context = context;

		// setProgressTintList exists only from API 21, so older devices keep the default tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressBar.setProgressTintList(ColorStateList.valueOf(ColorUtils.getThemeColor(context, ToDoListAttrIds.tabLayoutStyleAttr)));
		}

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is set to the opposite of the state read before onEpisodeHeaderClicked
				// runs, so it shows the new state without waiting for a rebind.
				boolean isSelected = EpisodeHeaderViewHolder.this.listener.isEpisodeSelected(getAdapterPosition());
				updateCheckIcon(!isSelected);
				EpisodeHeaderViewHolder.this.listener.onEpisodeHeaderClicked(getAdapterPosition());
			}
		});
	}

	/**
	 * For 3 of 5 this gives a bold, theme-colored "3" followed by "/5" in the resource color, both
	 * at 15 dip.
	 */
	private SpannableStringBuilder buildCountText(int total, int completed) {
		CharSequence completedCountDescendant = Integer.toString(completed);
		CharSequence desCountSeg = ToDoViewUtils.sized(15,
				ToDoViewUtils.bold(ToDoViewUtils.colored(ColorUtils.getThemeColor(context, ToDoListAttrIds.tabLayoutStyleAttr), completedCountDescendant)));
		CharSequence totalCountDescendant = "/" + total;
		CharSequence totalCount = ToDoViewUtils.sized(15,
				ToDoViewUtils.colored(context.getResources().getColor(ToDoListResourceIds.listLayoutId), totalCountDescendant));

		SpannableStringBuilder countText = new SpannableStringBuilder();
		countText.append(desCountSeg);
		countText.append(totalCount);

		return countText;
	}

	/**
	 * Puts first and second on separate lines, colored and at 14 dip, then makes the whole block
	 * bold.
	 */
	private SpannableStringBuilder buildStatusText(String first, String second) {
		CharSequence desStatusSeg = ToDoViewUtils.sized(14,
				ToDoViewUtils.colored(context.getResources().getColor(ToDoListResourceIds.listLayoutId), first + "\n" + second));

		CharSequence boldDesStatusSeg = ToDoViewUtils.bold(desStatusSeg);
		return new SpannableStringBuilder(boldDesStatusSeg);
	}

	/**
	 * Hides both icons and shows the count before updateProgress runs, because updateProgress only
	 * turns views on and never hides the ones a recycled row left visible.
	 */
	public void bind(EpisodeHeaderItem header, boolean isSelected) {

		titleView.setText(header.episodeName);
		completeIcon.setVisibility(View.GONE);
		lockIcon.setVisibility(View.GONE);
		countView.setVisibility(View.VISIBLE);

		updateCheckIcon(isSelected);

		updateProgress(header.getCompletedCount(), header.getTotalCount());
	}

	public void updateCheckIcon(boolean isSelected) {
		if (isSelected) {
			checkIcon.setImageResource(ToDoListMenuIds.iconSelected);
		} else {
			checkIcon.setImageResource(ToDoListMenuIds.iconUnselected);
		}
	}

	public void updateProgress(int completed, int total) {

		// A total of 0 is checked before completed == total, so an empty episode shows the lock
		// rather than the completion icon.
		if (total == 0) {
			countView.setVisibility(View.GONE);
			lockIcon.setVisibility(View.VISIBLE);
		} else if (completed == total) {
			countView.setVisibility(View.GONE);
			completeIcon.setVisibility(View.VISIBLE);
		} else {
			countView.setVisibility(View.VISIBLE);
			countView.setText(buildCountText(total, completed));
		}
		
		//Counts are scaled by 100, as animateProgress scales the completed count
		progressBar.setMax(total * 100);
		progressBar.setProgress(completed * 100);
		progressBar.setSecondaryProgress(total * 100);

		// An empty episode is not reported as complete, matching the lock icon shown above.
		String progressStr = total > 0 && completed == total ? context.getString(ToDoListStringIds.episodeComplete) : context.getString(ToDoListStringIds.episodeInProgress);
		String descriptionText = context.getString(ToDoListStringIds.episodeStatusDetail);
		statusView.setText(buildStatusText(progressStr, descriptionText));

		ToDoViewUtils.animateProgress(progressBar, completed, 100);
	}

}
