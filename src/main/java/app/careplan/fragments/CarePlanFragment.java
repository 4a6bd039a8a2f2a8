/*
 * Runs the care plan screen. It loads an overall care plan through a resource client and shows
 * either an overview or an edit child fragment, depending on the session's edit mode. User
 * additions (problems, goals, tasks) are queued in the plan's new-entry lists, and the whole plan
 * is then put back through the resource. On resume, the code initializes the resource, loads the
 * encounter context and calls onRefresh, which either saves a pending draft or purges the
 * resource; updated() then merges the reply, applies offline locking and reloads the view. The
 * session from getInterventionRecord() holds selections, draft and refresh flags, while
 * connectivity and the application's persistence setting decide whether edits are saved, discarded
 * with an alert or kept.
 */
package app.careplan.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.ViewHelper;
import careplan.session.CarePlanSession;
import app.careplan.view.ProblemDetailView;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.fragments.SimpleLayoutFragment;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.audit.AuditEventType;
import com.brivitra.haiku.resources.careplan.CarePlanRepository;
import com.brivitra.haiku.resources.careplan.OverallCarePlanIdentifier;
import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.InterventionEntity;
import com.brivitra.haiku.resources.careplan.entities.NewGoalEntity;
import com.brivitra.haiku.resources.careplan.entities.NewProblemEntity;
import com.brivitra.haiku.resources.careplan.entities.NewTaskEntity;
import com.brivitra.haiku.resources.careplan.entities.OverallCarePlanEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.haiku.resources.careplan.entities.TaskEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

import java.util.HashMap;
import java.util.List;

/**
 * Plays three roles over the same session and flags: the ProblemDetailView callback target for
 * child fragments, the delegate receiving care plan resource updates, and the responder for
 * resource errors.
 */
public class CarePlanFragment extends FragmentContainer implements ProblemDetailView, ResourceClientDelegate<OverallCarePlanEntity>, ResourceErrorResponder, HaikuActivity.DrawerStateListener
{
	/// <summary>
	/// True while the care plan view is being reloaded
	/// </summary>
	private boolean refreshing;

	/**
	 * Set by loadEncounterContext on each resume, and forced true in updated() when the server
	 * sends a message for a plan without pending edits.
	 */
	private boolean readOnly;
	/**
	 * Filled lazily by getInterventionRecord; always read through that method, because the field
	 * stays null until its first call.
	 */
	private CarePlanSession session;
	/**
	 * Items registered by onGoalPicked, keyed by identifier so that a re-picked item replaces the
	 * older entry; set to null in onPause and recreated on the next pick.
	 */
	private HashMap<String, CarePlanItem> items;
	/**
	 * Starts true and is set false only by applyOfflineRules, when persistence is on and the
	 * offline care plan capability is absent; nothing here sets it back.
	 */
	private boolean offlineAvailable = true;
	/**
	 * Holds only the most recent dialog passed to onDialogDismissed, so dismissLastDialog can close
	 * at most that one.
	 */
	private DialogInterface dialog;
	/**
	 * Set when a save must finish before the view reloads (onEditRequested, onRefresh);
	 * onProblemSaved, showContentAfterDialog and saveChanges consume it and reset it to false.
	 */
	private boolean pendingSave;
	/**
	 * The negative button of showDiscardPrompt sets it true and the positive button sets it false;
	 * it is also reset after each update that reaches reloadCarePlanView. bindDateFields reads it
	 * to pick the status text.
	 */
	private boolean discardChanges = false;
	/**
	 * Mirrors the session lock after a problem save, and both discard-prompt buttons clear it.
	 * While true, bindDateFields shows the same text it uses when offline.
	 */
	private boolean pendingChanges;

	/**
	 * Created once in initCarePlanResource during an onResume with an encounter; saveCarePlan and
	 * refreshCarePlan dereference it, so they rely on such an onResume.
	 */
	private ResourceClient<OverallCarePlanEntity> carePlanResource;
	private OverallCarePlanIdentifier carePlanIdentifier;

	/**
	 * True between onResume and onPause. Dialogs are opened only while it is true; otherwise a
	 * toast is used or the message is skipped.
	 */
	private boolean resumed;

	/**
	 * Empties the three queues of unsent new problems, goals and tasks, and does nothing when no
	 * overall plan is loaded. If any list is null, initNewLists is called before clearing. Runs on
	 * pause, after offline task failures and at the end of each processed update.
	 */
	private void clearNewEntries()
	{
		OverallCarePlanEntity plan = getInterventionRecord().getOverallCarePlan();
		if (plan == null) return;
		if (plan.newProblems == null || plan.newGoals == null || plan.newTasks == null)
		{
			getInterventionRecord().initNewLists();
		}
		
		plan.newProblems.clear();
		plan.newGoals.clear();
		plan.newTasks.clear();
	}

	/**
	 * Resets the server-reported added problems and goals and the hasNewTasks flag, so
	 * processPendingChanges does not select or notify the same entries twice.
	 */
	private void clearAddedEntries()
	{
		OverallCarePlanEntity plan = getInterventionRecord().getOverallCarePlan();
		if (plan == null) return;
		if (plan.addedProblems == null || plan.addedGoals == null)
		{
			getInterventionRecord().initNewLists();
		}

		plan.addedProblems.clear();
		plan.addedGoals.clear();
		plan.hasNewTasks = false;
	}

