/*
 * Declares what a problem detail screen offers its controller: showing the problem, its categories
 * and goal details, reacting to goals being picked or unpicked, attaching tasks to goals, marking
 * interventions completed, and reporting errors, toasts and confirmations. It also answers state
 * queries such as whether it is editable, loading, resolved, has unsaved changes or can save. The
 * interface itself imposes no call order.
 */
package app.careplan.view;

import android.content.DialogInterface;
import android.widget.TextView;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.InterventionEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.haiku.resources.careplan.entities.TaskEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;

import app.careplan.fragments.CarePlanFragment;
import careplan.session.CarePlanSession;

import java.util.List;

/**
 * Attributes of the problem detail view
 */
public interface ProblemDetailView
{
    void showProblemTitle(String text);
    /**
     * selectedId identifies which entry of categoryList should appear chosen.
     */
    void showCategoryList(List<GenericCategoryEntity> categoryList, String selectedId);
    boolean isEditable();
    void showProblemDetails(ProblemEntity problem);


    void onGoalPicked(CarePlanFragment.CarePlanItem item);

    void hideKeyboard();

    //Adds the task to the goal
    void attachTaskToGoal(GoalEntity goal, TaskEntity task);

    /**
     * isCompleting tells the view whether the intervention is being completed or un-completed.
     */
    public void setInterventionCompleted(InterventionEntity interventionEntity, boolean isCompleting);


    void showErrorMessage(String errorMessage);
    boolean hasUnsavedChanges();
    void dismissDialog();

    void showGoalDetails(GoalEntity goal);


    void onGoalUnpicked(CarePlanFragment.CarePlanItem goal);



    boolean isLoading();
    void showConfirmation(String title, String body, boolean showCancel);
    DateFormatter getDataContext();
    void showProblemEditor(ProblemEntity problem);

    void refreshList();
    /**
     * Receives the two text views that will display the start and end dates.
     */
    void bindDateFields(TextView startDateText, TextView endDateText);
    boolean canSave();
    void onDialogDismissed(DialogInterface dialogInterface);
    void showToast(String message);
    void clearForm();
    boolean isProblemResolved();

    CarePlanSession getInterventionRecord();

    boolean hasPendingEdits();

    boolean isRefreshing();

    boolean onBackRequested();
}
