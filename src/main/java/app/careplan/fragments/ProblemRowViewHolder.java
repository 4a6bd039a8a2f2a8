/*
 * Renders one care-plan problem as a RecyclerView row: its name, then either a closing date or
 * progress rows for goals, tasks and interventions, and in the full (non-compact) layout previous
 * and next arrows. The constructor looks up every child view once. bind() stores the item and
 * callback, takes the Context from the callback, then runs bindName, bindDate, bindClickListeners
 * and bindProblem in that order, and each of these reads the stored fields. The callback must also
 * be a FragmentContainer, because navigation and arrow clicks find the CarePlanProblemsFragment in its
 * child fragment manager. callback.hasUnsavedChanges() decides which progress rows appear: goals
 * and tasks when it is false, interventions when it is true.
 */
package app.careplan.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import app.res.AttrRes;
import app.res.ColorResources;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.StringIds;
import app.res.ViewIds;
import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.ViewHelper;
import app.careplan.view.ProblemDetailView;
import app.core.graphics.ColorUtils;

public class ProblemRowViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Implemented by the fragment registered under CarePlanProblemsFragment's class name; the arrow
	 * listener casts that fragment to this type and ignores the returned int.
	 */
	public interface SearchCallbacks {
		public int onPageButtonClick(View view);
	}

	/**
	 * Replaced on every bind() and read by all bind helpers; the click listeners read it only when
	 * tapped, so they act on the most recently bound problem.
	 */
	private ProblemItem problemItem;
	private View rootView;
	/**
	 * Fixed at construction: compact rows open details from a tap anywhere on the row, while full
	 * rows open the editor from the name and show navigation arrows.
	 */
	private boolean compact;
	private TextView dateView;
	/**
	 * Taken from the callback in bind() and null until then, so no bind helper or getRowBackground
	 * may run before the first bind.
	 */
	private Context context;
	private LinearLayout progressContainer;
	private ImageView previousButton;
	private ImageView nextButton;
	private View divider;
	private RelativeLayout firstRow;
	private RelativeLayout secondRow;
	private RelativeLayout thirdRow;
	private ProgressBar firstProgress;
	private ProgressBar secondProgress;
	private ProgressBar thirdProgress;
	private TextView firstCountText;
	private TextView secondCountText;
	private TextView thirdCountText;
	private TextView firstLabel;
	private TextView secondLabel;
	private TextView thirdLabel;
	private ImageView firstCheck;
	private ImageView secondCheck;
	private ImageView thirdCheck;
	private ImageView firstIcon;
	private ImageView secondIcon;
	private ImageView thirdIcon;
	private TextView nameView;
	/**
	 * Cast to FragmentContainer in bind(), updateNavigation and the arrow listener, so any
	 * callback passed in must implement both types.
	 */
	private ProblemDetailView callback;
	private LinearLayout bodyLayout;
	private int[] datePadding;
	private int[] bodyPadding;

	/**
	 * The three progress rows share child ids, so each row's children are looked up inside that
	 * row rather than on rowView, where findViewById would return only the first match.
	 */
	public ProblemRowViewHolder(View rowView, boolean compact) {
		super(rowView);
		this.compact = compact;
		this.rootView = rowView;

		this.nameView = rowView.findViewById(ViewIds.problemName);
		this.bodyLayout = rowView.findViewById(ViewIds.problemBody);
		this.dateView = rowView.findViewById(ViewIds.problemDate);
		this.datePadding = new int[] { dateView.getPaddingLeft(), dateView.getPaddingTop(), dateView.getPaddingRight(), dateView.getPaddingBottom() };
		this.bodyPadding = new int[] { bodyLayout.getPaddingLeft(), bodyLayout.getPaddingTop(), bodyLayout.getPaddingRight(), bodyLayout.getPaddingBottom() };
		this.previousButton = rowView.findViewById(ViewIds.previousProblemButton);
		this.nextButton = rowView.findViewById(ViewIds.nextProblemButton);
		this.divider = rowView.findViewById(ViewIds.navigationDivider);

		this.progressContainer = rowView.findViewById(ViewIds.progressContainer);
		this.firstRow = rowView.findViewById(ViewIds.firstProgressRow);
		this.firstProgress = firstRow.findViewById(ViewIds.rowProgressBar);
		this.firstCountText = firstRow.findViewById(ViewIds.rowCountText);
		this.firstLabel = firstRow.findViewById(ViewIds.rowLabelText);
		this.firstCheck = firstRow.findViewById(ViewIds.rowCompleteIcon);
		this.firstIcon = firstRow.findViewById(ViewIds.rowEmptyIcon);

		this.secondRow = rowView.findViewById(ViewIds.secondProgressRow);
		this.secondProgress = secondRow.findViewById(ViewIds.rowProgressBar);
		this.secondCountText = secondRow.findViewById(ViewIds.rowCountText);
		this.secondLabel = secondRow.findViewById(ViewIds.rowLabelText);
		this.secondCheck = secondRow.findViewById(ViewIds.rowCompleteIcon);
		this.secondIcon = secondRow.findViewById(ViewIds.rowEmptyIcon);

		this.thirdRow = rowView.findViewById(ViewIds.thirdProgressRow);
		this.thirdProgress = thirdRow.findViewById(ViewIds.rowProgressBar);
		this.thirdCountText = thirdRow.findViewById(ViewIds.rowCountText);
		this.thirdLabel = thirdRow.findViewById(ViewIds.rowLabelText);
		this.thirdCheck = thirdRow.findViewById(ViewIds.rowCompleteIcon);
		this.thirdIcon = thirdRow.findViewById(ViewIds.rowEmptyIcon);
	}

	/**
	 * Enables an arrow only when a neighbour exists. With 5 problems, index 0 disables previous
	 * and index 4 disables next; a single problem disables both. Both arrows are hidden when no
	 * fragment is found under the class-name tag or the problem is not in its list (index -1).
	 */
	private void updateNavigation() {
		FragmentManager manager = ((FragmentContainer)callback).getChildFragmentManager();
		CarePlanProblemsFragment listFragment = (CarePlanProblemsFragment)manager.findFragmentByTag(CarePlanProblemsFragment.class.getName());
		if (listFragment == null) {
			hideNavigation();
			return;
		}

		int index = listFragment.indexOfProblem(this.problemItem.getProblem());

		if (index != -1) {
			// Disabled arrows use a fixed color resource, while enabled arrows use a theme
			// attribute and so follow the current theme.
			int buttonUnabledColor = ContextCompat.getColor(context, ColorResources.navigationDisabled);
			int buttonEnabledColor = ColorUtils.resolveThemeColor(context, AttrRes.navigationEnabledColor);

			if (index == 0) {
				this.previousButton.setColorFilter(buttonUnabledColor);
				this.previousButton.setEnabled(false);
			} else {
				this.previousButton.setColorFilter(buttonEnabledColor);
				this.previousButton.setEnabled(true);
			}

			if (index == (listFragment.getCount() - 1)) {
				this.nextButton.setColorFilter(buttonUnabledColor);
				this.nextButton.setEnabled(false);
			} else {
				this.nextButton.setColorFilter(buttonEnabledColor);
				this.nextButton.setEnabled(true);
			}
		} else {
			hideNavigation();
		}
	}

	/**
	 * Builds a two-line count: the done count in bold, in the theme progress color, then on a new
	 * line the total run through progressCountFormat, in secondary color at size 9. For 2 of 5,
	 * the first line is "2" and the second is the format applied to "5".
	 */
	private SpannableStringBuilder buildCountSpan(int goalCount, int activeGoalCount) {
		String colorText = Integer.toString(activeGoalCount);
		int colorValue = ColorUtils.resolveThemeColor(context, AttrRes.progressColor);

		CharSequence firstSpannable = ViewHelper.bold(ViewHelper.colored(colorValue, colorText));
		CharSequence secondSpannable = context.getString(StringIds.progressCountFormat, Integer.toString(goalCount));
		CharSequence thirdSpannable = ViewHelper.absoluteSized(9, ViewHelper.colored(ContextCompat.getColor(this.context, ColorResources.secondaryText),  "\n" + secondSpannable));
		SpannableStringBuilder countBuilder = new SpannableStringBuilder();
		countBuilder.append(firstSpannable);
		countBuilder.append(thirdSpannable);

		return countBuilder;
	}

	/**
	 * Same two-line layout as buildCountSpan, but both lines come from string resources: a bold
	 * title such as goalsTitle over a small caption such as noGoals or progressCaption.
	 */
	private SpannableStringBuilder buildLabelSpan(int valueId, int strId) {
		String value = this.context.getString(valueId);

		CharSequence firstSpannable = ViewHelper.bold(ViewHelper.colored(ContextCompat.getColor(this.context, ColorResources.labelText), value));
		CharSequence secondSpannable =  ViewHelper.absoluteSized(9, ViewHelper.colored(ContextCompat.getColor(this.context, ColorResources.secondaryText), "\n" + this.context.getString(strId)));

		SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
		statusBuilder.append(firstSpannable);
		statusBuilder.append(secondSpannable);

		return statusBuilder;
	}

	private void hideNavigation() {
		this.nextButton.setVisibility(View.GONE);
		this.previousButton.setVisibility(View.GONE);
	}

	/**
	 * Sets every progress view to GONE so a recycled holder starts from a blank state; bindProblem
	 * calls this first, and the row binders then show only what applies.
	 */
	private void hideAllRows() {
		this.progressContainer.setVisibility(View.GONE);

		this.firstRow.setVisibility(View.GONE);
		this.firstProgress.setVisibility(View.GONE);
		this.firstCountText.setVisibility(View.GONE);
		this.firstLabel.setVisibility(View.GONE);
		this.firstCheck.setVisibility(View.GONE);

		this.secondRow.setVisibility(View.GONE);
		this.secondProgress.setVisibility(View.GONE);
		this.secondCountText.setVisibility(View.GONE);
		this.secondLabel.setVisibility(View.GONE);
		this.secondCheck.setVisibility(View.GONE);


		this.thirdRow.setVisibility(View.GONE);
		this.thirdProgress.setVisibility(View.GONE);
		this.thirdProgress.setVisibility(View.GONE);
		this.thirdCountText.setVisibility(View.GONE);
		this.thirdLabel.setVisibility(View.GONE);
		this.thirdCheck.setVisibility(View.GONE);

		this.firstIcon.setVisibility(View.GONE);
		this.secondIcon.setVisibility(View.GONE);
		this.thirdIcon.setVisibility(View.GONE);
	}

	/**
	 * Compact rows open problem details from a tap anywhere on the row. Full rows open the editor
	 * from the name only and send both arrows to the list fragment.
	 */
	private void bindClickListeners() {
		if (this.compact) {
			this.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (callback != null)
						callback.showProblemDetails(problemItem.getProblem());
				}
			});
			this.rootView.setClickable(true);
		} else {
			this.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (callback != null)
						callback.showProblemEditor(problemItem.getProblem());
				}
			});
			this.nameView.setClickable(true);
			// Replaces the selectableBackground that bindName set a moment earlier with the
			// theme's nameBackground, because bindName runs before this method in bind().
			this.nameView.setBackground(getRowBackground());

			// The list fragment handles both previous and next arrows.
			View.OnClickListener arrowClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FragmentManager manager = ((FragmentContainer)callback).getChildFragmentManager();
					SearchCallbacks listFragment = (SearchCallbacks)manager.findFragmentByTag(CarePlanProblemsFragment.class.getName());
					listFragment.onPageButtonClick(view);
				}
			};

			this.previousButton.setOnClickListener(arrowClickListener);
			this.nextButton.setOnClickListener(arrowClickListener);
		}
	}

	/**
	 * An open problem shows the progress container instead of a date. A closed problem shows its
	 * deletion date in the deleted color if one is set, else its resolved date in the progress
	 * color, so a deletion date wins when both are present.
	 */
	private void bindDate() {
		ProblemEntity problemEntity = problemItem.getProblem();
		if (CarePlanUtils.isProblemOpen(problemEntity)) {
			this.dateView.setVisibility(View.GONE);
			this.progressContainer.setVisibility(View.VISIBLE);
			return;
		}

		if (!TextUtils.isEmpty(problemEntity.deletionDate)) {
			String date = ViewHelper.formatDate(problemEntity.deletionDate, this.callback, this.context);
			this.dateView.setTextColor(ColorUtils.resolveThemeColor(context, AttrRes.deletedColor));
			this.dateView.setText(this.context.getString(StringIds.deletedOnFormat, date));
		} else if (!TextUtils.isEmpty(problemEntity.resolvedDate)) {
			String date = ViewHelper.formatDate(problemEntity.resolvedDate, this.callback, this.context);
			this.dateView.setTextColor(ColorUtils.resolveThemeColor(context, AttrRes.progressColor));
			this.dateView.setText(context.getString(StringIds.resolvedOnFormat, date));
		}

		// Hides progress for closed problems, but bindProblem runs later and shows the container
		// again when there are unsaved changes.
		this.dateView.setVisibility(View.VISIBLE);
		this.progressContainer.setVisibility(View.GONE);
	}

	/**
	 * Strikes through the whole name when a deletion date is set, and gives the tooltip the same
	 * styled text as the name.
	 */
	private void bindName() {
		ProblemEntity problemEntity = problemItem.getProblem();

		String name = problemEntity.displayName;
		Spannable problemNameText = new SpannableString(name);
		boolean isDeleted = !TextUtils.isEmpty(problemEntity.deletionDate);
		if (isDeleted) {
			int length = name.length();
			problemNameText.setSpan(new StrikethroughSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		this.nameView.setText(problemNameText);

		RoverToolTipViewGroup.bindToolTip(this.nameView, problemNameText);

		// getDimension returns pixels as a float, and the casts truncate each value to whole
		// pixels.
		int horizontalMargin = (int)context.getResources().getDimension(DimenRes.horizontalMargin);
		int milliMargin = (int)context.getResources().getDimension(DimenRes.milliMargin);
		int microMargin = (int)context.getResources().getDimension(DimenRes.microMargin);

		// Start from the layout's own paddings so a recycled row drops any extra spacing.
		this.dateView.setPadding(datePadding[0], datePadding[1], datePadding[2], datePadding[3]);
		this.bodyLayout.setPadding(bodyPadding[0], bodyPadding[1], bodyPadding[2], bodyPadding[3]);

		// The compact branch moves the click target to rootView and hides the arrows and divider.
		// The full branch does the reverse and then refreshes the arrow state.
		if (this.compact) {
			this.nameView.setGravity(Gravity.START);
			this.previousButton.setVisibility(View.GONE);
			this.nextButton.setVisibility(View.GONE);
			this.divider.setVisibility(View.GONE);
			this.rootView.setClickable(true);
			Drawable drawable = context.getResources().getDrawable(DrawableRes.selectableBackground);
			this.rootView.setBackground(drawable);
			this.nameView.setBackgroundResource(0);
			this.nameView.setClickable(false);
			this.progressContainer.setPadding(horizontalMargin, 0, horizontalMargin, horizontalMargin);

			// A closed problem with unsaved changes shows both the date and the interventions row,
			// so the date and the body get extra spacing.
			if (!CarePlanUtils.isProblemOpen(problemEntity) && this.callback.hasUnsavedChanges()) {
				this.dateView.setPadding(horizontalMargin, 0, horizontalMargin, microMargin);
				this.bodyLayout.setPadding(0, 0, 0, milliMargin);
			}
		} else {
			this.nameView.setGravity(Gravity.CENTER);
			this.previousButton.setVisibility(View.VISIBLE);
			this.nextButton.setVisibility(View.VISIBLE);
			this.divider.setVisibility(View.VISIBLE);
			this.rootView.setClickable(false);
			this.nameView.setClickable(true);
			this.nameView.setBackground(context.getResources().getDrawable(DrawableRes.selectableBackground));
			this.rootView.setBackgroundResource(ColorResources.rowBackground);

			if (!CarePlanUtils.isProblemOpen(problemEntity) && this.callback.hasUnsavedChanges()) {
				this.dateView.setPadding(horizontalMargin, microMargin, horizontalMargin, microMargin);
				this.progressContainer.setPadding(horizontalMargin, 0, horizontalMargin, horizontalMargin);
				this.bodyLayout.setPadding(0, 0, 0, microMargin);
			} else {
				// With no date above it, the progress container also gets top padding.
				this.progressContainer.setPadding(horizontalMargin, horizontalMargin, horizontalMargin, horizontalMargin);
			}

			// Runs only for full rows and only after the arrows are made visible, so it can still
			// disable or hide them.
			updateNavigation();
		}
	}

	/**
	 * Goals row, shown only when there are no unsaved changes. With zero active goals it shows the
	 * noGoals caption and the empty icon, and no bar.
	 */
	private void bindFirstRow(ProblemEntity problemEntity, int goalCount) {
		if (this.callback.hasUnsavedChanges()) {
			return;
		}

		this.firstLabel.setVisibility(View.VISIBLE);
		this.firstRow.setVisibility(View.VISIBLE);

		if (goalCount == 0) {
			SpannableStringBuilder ssb = buildLabelSpan(StringIds.goalsTitle, StringIds.noGoals);
			this.firstLabel.setText(ssb);
			this.firstIcon.setVisibility(View.VISIBLE);
			return;
		}

		SpannableStringBuilder statusBuilder = buildLabelSpan(StringIds.goalsTitle, StringIds.progressCaption);
		this.firstLabel.setText(statusBuilder);

		int activeGoalCount = CarePlanUtils.countInProgressGoals(problemEntity);

		// The range is scaled by 100 per goal, the same factor passed to animateProgress. For 4
		// goals, max and secondary progress are both 400, so the secondary track fills the whole
		// bar behind the animated progress.
		this.firstProgress.setMax(100 * goalCount);
		this.firstProgress.setSecondaryProgress(100 * goalCount);
		ViewHelper.animateProgress(this.firstProgress, activeGoalCount, 100);

		// The check replaces the count once the in-progress count equals the goal count. For
		// example, 3 of 4 shows the "3" over "4" count, and 4 of 4 shows the check.
		if (goalCount != activeGoalCount) {
			SpannableStringBuilder countBuilder = this.buildCountSpan(goalCount, activeGoalCount);
			this.firstCountText.setText(countBuilder);
			this.firstCountText.setVisibility(View.VISIBLE);
			this.firstCheck.setVisibility(View.GONE);
		} else {
			this.firstCheck.setVisibility(View.VISIBLE);
			this.firstCountText.setVisibility(View.GONE);
		}

		this.firstProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Interventions row, shown under the opposite condition to the other rows: only while there
	 * are unsaved changes. It compares documented interventions with scheduled ones.
	 */
	private void bindThirdRow(ProblemEntity problemEntity, int interventionCount) {
		if (!this.callback.hasUnsavedChanges()) {
			return;
		}

		this.progressContainer.setWeightSum(1);
		this.thirdRow.setVisibility(View.VISIBLE);
		this.thirdLabel.setVisibility(View.VISIBLE);

		if (interventionCount == 0) {
			SpannableStringBuilder ssb = buildLabelSpan(StringIds.interventionsTitle, StringIds.noInterventions);
			this.thirdLabel.setText(ssb);
			this.thirdIcon.setVisibility(View.VISIBLE);
		} else {
			SpannableStringBuilder firstBuilder = buildLabelSpan(StringIds.interventionsTitle, StringIds.progressCaption);
			this.thirdLabel.setText(firstBuilder);

			int activeInterventionCount = CarePlanUtils.countDocumentedInterventions(problemEntity);

			this.thirdProgress.setMax(100 * interventionCount);
			this.thirdProgress.setSecondaryProgress(100 * interventionCount);
			ViewHelper.animateProgress(this.thirdProgress, activeInterventionCount, 100);
			if (interventionCount != activeInterventionCount) {
				SpannableStringBuilder secondBuilder = this.buildCountSpan(interventionCount, activeInterventionCount);
				this.thirdCountText.setText(secondBuilder);
				this.thirdCountText.setVisibility(View.VISIBLE);
				this.thirdCheck.setVisibility(View.GONE);
			} else {
				this.thirdCheck.setVisibility(View.VISIBLE);
				this.thirdCountText.setVisibility(View.GONE);
			}

			this.thirdProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A closed problem with no unsaved changes keeps all progress rows hidden. Otherwise the three
	 * counts are computed up front, and each row binder checks hasUnsavedChanges itself.
	 */
	private void bindProblem() {
		this.hideAllRows();
		ProblemEntity problemEntity = problemItem.getProblem();

		if (!CarePlanUtils.isProblemOpen(problemEntity) && !this.callback.hasUnsavedChanges()) {
			return;
		}

		int goalCount = CarePlanUtils.countActiveGoals(problemEntity);
		int interventionCount = CarePlanUtils.countScheduledInterventions(problemEntity);
		int taskCount = CarePlanUtils.countOpenDueTasksInProblem(problemEntity);

		this.progressContainer.setVisibility(View.VISIBLE);

		// setProgressTintList exists only from API 21 onward; on older devices the bars keep their
		// default tint.
		if (Build.VERSION.SDK_INT >= 21) {
			ColorStateList tintList = ColorStateList.valueOf(ColorUtils.resolveThemeColor(context, AttrRes.progressColor));
			this.firstProgress.setProgressTintList(tintList);
			this.secondProgress.setProgressTintList(tintList);
			this.thirdProgress.setProgressTintList(tintList);
		}

		// Each row decides on its own whether it is shown.
		bindFirstRow(problemEntity, goalCount);
		// The row binders run in first, third, second order. Goals and tasks appear under the
		// opposite condition to interventions, and the rows touch separate views, so the order
		// does not change what is shown.
		bindThirdRow(problemEntity, interventionCount);
		bindSecondRow(problemEntity, taskCount);
	}

	/**
	 * Tasks row, shown under the same condition as the goals row. It compares completed due tasks
	 * with the open due task count: 2 of 5 shows the count, and 5 of 5 shows the check.
	 */
	private void bindSecondRow(ProblemEntity problemEntity, int taskCount) {
		if (this.callback.hasUnsavedChanges()) {
			return;
		}

		this.secondLabel.setVisibility(View.VISIBLE);
		this.secondRow.setVisibility(View.VISIBLE);

		if (taskCount == 0) {
			SpannableStringBuilder ssb = buildLabelSpan(StringIds.tasksTitle, StringIds.noTasks);
			this.secondLabel.setText(ssb);
			this.secondIcon.setVisibility(View.VISIBLE);
			return;
		}

		SpannableStringBuilder statusBuilder = buildLabelSpan(StringIds.tasksTitle, StringIds.progressCaption);
		this.secondLabel.setText(statusBuilder);

		int doneTaskCount = CarePlanUtils.countCompletedDueTasksInProblem(problemEntity);

		this.secondProgress.setMax(100 * taskCount);
		this.secondProgress.setSecondaryProgress(100 * taskCount);
		ViewHelper.animateProgress(this.secondProgress, doneTaskCount, 100);

		if (taskCount != doneTaskCount) {
			SpannableStringBuilder countBuilder = this.buildCountSpan(taskCount, doneTaskCount);
			this.secondCountText.setText(countBuilder);
			this.secondCountText.setVisibility(View.VISIBLE);
			this.secondCheck.setVisibility(View.GONE);
		} else {
			this.secondCheck.setVisibility(View.VISIBLE);
			this.secondCountText.setVisibility(View.GONE);
		}

		this.secondProgress.setVisibility(View.VISIBLE);
	}

	// Resolves the name background drawable from the current theme.
	public Drawable getRowBackground() {
		// Only one attribute is requested, so its drawable is at index 0. The TypedArray is
		// recycled right after the read, and the result is null if the theme does not define the
		// attribute.
		int[] attrs = new int[] { AttrRes.nameBackground };

        TypedArray ta = context.obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();

        return drawableFromTheme;
    }

	/**
	 * The context must be set before the helpers run, because all of them use it. bindDate and
	 * bindProblem both set the progress container's visibility, and bindProblem runs last, so its
	 * choice is the one that stands.
	 */
	public void bind(ProblemItem problemItem, ProblemDetailView callback) {
		this.problemItem = problemItem;
		this.callback = callback;
		this.context = ((FragmentContainer)callback).getContext();

		this.bindName();
		this.bindDate();
		this.bindClickListeners();
		this.bindProblem();
	}
}