	private void dismissLastDialog()
	{
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Shows a long toast only when the session carries an error message; hasError chooses between
	 * the edit-error string and the generic save-error string.
	 */
	private void showSaveErrorToast()
	{
		if (TextUtils.isEmpty(getInterventionRecord().getErrorMessage())) return;

		if (getInterventionRecord().hasError())
			Toast.makeText(getContext(), StringIds.careplan_save_edit_error_msg, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getContext(), StringIds.careplan_save_error_msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Treats the text as a problem template ID and ignores empty text. Offline, nothing is queued,
	 * and the changes-prevented dialog appears only while resumed. Online, the ID is wrapped in a
	 * NewProblemEntity for the selected care plan, queued, and the whole plan is put.
	 */
	@Override
	public void showProblemTitle(String text)
	{
		if (TextUtils.isEmpty(text)) return;

		if (!isOnline())
		{
			if (resumed)
				ViewHelper.showMessageDialog(getString(StringIds.careplan_changes_prevented_title), getString(StringIds.careplan_changes_prevented_message),
					getContext(), this);
			return;
		}

		// The progress dialog opens before queueing so it covers the save; showAlert or
		// processPendingChanges hides it once a reply is handled.
		showProgressDialog(getString(StringIds.careplan_saving_problem_msg), false);
		NewProblemEntity problem = new NewProblemEntity();
		problem.problemTemplateID = text;
		problem.carePlanRecordID = getInterventionRecord().getSelectedCarePlan().id;
		getInterventionRecord().getOverallCarePlan().newProblems.add(problem);

		saveCarePlan();
	}

	/**
	 * Goal variant of the save path. It returns false without saving when offline and, unlike
	 * trySaveTask, leaves the queued entries in place.
	 */
	private boolean trySave()
	{
		if (!isOnline())
		{
			if (resumed)
				ViewHelper.showMessageDialog(getString(StringIds.careplan_goal_changes_lost_title), getString(StringIds.careplan_goal_changes_lost_message),
					getContext(), this);
			return false;
		}

		showProgressDialog(getString(StringIds.careplan_saving_goal_msg), false);
		saveCarePlan();
		return true;
	}

	/**
	 * Offline, clears every queued new entry before showing the lost-changes dialog, so the task
	 * that showToast just queued is dropped; online, it puts the plan and returns true.
	 */
	private boolean trySaveTask()
	{
		if (!isOnline())
		{
			clearNewEntries();
			if (resumed)
				ViewHelper.showMessageDialog(getString(StringIds.careplan_task_changes_lost_title), getString(StringIds.careplan_task_changes_lost_message),
					getContext(), this);
			return false;
		}
		else
		{
			showProgressDialog(getString(StringIds.careplan_adding_task_msg), false);
			saveCarePlan();
			return true;
		}
	}

	/**
	 * Saves as a side effect: when any of the three new-entry lists is non-empty, it puts the plan
	 * and returns true so the caller stops. It expects all three lists to be non-null.
	 */
	private boolean hasPendingNewEntries()
	{
		OverallCarePlanEntity plan = getInterventionRecord().getOverallCarePlan();
		if (!plan.newProblems.isEmpty() || !plan.newGoals.isEmpty() || !plan.newTasks.isEmpty())
		{
			saveCarePlan();
			return true;
		}

		return false;
	}

	/**
	 * Drops queued entries and clears the refresh flag, so a later onRefresh purges instead of
	 * waiting for a reply unless the plan is still a draft. It then alerts with the plan locked
	 * (keepEditable false). Note the argument order is message first, title second.
	 */
	private void discardWithAlert(String message, String title)
	{
		BusyIndicator.hide(this);
		clearNewEntries();
		getInterventionRecord().setRefreshNeeded(false);
		showAlert(title, message, false, getString(StringIds.careplan_changes_discarded_msg));
	}

	/**
	 * Handles a working problem that came back without an error. With pendingSave set, it clears
	 * the queues and reloads from the resource. When paused, it only toasts any session error.
	 * Otherwise, without persistence, queued entries are saved first and this pass ends there; if
	 * nothing is queued, pendingChanges mirrors the lock, items are refreshed, and a locked plan
	 * raises the discard prompt.
	 */
	private void onProblemSaved(ProblemEntity problem)
	{
		getInterventionRecord().setRefreshNeeded(false);
		BusyIndicator.hide(this);
		if (pendingSave)
		{
			clearNewEntries();
			pendingSave = false;
			showSaveErrorToast();
			refreshCarePlan();
		}
		else
		{
			if (!resumed)
			{
				showSaveErrorToast();
				return;
			}

			// without persistence, any pending new entries are saved first.
			if (!getHaikuApplication().isCacheEnabled() && hasPendingNewEntries())
			{
				return;
			}

			if (!getInterventionRecord().isLocked())
				pendingChanges = false;
			else
				pendingChanges = true;

			notifyItems(problem);
			if (getInterventionRecord().isLocked())
			{
				showDiscardPrompt();
			}
		}
	}
	
	/**
	 * A missing connection object, connectivity service or active network each count as offline. A
	 * network that is still connecting counts as online.
	 */
	private boolean isOnline()
	{
		if (getEpicConnection() == null)
			return false;
		
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (cm == null) return false;
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null) return false;
		
		return activeNetwork.isConnectedOrConnecting();
	}
	
	/**
	 * Without an encounter, or with an empty DAT, it shows SimpleLayoutFragment and returns false,
	 * and onResume then skips attaching the delegate and refreshing.
	 */
	private boolean loadEncounterContext()
	{
		Encounter encounter = ((PatientContext)getActivity()).getEncounter();
		if (encounter == null || TextUtils.isEmpty(encounter.getDAT()))
		{
			showFragment(SimpleLayoutFragment.class, null, SimpleLayoutFragment.class.getName(), true);
			return false;
		}
				
		// Read-only needs enforcement on the device type plus either side being read-only. For
		// example, enforcement on with only the server read-only gives true; enforcement off
		// always gives false.
		readOnly = DeviceTypes.isReadOnlyEnforced() && (Encounter.isEncounterReadOnly(encounter) || getEpicSettings().getServerInfo().isReadOnly()); 
		return true;
	}

	/**
	 * Runs only once per fragment instance. Later resumes keep the resource built from the patient
	 * ID and encounter DAT captured the first time.
	 */
	private void initCarePlanResource()
	{
		if (carePlanResource != null) return;

		String patientID = ((PatientContext)getActivity()).getPatient().getID();
		String encounterID = ((PatientContext)getActivity()).getEncounter().getDAT();

		// we create an identifier and pull back a resource from our application.
		carePlanIdentifier = new OverallCarePlanIdentifier(patientID, encounterID);
		carePlanResource = getHaikuApplication().getClientFor(carePlanIdentifier);
	}

	/**
	 * Logs a view audit event only when persistence is enabled, then purges the resource. Unlike
	 * refreshCarePlan, it neither sets refreshing nor shows a progress bar.
	 */
	private void refreshFromServer()
	{
		if (getHaikuApplication().isCacheEnabled())
		{
			getHaikuApplication().auditEvent(AuditEventType.CarePlanView, ((PatientContext)getActivity()).getPatient().getID(), ((PatientContext)getActivity()).getEncounter().getDAT(), null);
		}
		carePlanResource.purge();
	}
	
	/**
	 * True when no child manager exists or the pager fragment is not attached under its class-name
	 * tag; saveChanges uses this to decide whether to rebuild the view.
	 */
	private boolean needsOverview()
	{
		return getChildFragmentManager() == null || getChildFragmentManager().findFragmentByTag(InterventionPagerFragment.class.getName()) == null;
	}

	/**
	 * The problems fragment is told first, with a problem that may be null; registered items are
	 * refreshed only if any exist.
	 */
	private void notifyItems(ProblemEntity problem)
	{
		notifyProblemFragment(problem);

		if (items == null) return;

		// update all registered care plan items.
		for (CarePlanItem item : items.values())
			item.refresh();
	}

	/**
	 * Hides progress and sets the plan's locked flag to the inverse of keepEditable before the
	 * resumed check, so the lock applies even when paused. When paused, only titleMessage is
	 * toasted. When resumed, an OK dialog opens whose dismissal reloads the view if still resumed,
	 * and the dialog is recorded so onPause can close it.
	 */
	private void showAlert(String statusTitle, String statusMessage, boolean keepEditable, String titleMessage)
	{
		hideProgressDialog();
		getInterventionRecord().getOverallCarePlan().locked = !keepEditable;

		if (!resumed)
		{
			Toast.makeText(getContext(), titleMessage, Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton(getString(StringIds.careplan_ok_msg), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (resumed)
					showContentAfterDialog();
			}
		});
		builder.setTitle(statusTitle);
		builder.setMessage(statusMessage);

		Dialog dialog = builder.show();
		onDialogDismissed(dialog);
	}

	/**
	 * Non-cancelable prompt with two outcomes. The positive button clears both flags and
	 * invalidates the resource so the plan reloads. The negative button sets discardChanges and
	 * only rebuilds the view from the session. Either way pendingChanges becomes false.
	 */
	private void showDiscardPrompt()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setPositiveButton(StringIds.careplan_discard_msg, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				discardChanges = false;
				pendingChanges = false;
				dialog.dismiss();
				refreshCarePlan();
			}
		});

		builder.setNegativeButton(StringIds.careplan_keep_msg, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				discardChanges = true;
				pendingChanges = false;
				dialog.dismiss();
				showContentAfterDialog();
			}
		});

		builder.setCancelable(false);
		builder.setTitle(StringIds.careplan_discard_prompt_title);
		builder.setMessage(StringIds.careplan_discard_prompt_message);

		Dialog dialog = builder.show();
		onDialogDismissed(dialog);
	}

	/**
	 * Returns true when leaving needs no save: while refreshing, when the session is not a draft,
	 * or when a draft is already awaiting a refresh. For a draft not awaiting a refresh, offline
	 * without persistence, it toasts on exit or alerts (if not loading) and still returns true.
	 * Otherwise it returns false, which makes saveChanges put the plan; for example, an online
	 * draft gives false.
	 */
	private boolean canNavigate(boolean isExiting)
	{
		// the view is being reloaded
		if (refreshing) return true;

		if (getInterventionRecord().isWorkingProblemDirty() && !getInterventionRecord().isRefreshNeeded())
		{
			// not connected to server and not persistent
			if (!isOnline() && !getHaikuApplication().isCacheEnabled())
			{
				if (isExiting)
				{
					Toast.makeText(getContext(), StringIds.careplan_discard_local_msg, Toast.LENGTH_SHORT).show();
				}
				else if (!isLoading())
				{
					discardWithAlert(getString(StringIds.careplan_local_changes_lost_message), getString(StringIds.careplan_local_changes_lost_title));
				}

				return true;
			}

			// online or persistent
			return false;
		}
		
		return true;
	}

	/**
	 * Applies a reply to queued additions. It surfaces a server error for the first non-empty
	 * queue (problems, then goals, then tasks), selects the added problems and goals, notifies
	 * items, and finally empties both the new and the added lists. It returns early only when both
	 * added lists are null and no tasks were added.
	 */
	private void processPendingChanges()
	{
		OverallCarePlanEntity entity = getInterventionRecord().getOverallCarePlan();
		if (entity.addedProblems == null && entity.addedGoals == null && !entity.hasNewTasks) return;
		
		// With no refresh outstanding, the added lists are emptied here, so the selection loops
		// below iterate nothing; selection happens only for a reply to this fragment's own save.
		if (!getInterventionRecord().isRefreshNeeded()) clearAddedEntries();

		// if we have any server messages that need to be added then show a dialog.
		if ((!entity.newProblems.isEmpty() || !entity.newGoals.isEmpty() || !entity.newTasks.isEmpty())
			&& (!TextUtils.isEmpty(entity.errorTitle) || !TextUtils.isEmpty(entity.errorMessage)))
		{
			if (!entity.newProblems.isEmpty())
				showAlert(entity.errorTitle, entity.errorMessage, false, getString(StringIds.careplan_no_problem));
			else if (!entity.newGoals.isEmpty())
				showAlert(entity.errorTitle, entity.errorMessage, false, getString(StringIds.careplan_no_goal));
			else
				showAlert(entity.errorTitle, entity.errorMessage, entity.doNotLockDown, getString(StringIds.careplan_no_task));

			entity.errorTitle = "";
			entity.errorMessage = "";
		}

		hideProgressDialog();

		// Each added problem becomes the selection in turn, so the last one in the list ends up
		// selected.
		for (ProblemEntity plan : entity.addedProblems)
		{
			getInterventionRecord().setSelectedProblem(CarePlanRepository.findProblem(getInterventionRecord().getSelectedCarePlan(), plan.id));
		}

		// if we made any changes then process them.
		for (GoalEntity goal : entity.addedGoals)
		{
			String id = goal.id;
			// get the newly added goal from the record.
			goal = CarePlanRepository.findGoal(getInterventionRecord().getSelectedProblem(), id);
			if (goal != null) getInterventionRecord().setSelectedGoal(goal);

			// refresh the items.
			if (goal != null) notifyItems(goal.parentProblem);
		}

		// Added tasks are signalled by a flag rather than a list, so only the selected problem is
		// re-notified.
		if (entity.hasNewTasks)
		{
			notifyItems(getInterventionRecord().getSelectedProblem());
		}

		clearNewEntries();
		clearAddedEntries();
	}

	/**
	 * Runs after an alert closes or after the keep choice. It rebuilds the view and, when a save
	 * was pending, rebuilds it a second time and clears the flag.
	 */
	private void showContentAfterDialog()
	{
		setRefreshing(true);

		// refresh the care plan.
		reloadCarePlanView();

		if (pendingSave)
		{
			reloadCarePlanView();
			pendingSave = false;
		}
	}
	
	/**
	 * Sets refreshing and shows the progress bar unless a busy indicator already covers getActivity(), then
	 * invalidates the resource so the local plan is replaced.
	 */
	private void refreshCarePlan()
	{
		setRefreshing(true);

		// if there is no busy indicator then show progress bar while loading.
		if (!BusyIndicator.isShowing(getActivity()))
			showProgressBar();

		carePlanResource.invalidate();
	}

	/**
	 * Returns whether a save was started. When canNavigate allows leaving, nothing is saved: a
	 * pending save is dropped, and the view is rebuilt if the user is staying and the pager is
	 * missing. Otherwise a busy indicator is shown (when staying and displayed) and the plan is
	 * put.
	 */
	private boolean saveChanges(boolean isExiting)
	{
		// ignore the user's change and discard it.
		if (canNavigate(isExiting))
		{
			if (pendingSave)
			{
				pendingSave = false;
				
				if (!isExiting && needsOverview())
					reloadCarePlanView();
			}

			// nothing was saved
			return false;
		}
		else
		{
			if (!isExiting && isDisplayed())
			{
				BusyIndicator.show(this);
			}

			// attempt to save the current session.
			saveCarePlan();
			return true;
		}
	}
	
	/**
	 * Puts the entire overall plan, queued new lists included, then marks a refresh as needed so
	 * onRefresh waits for the reply instead of purging; updated() clears the mark.
	 */
	private void saveCarePlan()
	{
		carePlanResource.put(getInterventionRecord().getOverallCarePlan());

		if (getHaikuApplication().isCacheEnabled())
		{
			getHaikuApplication().auditEvent(AuditEventType.CarePlanEdit, ((PatientContext)getActivity()).getPatient().getID(), ((PatientContext)getActivity()).getEncounter().getDAT(), null);
		}

		// causes the current edits to be added to the refresh.
		getInterventionRecord().setRefreshNeeded(true);
	}
		
	/**
	 * Requires a selected plan and problem. The problem is copied without its goals, so the queued
	 * goal carries only its target problem.
	 */
	private void addNewGoal(String templateID)
	{
		// goal is flat except for the problem, we will have one problem with no goals i.e. only the problem we add to.
		NewGoalEntity goal = new NewGoalEntity();
		goal.carePlanRecordID = getInterventionRecord().getSelectedCarePlan().id;
		goal.goalTemplateID = templateID;
		goal.problem = CarePlanUtils.copyProblemWithoutGoals(getInterventionRecord().getSelectedProblem());
		getInterventionRecord().getOverallCarePlan().newGoals.add(goal);
	}

	/**
	 * Requires a selected plan, problem and goal. The goal is copied without its tasks, and the
	 * problem record ID travels separately.
	 */
	private void addNewTask(String templateID)
	{
		// task is flat except for the problem and goal, we will have one problem with one goal and no task.
		NewTaskEntity task = new NewTaskEntity();
		task.carePlanRecordID = getInterventionRecord().getSelectedCarePlan().id;
		task.problemRecordID = getInterventionRecord().getSelectedProblem().id;
		task.taskTemplateID = templateID;
		task.goal = CarePlanUtils.copyGoalWithoutTasks(getInterventionRecord().getSelectedGoal());
		getInterventionRecord().getOverallCarePlan().newTasks.add(task);
	}

	/**
	 * Sets the subtitle, a patient tooltip and the summary popup through the IRoverContext cast of
	 * getActivity().
	 */
	private void showPatientHeader()
	{
		// always display the patient header
		setSubtitle(CommonStrings.subtitle);
		((IRoverContext)getActivity()).showTooltip(PatientTooltip.create(getContext(), ((PatientContext)getActivity()).getPatient(), false, getHaikuApplication().getDateFormatter()));
		((IRoverContext)getActivity()).setPatientSummaryPopupEnabled(true);
	}

	/**
	 * Reuses the message container if the root view already has one, and otherwise inflates and
	 * appends one, so repeated calls do not stack containers; the root view must be a ViewGroup.
	 */
	private void showMessageContent(String message)
	{
		ViewGroup parent = (ViewGroup) getView();
		View child;

		if (parent.findViewById(ViewIds.messageContainer) != null)
		{
			child = parent.findViewById(ViewIds.messageContainer);
		}
		else
		{
			child = LayoutInflater.from(getActivity()).inflate(LayoutIds.careplanMessage, parent, false);
			child.setId(ViewIds.messageContainer);
			parent.addView(child);
		}

		TextView messageLabel = (TextView)child.findViewById(ViewIds.messageText);
		messageLabel.setText(message);

		showPatientHeader();
		showContent();
	}

	/**
	 * Adds the pager (last argument true), then the problems overview, then the editor for the
	 * mode, using the class-name tags that the pop methods below target. NONE, or any other mode,
	 * stops at the overview.
	 */
	private void showEditFragment(CarePlanSession.EditMode editMode)
	{
		// ensure we add back the navigator.
		showFragment(InterventionPagerFragment.class, null, InterventionPagerFragment.class.getName(), true);

		// navigate to problem overview.
		showFragment(CarePlanProblemsFragment.class, null, CarePlanProblemsFragment.class.getName(), false);

		if (editMode == CarePlanSession.EditMode.PROBLEM_EDIT)
		{
			showFragment(ProblemEditFragment.class, null, ProblemEditFragment.class.getName(), false);
		}
		else if (editMode == CarePlanSession.EditMode.GOAL_EDIT)
		{
			showFragment(GoalEditFragment.class, null, GoalEditFragment.class.getName(), false);
		}
		else if (editMode == CarePlanSession.EditMode.TASK_EDIT)
		{
			showFragment(CarePlanTaskEditFragment.class, null, CarePlanTaskEditFragment.class.getName(), false);
		}
		else if (editMode == CarePlanSession.EditMode.INTERVENTION_EDIT)
		{
			showFragment(CarePlanInterventionEditFragment.class, null, CarePlanInterventionEditFragment.class.getName(), false);
		}

		showContent();
	}

	private void showOverviewOnly()
	{
		showFragment(InterventionPagerFragment.class, null, InterventionPagerFragment.class.getName(), true);
		showContent();
	}

	/**
	 * Reaches the problems fragment only when it is attached under its class-name tag.
	 */
	private void notifyProblemFragment(ProblemEntity problem)
	{
		CarePlanProblemsFragment fragment = (CarePlanProblemsFragment)getChildFragmentManager().findFragmentByTag(CarePlanProblemsFragment.class.getName());
		if (fragment != null)
			fragment.onProblemChanged(problem);
	}

	/**
	 * Only with persistence. When hasPendingEdits reports true, the error text is blanked and the
	 * plan unlocked; then a missing offline capability locks it again. Because of this order, the
	 * capability check wins, and since it runs after processPendingChanges it overrides any lock
	 * showAlert set.
	 */
	private void applyOfflineRules()
	{
		// only applies with persistence
		if (!getHaikuApplication().isCacheEnabled())
			return;

		// remove the message and error and unlock the care plan
		if (hasPendingEdits())
		{
			getInterventionRecord().getOverallCarePlan().errorMessage = "";
			getInterventionRecord().getOverallCarePlan().errorTitle = "";
			getInterventionRecord().getOverallCarePlan().locked = false;
		}

		// check to see if editing offline is disabled
		if (!getEpicSettings().hasCapability(HaikuCapability.MOBILE_CARE_PLANS_OFFLINE))
		{
			getInterventionRecord().getOverallCarePlan().locked = true;
			offlineAvailable = false;
		}
	}

	/**
	 * Acts only for a draft while offline without persistence: it shows a non-cancelable
	 * leave/stay dialog and returns true so the caller stops navigation. Leave clears the working
	 * problem, then proceeds with the event, or calls onBackPressed on getActivity() when the event is
	 * null. Stay cancels a non-null event. In all other cases it returns false.
	 */
	private boolean confirmLeave(final NavigationEvent evt)
	{
		if (getInterventionRecord().isWorkingProblemDirty())
		{
			if (!isOnline() && !getHaikuApplication().isCacheEnabled())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setPositiveButton(getString(StringIds.careplan_leave), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						getInterventionRecord().clearWorkingProblem();

						if (evt != null)
							evt.proceed(getActivity());
						else
							getActivity().onBackPressed();
					}
				});
				builder.setNegativeButton(getString(StringIds.careplan_stay_msg), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// navigation action has been cancelled.
						if (evt != null)
							evt.cancel(getActivity());
					}
				});
				builder.setCancelable(false);
				builder.setTitle(StringIds.careplan_local_changes_lost_title);
				builder.setMessage(StringIds.careplan_leave_message);
				Dialog dialog = builder.show();
				onDialogDismissed(dialog);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onGoalUnpicked(CarePlanItem goalItem)
	{
		// A null item, or an identifier not in the map, changes nothing.
		if (goalItem == null) return;

		// remove the item from the cache.
		if (items != null && items.containsKey(goalItem.getIdentifier()))
			items.remove(goalItem.getIdentifier());
	}

	/**
	 * Returns saveChanges(false), which is true only when a save was actually started.
	 */
	@Override
	public boolean isEditable()
	{
		return saveChanges(false);
	}

	/**
	 * Offline, only a message dialog is shown. For an online draft, pendingSave is set and a save
	 * is started so the view reloads after it completes. For an online non-draft, the resource is
	 * invalidated, replacing local changes.
	 */
	public void onEditRequested()
	{
		if (!isOnline())
		{
			ViewHelper.showMessageDialog(getString(StringIds.careplan_save_cancel_error_title), getString(StringIds.careplan_changes_lost_message), getContext(), this);
			return;
		}

		if (getInterventionRecord().isWorkingProblemDirty())
		{
			// save the draft first, the view reloads once the save completes.
			pendingSave = true;
			isEditable();
		}
		else
		{
			// just refresh the current care plan to get rid of changes.
			refreshCarePlan();
		}
	}

	/**
	 * Looks up a CarePlan session on the IRoverContext of getActivity(), creating and registering one when
	 * none exists, so every user of that context shares one session; the result is cached in the
	 * field.
	 */
	@Override
	public CarePlanSession getInterventionRecord()
	{
		if (session == null)
		{
			// session is created on first access.
			session = (CarePlanSession) ((IRoverContext)getActivity()).getSession(RoverSessionType.CarePlan);

			if (session == null)
			{
				session = new CarePlanSession();
				((IRoverContext)getActivity()).setSession(RoverSessionType.CarePlan, session);
			}
		}

		return session;
	}

	/**
	 * Stores the problem as the selection before showing the editor, so the editor's target comes
	 * from the session; a null problem gets a short toast instead.
	 */
	@Override
	public void showProblemEditor(ProblemEntity problem)
	{
		if (problem != null)
		{
			getInterventionRecord().setSelectedProblem(problem);
			showFragment(ProblemEditFragment.class, null, ProblemEditFragment.class.getName(), false);
		}
		else
		{
			Toast.makeText(getActivity(), getString(StringIds.careplan_select_problem), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showProblemDetails(ProblemEntity problem)
	{
		if (problem != null)
		{
			getInterventionRecord().setSelectedProblem(problem);
			showFragment(CarePlanProblemsFragment.class, null, CarePlanProblemsFragment.class.getName(), false);
		}
		else
		{
			Toast.makeText(getActivity(), getString(StringIds.careplan_select_problem), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Like the problem handlers: the goal is selected first, and null gets a toast.
	 */
	@Override
	public void showGoalDetails(GoalEntity goal)
	{
		if (goal != null)
		{
			getInterventionRecord().setSelectedGoal(goal);
			showFragment(GoalEditFragment.class, null, GoalEditFragment.class.getName(), false);
		}
		else
		{
			Toast.makeText(getActivity(), getString(StringIds.careplan_select_goal), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs both entities; if either is null, only the toast appears and the selection is left
	 * unchanged.
	 */
	@Override
	public void attachTaskToGoal(GoalEntity goal, TaskEntity task)
	{
		if (goal != null && task != null)
		{
			getInterventionRecord().setSelectedGoal(goal);
			getInterventionRecord().setSelectedTask(task);
			showFragment(CarePlanTaskEditFragment.class, null, CarePlanTaskEditFragment.class.getName(), false);
		}
		else
		{
			Toast.makeText(getActivity(), getString(StringIds.careplan_select_task), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A parent goal is re-resolved by ID under the selected problem before selection;
	 * raiseVisitNote is passed to the intervention editor as a boolean argument.
	 */
	@Override
	public void setInterventionCompleted(InterventionEntity intervention, boolean raiseVisitNote)
	{
		if (intervention != null)
		{
			if (intervention.parentGoal != null)
			{
				getInterventionRecord().setSelectedGoal(CarePlanRepository.findGoal(getInterventionRecord().getSelectedProblem(), intervention.parentGoal.id));
			}

			getInterventionRecord().setSelectedIntervention(intervention);
			Bundle args = new Bundle();
			args.putBoolean("Intervention_Expand_Raise_Visit_Note_Edit_Dialog", raiseVisitNote);
			showFragment(CarePlanInterventionEditFragment.class, args, CarePlanInterventionEditFragment.class.getName(), false);
		}
		else
		{
			Toast.makeText(getActivity(), getString(StringIds.careplan_select_intervention), Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	@Override
	public boolean isRefreshing()
	{
		return refreshing;
	}

	/**
	 * The care plan header is left out when the patient has a single care plan.
	 */
	@Override
	public boolean isProblemResolved()
	{
		return getInterventionRecord().getOverallCarePlan().carePlanList.size() == 1;
	}

	/**
	 * Reports the session lock; this class treats a locked plan as one with pending edits.
	 */
	@Override
	public boolean hasPendingEdits()
	{
		return getInterventionRecord().isLocked();
	}

	/**
	 * canNavigate uses this to suppress the discard alert for read-only or locked plans.
	 */
	@Override
	public boolean isLoading()
	{
		return isReadOnly() || hasPendingEdits();
	}
	
	/**
	 * Treats the string as a goal template ID and queues a goal. A draft then goes through
	 * saveChanges, which may not save; a non-draft goes through trySave.
	 */
	@Override
	public void showErrorMessage(String error)
	{
		if (TextUtils.isEmpty(error)) return;

		addNewGoal(error);

		if (getInterventionRecord().isWorkingProblemDirty())
			saveChanges(false);
		else
			trySave();
	}

	/**
	 * Only records the flag, title and message on the session; nothing is displayed here.
	 */
	@Override
	public void showConfirmation(String title, String message, boolean dismissWhenComplete)
	{
		getInterventionRecord().setErrorState(dismissWhenComplete, title, message);
	}

	/**
	 * True only when the selected plan's type string equals "1".
	 */
	@Override
	public boolean hasUnsavedChanges()
	{
		return getInterventionRecord().getSelectedCarePlan().type.equals("1");
	}

	/**
	 * True only when the selected plan's type string equals "3".
	 */
	@Override
	public boolean canSave()
	{
		return getInterventionRecord().getSelectedCarePlan().type.equals("3");
	}

	/**
	 * Pops the goal editor and everything above it by tag, then resets the edit mode so the next
	 * reload shows the overview.
	 */
	@Override
	public void dismissDialog()
	{
		ViewHelper.hideKeyboard(getContext());
		getChildFragmentManager().popBackStack(GoalEditFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getInterventionRecord().setEditMode(CarePlanSession.EditMode.NONE);
	}

	/**
	 * Also clears the selected intervention, so a later reload cannot reopen it.
	 */
	@Override
	public void clearForm()
	{
		ViewHelper.hideKeyboard(getContext());
		getChildFragmentManager().popBackStack(CarePlanInterventionEditFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getInterventionRecord().setEditMode(CarePlanSession.EditMode.NONE);
		getInterventionRecord().setSelectedIntervention(null);
	}

	/**
	 * Also clears the selected task.
	 */
	@Override
	public void refreshList()
	{
		ViewHelper.hideKeyboard(getContext());
		getChildFragmentManager().popBackStack(CarePlanTaskEditFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getInterventionRecord().setEditMode(CarePlanSession.EditMode.NONE);
		getInterventionRecord().setSelectedTask(null);
	}

	/**
	 * Pops the problems overview inclusively and clears the selected problem.
	 */
	@Override
	public void hideKeyboard()
	{
		ViewHelper.hideKeyboard(getContext());
		getChildFragmentManager().popBackStack(CarePlanProblemsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getInterventionRecord().setEditMode(CarePlanSession.EditMode.NONE);
		getInterventionRecord().setSelectedProblem(null);
	}

	@Override
	public DateFormatter getDataContext()
	{
		return getHaikuApplication().getDateFormatter();
	}

	/**
	 * Holds refreshing true for the whole rebuild, so any canNavigate call made meanwhile returns
	 * true without saving.
	 */
	public void reloadCarePlanView()
	{
		refreshing = true;

		if (!getInterventionRecord().restoreSelection())
			showOverviewOnly();
		else
			showEditFragment(getInterventionRecord().getEditMode());

		refreshing = false;
	}

	/**
	 * Read-only wins, then offline-unavailable; otherwise only a locked plan gets status text.
	 * Offline or pendingChanges take precedence over discardChanges. For example, online, locked,
	 * pendingChanges false and discardChanges true picks within6days. An unlocked editable plan
	 * leaves both views untouched.
	 */
	@Override
	public void bindDateFields(TextView main, TextView edit)
	{ 
		if (isReadOnly())
		{
			main.setText(getString(StringIds.careplan_within2days));
			edit.setVisibility(View.GONE);
		}
		else if (!offlineAvailable)
		{
			main.setText(getString(StringIds.careplan_within10days));
			edit.setVisibility(View.GONE);
		}
		else
		{
			if (hasPendingEdits())
			{
				// we have changes we are trying to save but the care plan is still locked in.
				if (!isOnline() || pendingChanges)
				{
					main.setText(getString(StringIds.careplan_within5days));
				}
				else if (discardChanges)
				{
					main.setText(getString(StringIds.careplan_within6days));
				}
				else
				{
					main.setText(getString(StringIds.careplan_within4days));
				}
				edit.setVisibility(View.VISIBLE);
				edit.setText(getString(StringIds.careplan_within3days));
				// The edit link leads to onEditRequested, which saves a draft or reloads the plan.
				edit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// let the user reload the care plan.
						onEditRequested();
					}
				});
			}
		}
	}

	@Override
	public void showCategoryList(List<GenericCategoryEntity> categories, String defaultCategory)
	{
		getInterventionRecord().setPendingCategories(categories, defaultCategory);
	}

	/**
	 * Called right after each dialog opens here; it stores the interface so dismissLastDialog can
	 * close it on pause.
	 */
	@Override
	public void onDialogDismissed(DialogInterface anInterface)
	{
		dialog = anInterface;
	}

	/**
	 * If a reply is awaited or the plan is a draft, pendingSave is set, and only a draft not yet
	 * awaiting a reply starts a save now. For example, with refreshNeeded true no new request goes
	 * out. Otherwise the resource is purged.
	 */
	@Override
	public void onRefresh()
	{
		if (getInterventionRecord().isRefreshNeeded() || getInterventionRecord().isWorkingProblemDirty())
		{
			// the callback counts on pending save being valued when it returns.
			pendingSave = true;

			// a draft is saved first; the view reloads once the save completes.
			if (getInterventionRecord().isWorkingProblemDirty() && !getInterventionRecord().isRefreshNeeded())
			{
				isEditable();
			}
		}
		else
		{
			refreshFromServer();
		}
	}

	/**
	 * Treats the message as a task template ID: it queues a task, then a draft goes through
	 * saveChanges and a non-draft through trySaveTask.
	 */
	@Override
	public void showToast(String message)
	{
		if (TextUtils.isEmpty(message)) return;

		addNewTask(message);

		if (getInterventionRecord().isWorkingProblemDirty())
			saveChanges(false);
		else
			trySaveTask();
	}

	/**
	 * True when confirmLeave opened its dialog and the back press is taken over.
	 */
	@Override
	public boolean onBackRequested()
	{
		return confirmLeave(null);
	}

	@Override
	public void onGoalPicked(CarePlanItem item)
	{
		// Remove-then-put keeps a single entry per identifier; a null item is ignored.
		if (item == null) return;

		if (items == null)
		{
			items = new HashMap<>();
		}
		// remove it if it already exists in the list
		else if (items.containsKey(item.getIdentifier()))
		{
			items.remove(item.getIdentifier());
		}

		// put it back into the refresh list.
		items.put(item.getIdentifier(), item);
	}

	@Override
	public void onDrawerOpened()
	{
		ViewHelper.hideKeyboard(getContext());
	}

	@Override
	public void onDrawerClosed()
	{
	}

	@Override
	public boolean onNavigationChangeRequested(final NavigationEvent evt)
	{
		// The default handling runs only when confirmLeave opened no dialog.
		if (confirmLeave(evt)) return true;

		return super.onNavigationChangeRequested(evt);
	}

	@Override
	public void onPause()
	{
		// Queued entries are dropped first, so the exit save below puts the plan without them.
		// resumed is cleared before the save so every resumed check on that path takes the
		// non-dialog branch.
		clearNewEntries();

		resumed = false;
		saveChanges(true);
		dismissLastDialog();

		if (items != null)
			items = null;

		// Detaching the delegate is the last step before super.onPause, after the exit save has
		// been issued.
		if (carePlanResource != null)
			carePlanResource.setDelegate(null);
		super.onPause();
	}
	
	@Override
	public void onResume()
	{	
		// Order matters: the resource must exist before the delegate is attached, and both resumed
		// and refreshing are set before onRefresh may start a save or purge.
		super.onResume();

		resumed = true;
		setRefreshing(true);
		BusyIndicator.hide(CarePlanFragment.this);
		showProgressBar();
		// always display the name of the patient
		setTitle(((RoverPatientActivity)getActivity()).getPatient().getName());

		// The delegate is attached, and onRefresh runs, only when an encounter context loaded.
		if (loadEncounterContext())
		{
			initCarePlanResource();

			// handle any resource pushes from the application domain model.
			carePlanResource.setDelegate(this);
			onRefresh();
		}
	}

	@Override
	public void updated(OverallCarePlanEntity data, ResourceStatus status)
	{
		// Ignores null data, a busy status or a detached fragment. Offline without persistence,
		// the update is dropped so the view keeps its local state.
		if (data != null && !status.isBusy() && getContext() != null)
		{
			if (!isOnline() && !getHaikuApplication().isCacheEnabled())
			{
				// discards updates that have been received to keep in sync with
				// the view state.
				return;
			}
			else
			{
				// The order is fixed: selections are reloaded against the new data before queued
				// additions are matched, and offline rules come last so their lock holds.
				CarePlanRepository.prepare(data);

				// reload the selections internally.
				getInterventionRecord().reloadSelections(data, getContext());

				// take care plan and update the selections.
				processPendingChanges();

				// lock the care plan where offline editing is not available.
				applyOfflineRules();

				// A working problem marks a problem-creation flow. It is re-found in the new plan
				// by ID and cleared before branching, so a second update does not handle it again;
				// its own errorMessage decides between discard and saved.
				if (getInterventionRecord().getWorkingProblem() != null)
				{
					ProblemEntity p = CarePlanRepository.findProblem(getInterventionRecord().getSelectedCarePlan(), getInterventionRecord().getWorkingProblem().id);
					getInterventionRecord().clearWorkingProblem();
					if (p != null && !TextUtils.isEmpty(p.errorMessage))
					{
						// make it understood that we failed to update within the new problem flow.
						discardWithAlert(p.errorMessage, p.errorTitle);
					}
					else
					{
						onProblemSaved(p);
					}
				}
				else
				{
					// refresh the items.
					notifyItems(null);
				}

				// Clearing the flag means the next onRefresh purges again unless the session is
				// still a draft.
				getInterventionRecord().setRefreshNeeded(false);

				BusyIndicator.hide(this);

				// Read after processPendingChanges and applyOfflineRules, which may already have
				// blanked these fields, so only text they left reaches the dialog below.
				String message = getInterventionRecord().getOverallCarePlan().errorMessage;
				String title = getInterventionRecord().getOverallCarePlan().errorTitle;

				// no care plans, display message
				if (!getInterventionRecord().hasCarePlans())
				{
					// the server defined missing care plan message will be used first
					if (!TextUtils.isEmpty(message))
						showMessageContent(message);
					else
						showMessageContent(getString(StringIds.careplan_no_careplans));
					return;
				}
				
				// Reset so bindDateFields stops showing the keep-choice text once fresh data
				// arrives.
				discardChanges = false;
				reloadCarePlanView();

				if (TextUtils.isEmpty(message)) return;
					
				if (resumed)
					ViewHelper.showMessageDialog(title, message, getContext(), this);

				// A server message on an unlocked plan turns the fragment read-only and locks the
				// plan; a locked plan stays as applyOfflineRules left it.
				if (!hasPendingEdits())
				{
					readOnly = true;

					// lock care plan in view only.
					getInterventionRecord().getOverallCarePlan().locked = true;
				}
			}
		}
	}

	/**
	 * An outstanding working problem is cleared and discarded with an alert. Otherwise the error
	 * is ignored when nothing was queued; if something was, the refresh flag is cleared and a
	 * locking alert is shown for the first non-empty queue (problems, goals, tasks).
	 */
	@Override
	public void resourceErrorUpdate(Identifier identifier, ResourceError error)
	{
		CarePlanSession overallRecord = getInterventionRecord();
		OverallCarePlanEntity plan = overallRecord.getOverallCarePlan();

		// error when editing problem while offline, show message and clear entries before it applies.
		if (overallRecord.getWorkingProblem() != null)
		{
			overallRecord.clearWorkingProblem();
			discardWithAlert(getString(StringIds.careplan_local_problem_lost_message), getString(StringIds.careplan_local_changes_lost_title));
		}
		else
		{
			if (plan.newProblems.isEmpty() && plan.newGoals.isEmpty() && plan.newTasks.isEmpty()) return;

			overallRecord.setRefreshNeeded(false);
			if (!plan.newProblems.isEmpty())
			{
				// error while adding a problem
				showAlert(getString(StringIds.careplan_changes_prevented_title), getString(StringIds.careplan_changes_prevented_message), false, getString(StringIds.careplan_no_problem));
			}
			else if (!plan.newGoals.isEmpty())
			{
				// error while adding a goal
				showAlert(getString(StringIds.careplan_goal_changes_lost_title), getString(StringIds.careplan_goal_changes_lost_message), false, getString(StringIds.careplan_no_goal));
			}
			else
			{
				// error while adding a task
				showAlert(getString(StringIds.careplan_task_changes_lost_title), getString(StringIds.careplan_task_changes_lost_message), false, getString(StringIds.careplan_no_task));
			}
		}
	}

	/**
	 * Registered through onGoalPicked and refreshed by notifyItems; getIdentifier must stay
	 * stable, because it is the map key used for replacement and removal.
	 */
	public interface CarePlanItem
	{
		void refresh();

		String getIdentifier();
	}
}
