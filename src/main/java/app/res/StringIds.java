/*
 * Holds a second fixed table of int constants, laid out like ViewIds with a plain, a 0 and a 1
 * form per letter, and again with no methods, state or call order. Read a to z, A to Z, then the 0
 * series and then the 1 series, its values rise strictly, so no two fields share a value. Its
 * smallest value, stringIda = 2131886139, is above the largest in ViewIds, 2131366049, so no value
 * here equals one there.
 */
package app.res;

/**
 * Each field is a compile-time constant that is inlined into the classes that read it, so a
 * changed value takes effect there only after they are recompiled. Such constants can also be used
 * as switch case labels.
 */
public final class StringIds {
	/**
	 * stringIdA = 2131887467 directly follows stringIdz = 2131887466, so the uppercase plain run
	 * continues the lowercase one.
	 */
	public static final int stringIdA = 2131887467;
	public static final int stringIdA0 = 2131889363;
	public static final int stringIdA1 = 2131891404;

	public static final int stringIdB = 2131887468;
	public static final int stringIdB0 = 2131889393;
	public static final int stringIdB1 = 2131891405;

	public static final int stringIdC = 2131887472;
	public static final int stringIdC0 = 2131889399;
	public static final int stringIdC1 = 2131891414;

	public static final int stringIdD = 2131887473;
	public static final int stringIdD0 = 2131889406;
	public static final int stringIdD1 = 2131891415;

	public static final int stringIdE = 2131887476;
	public static final int stringIdE0 = 2131889407;
	public static final int stringIdE1 = 2131891416;

	/**
	 * The gaps vary: stringIdE = 2131887476 to stringIdF = 2131887607 is a step of 131, while F
	 * through J step by one, so ids cannot be derived by arithmetic on each other.
	 */
	public static final int stringIdF = 2131887607;
	public static final int stringIdF0 = 2131889629;
	public static final int stringIdF1 = 2131891417;

	public static final int stringIdG = 2131887608;
	public static final int stringIdG0 = 2131889634;
	public static final int stringIdG1 = 2131891418;

	public static final int stringIdH = 2131887609;
	public static final int stringIdH0 = 2131889635;
	public static final int stringIdH1 = 2131891419;

	public static final int stringIdI = 2131887610;
	public static final int stringIdI0 = 2131889638;
	public static final int stringIdI1 = 2131891420;

	public static final int stringIdJ = 2131887611;
	public static final int stringIdJ0 = 2131889639;
	public static final int stringIdJ1 = 2131891422;

	public static final int stringIdK = 2131887613;
	public static final int stringIdK0 = 2131889977;
	public static final int stringIdK1 = 2131891425;

	public static final int stringIdL = 2131887614;
	public static final int stringIdL0 = 2131889978;
	public static final int stringIdL1 = 2131891430;

	public static final int stringIdM = 2131887615;
	/**
	 * The 0 series jumps from stringIdL0 = 2131889978 to stringIdM0 = 2131890463, a gap of 485,
	 * and still keeps its ascending order.
	 */
	public static final int stringIdM0 = 2131890463;
	public static final int stringIdM1 = 2131891467;

	public static final int stringIdN = 2131887617;
	public static final int stringIdN0 = 2131890465;
	public static final int stringIdN1 = 2131891500;

	public static final int stringIdO = 2131887618;
	public static final int stringIdO0 = 2131890470;
	public static final int stringIdO1 = 2131891501;

	public static final int stringIdP = 2131887619;
	public static final int stringIdP0 = 2131890471;
	public static final int stringIdP1 = 2131891502;

	public static final int stringIdQ = 2131887620;
	public static final int stringIdQ0 = 2131890474;
	public static final int stringIdQ1 = 2131891522;

	public static final int stringIdR = 2131887621;
	public static final int stringIdR0 = 2131890477;
	/**
	 * stringIdR1 = 2131891653 and stringIdS1 = 2131891701 close the 1 series. S1 is the largest
	 * value in the class and is well under Integer.MAX_VALUE.
	 */
	public static final int stringIdR1 = 2131891653;

	public static final int stringIdS = 2131887622;
	public static final int stringIdS0 = 2131890479;
	public static final int stringIdS1 = 2131891701;

	public static final int stringIdT = 2131887623;
	public static final int stringIdT0 = 2131890483;

	public static final int stringIdU = 2131887624;
	public static final int stringIdU0 = 2131890507;

	public static final int stringIdV = 2131887685;
	public static final int stringIdV0 = 2131890508;

	public static final int stringIdW = 2131887687;
	public static final int stringIdW0 = 2131890510;

	public static final int stringIdX = 2131887710;
	public static final int stringIdX0 = 2131890511;

	public static final int stringIdY = 2131887886;
	public static final int stringIdY0 = 2131890512;

	public static final int stringIdZ = 2131887901;
	/**
	 * stringIdZ0 = 2131890594 is the last uppercase 0 form, and the lowercase 1 series resumes at
	 * stringIda1 = 2131890703, which is 109 higher.
	 */
	public static final int stringIdZ0 = 2131890594;

	/**
	 * stringIda = 2131886139 is the smallest value here, and the lowercase plain forms a through z
	 * all lie below stringIdA.
	 */
	public static final int stringIda = 2131886139;
	/**
	 * The lowercase 0 forms start at stringIda0 = 2131887906, above stringIdZ = 2131887901, so the
	 * whole 0 series comes after the whole plain series.
	 */
	public static final int stringIda0 = 2131887906;
	public static final int stringIda1 = 2131890703;

	public static final int stringIdb = 2131886170;
	public static final int stringIdb0 = 2131887907;
	public static final int stringIdb1 = 2131890704;

	public static final int stringIdc = 2131886234;
	public static final int stringIdc0 = 2131887908;
	public static final int stringIdc1 = 2131890707;

	public static final int stringIdd = 2131886235;
	public static final int stringIdd0 = 2131887915;
	public static final int stringIdd1 = 2131890708;

	public static final int stringIde = 2131886236;
	public static final int stringIde0 = 2131887918;
	public static final int stringIde1 = 2131890709;

	public static final int stringIdf = 2131886242;
	public static final int stringIdf0 = 2131888042;
	public static final int stringIdf1 = 2131890710;

	public static final int stringIdg = 2131886243;
	public static final int stringIdg0 = 2131888312;
	public static final int stringIdg1 = 2131890711;

	public static final int stringIdh = 2131886245;
	public static final int stringIdh0 = 2131888334;
	public static final int stringIdh1 = 2131890855;

	public static final int stringIdi = 2131886247;
	public static final int stringIdi0 = 2131888338;
	public static final int stringIdi1 = 2131890856;

	public static final int stringIdj = 2131886248;
	public static final int stringIdj0 = 2131888340;
	public static final int stringIdj1 = 2131890857;

	public static final int stringIdk = 2131886249;
	public static final int stringIdk0 = 2131888341;
	public static final int stringIdk1 = 2131890858;

	public static final int stringIdl = 2131886250;
	public static final int stringIdl0 = 2131888343;
	public static final int stringIdl1 = 2131890943;

	/**
	 * stringIdm = 2131887009 is 759 above stringIdl = 2131886250, the largest step in the
	 * lowercase plain run.
	 */
	public static final int stringIdm = 2131887009;
	public static final int stringIdm0 = 2131888346;
	public static final int stringIdm1 = 2131890944;

	public static final int stringIdn = 2131887046;
	public static final int stringIdn0 = 2131888347;
	public static final int stringIdn1 = 2131890954;

	public static final int stringIdo = 2131887047;
	public static final int stringIdo0 = 2131888348;
	public static final int stringIdo1 = 2131890955;

	public static final int stringIdp = 2131887048;
	public static final int stringIdp0 = 2131888354;
	public static final int stringIdp1 = 2131890957;

	public static final int stringIdq = 2131887049;
	public static final int stringIdq0 = 2131888722;
	public static final int stringIdq1 = 2131891001;

	public static final int stringIdr = 2131887050;
	public static final int stringIdr0 = 2131888786;
	public static final int stringIdr1 = 2131891230;

	public static final int stringIds = 2131887051;
	public static final int stringIds0 = 2131888799;
	public static final int stringIds1 = 2131891359;

	public static final int stringIdt = 2131887052;
	public static final int stringIdt0 = 2131888803;
	public static final int stringIdt1 = 2131891362;

	public static final int stringIdu = 2131887243;
	public static final int stringIdu0 = 2131888809;
	public static final int stringIdu1 = 2131891363;

	public static final int stringIdv = 2131887244;
	public static final int stringIdv0 = 2131888810;
	public static final int stringIdv1 = 2131891364;

	public static final int stringIdw = 2131887439;
	public static final int stringIdw0 = 2131888901;
	public static final int stringIdw1 = 2131891366;

	public static final int stringIdx = 2131887440;
	public static final int stringIdx0 = 2131888955;
	public static final int stringIdx1 = 2131891370;

	public static final int stringIdy = 2131887465;
	public static final int stringIdy0 = 2131889019;
	public static final int stringIdy1 = 2131891402;

	public static final int stringIdz = 2131887466;
	public static final int stringIdz0 = 2131889335;
	/**
	 * stringIdz1 = 2131891403 is one below stringIdA1 = 2131891404, so the order holds across the
	 * last change from lowercase to uppercase.
	 */
	public static final int stringIdz1 = 2131891403;

	/**
	 * The care plan editable text view's edit dialog: its title and its field's hint.
	 */
	public static final int edit_text_dialog_title = com.brivitra.rover.R.string.edit_text_dialog_title;
	public static final int edit_text_dialog_hint = com.brivitra.rover.R.string.edit_text_dialog_hint;

	/**
	 * The care plan screens' texts.
	 */
	public static final int addTask = com.brivitra.rover.R.string.addTask;
	public static final int barriersDialogTitle = com.brivitra.rover.R.string.barriersDialogTitle;
	public static final int cancel = com.brivitra.rover.R.string.cancel;
	public static final int cancelButton = com.brivitra.rover.R.string.cancelButton;
	public static final int cancelResolveButton = com.brivitra.rover.R.string.cancelResolveButton;
	public static final int cancelTaskMessage = com.brivitra.rover.R.string.cancelTaskMessage;
	public static final int cancelTaskTitle = com.brivitra.rover.R.string.cancelTaskTitle;
	public static final int care_plan = com.brivitra.rover.R.string.care_plan;
	public static final int careplan_adding_task_msg = com.brivitra.rover.R.string.careplan_adding_task_msg;
	public static final int careplan_changes_discarded_msg = com.brivitra.rover.R.string.careplan_changes_discarded_msg;
	public static final int careplan_changes_lost_message = com.brivitra.rover.R.string.careplan_changes_lost_message;
	public static final int careplan_changes_prevented_message = com.brivitra.rover.R.string.careplan_changes_prevented_message;
	public static final int careplan_changes_prevented_title = com.brivitra.rover.R.string.careplan_changes_prevented_title;
	public static final int careplan_discard_local_msg = com.brivitra.rover.R.string.careplan_discard_local_msg;
	public static final int careplan_discard_msg = com.brivitra.rover.R.string.careplan_discard_msg;
	public static final int careplan_discard_prompt_message = com.brivitra.rover.R.string.careplan_discard_prompt_message;
	public static final int careplan_discard_prompt_title = com.brivitra.rover.R.string.careplan_discard_prompt_title;
	public static final int careplan_goal_changes_lost_message = com.brivitra.rover.R.string.careplan_goal_changes_lost_message;
	public static final int careplan_goal_changes_lost_title = com.brivitra.rover.R.string.careplan_goal_changes_lost_title;
	public static final int careplan_keep_msg = com.brivitra.rover.R.string.careplan_keep_msg;
	public static final int careplan_leave = com.brivitra.rover.R.string.careplan_leave;
	public static final int careplan_leave_message = com.brivitra.rover.R.string.careplan_leave_message;
	public static final int careplan_local_changes_lost_message = com.brivitra.rover.R.string.careplan_local_changes_lost_message;
	public static final int careplan_local_changes_lost_title = com.brivitra.rover.R.string.careplan_local_changes_lost_title;
	public static final int careplan_local_problem_lost_message = com.brivitra.rover.R.string.careplan_local_problem_lost_message;
	public static final int careplan_no_careplans = com.brivitra.rover.R.string.careplan_no_careplans;
	public static final int careplan_no_goal = com.brivitra.rover.R.string.careplan_no_goal;
	public static final int careplan_no_problem = com.brivitra.rover.R.string.careplan_no_problem;
	public static final int careplan_no_task = com.brivitra.rover.R.string.careplan_no_task;
	public static final int careplan_ok_msg = com.brivitra.rover.R.string.careplan_ok_msg;
	public static final int careplan_save_cancel_error_title = com.brivitra.rover.R.string.careplan_save_cancel_error_title;
	public static final int careplan_save_edit_error_msg = com.brivitra.rover.R.string.careplan_save_edit_error_msg;
	public static final int careplan_save_error_msg = com.brivitra.rover.R.string.careplan_save_error_msg;
	public static final int careplan_saving_goal_msg = com.brivitra.rover.R.string.careplan_saving_goal_msg;
	public static final int careplan_saving_problem_msg = com.brivitra.rover.R.string.careplan_saving_problem_msg;
	public static final int careplan_select_goal = com.brivitra.rover.R.string.careplan_select_goal;
	public static final int careplan_select_intervention = com.brivitra.rover.R.string.careplan_select_intervention;
	public static final int careplan_select_problem = com.brivitra.rover.R.string.careplan_select_problem;
	public static final int careplan_select_task = com.brivitra.rover.R.string.careplan_select_task;
	public static final int careplan_stay_msg = com.brivitra.rover.R.string.careplan_stay_msg;
	public static final int careplan_task_changes_lost_message = com.brivitra.rover.R.string.careplan_task_changes_lost_message;
	public static final int careplan_task_changes_lost_title = com.brivitra.rover.R.string.careplan_task_changes_lost_title;
	public static final int careplan_within10days = com.brivitra.rover.R.string.careplan_within10days;
	public static final int careplan_within2days = com.brivitra.rover.R.string.careplan_within2days;
	public static final int careplan_within3days = com.brivitra.rover.R.string.careplan_within3days;
	public static final int careplan_within4days = com.brivitra.rover.R.string.careplan_within4days;
	public static final int careplan_within5days = com.brivitra.rover.R.string.careplan_within5days;
	public static final int careplan_within6days = com.brivitra.rover.R.string.careplan_within6days;
	public static final int completeInterventionsFailed = com.brivitra.rover.R.string.completeInterventionsFailed;
	public static final int completedOn = com.brivitra.rover.R.string.completedOn;
	public static final int confirm = com.brivitra.rover.R.string.confirm;
	public static final int confirmButton = com.brivitra.rover.R.string.confirmButton;
	public static final int defaultNoteAvailable = com.brivitra.rover.R.string.defaultNoteAvailable;
	public static final int defaultVarianceCode = com.brivitra.rover.R.string.defaultVarianceCode;
	public static final int deleteGoalMessage = com.brivitra.rover.R.string.deleteGoalMessage;
	public static final int deleteGoalTitle = com.brivitra.rover.R.string.deleteGoalTitle;
	public static final int deleteGoalWithLinksMessage = com.brivitra.rover.R.string.deleteGoalWithLinksMessage;
	public static final int deleteLinkedGoalMessage = com.brivitra.rover.R.string.deleteLinkedGoalMessage;
	public static final int deleteLinkedGoalWithLinksMessage = com.brivitra.rover.R.string.deleteLinkedGoalWithLinksMessage;
	public static final int delete_dialog_header = com.brivitra.rover.R.string.delete_dialog_header;
	public static final int deletedOnFormat = com.brivitra.rover.R.string.deletedOnFormat;
	public static final int descriptionTitle = com.brivitra.rover.R.string.descriptionTitle;
	public static final int dueOn = com.brivitra.rover.R.string.dueOn;
	public static final int dueToday = com.brivitra.rover.R.string.dueToday;
	public static final int edit_problem = com.brivitra.rover.R.string.edit_problem;
	public static final int goalAddedStatus = com.brivitra.rover.R.string.goalAddedStatus;
	public static final int goalCanceled = com.brivitra.rover.R.string.goalCanceled;
	public static final int goalDeferredStatus = com.brivitra.rover.R.string.goalDeferredStatus;
	public static final int goalDeletedStatus = com.brivitra.rover.R.string.goalDeletedStatus;
	public static final int goalEditTitle = com.brivitra.rover.R.string.goalEditTitle;
	public static final int goalLabel = com.brivitra.rover.R.string.goalLabel;
	public static final int goalLoadError = com.brivitra.rover.R.string.goalLoadError;
	public static final int goalNoActionStatus = com.brivitra.rover.R.string.goalNoActionStatus;
	public static final int goalResolved = com.brivitra.rover.R.string.goalResolved;
	public static final int goalResolvedStatus = com.brivitra.rover.R.string.goalResolvedStatus;
	public static final int goalSearchHint = com.brivitra.rover.R.string.goalSearchHint;
	public static final int goalUnstartedStatus = com.brivitra.rover.R.string.goalUnstartedStatus;
	public static final int goalsTitle = com.brivitra.rover.R.string.goalsTitle;
	public static final int inpatientHeader = com.brivitra.rover.R.string.inpatientHeader;
	public static final int interventionCompleted = com.brivitra.rover.R.string.interventionCompleted;
	public static final int interventionDeferred = com.brivitra.rover.R.string.interventionDeferred;
	public static final int intervention_edit_title = com.brivitra.rover.R.string.intervention_edit_title;
	public static final int intervention_not_found = com.brivitra.rover.R.string.intervention_not_found;
	public static final int interventionsTitle = com.brivitra.rover.R.string.interventionsTitle;
	public static final int longRangeGoalLockedMessage = com.brivitra.rover.R.string.longRangeGoalLockedMessage;
	public static final int max_length_reached = com.brivitra.rover.R.string.max_length_reached;
	public static final int msg_incoming_overwrite = com.brivitra.rover.R.string.msg_incoming_overwrite;
	public static final int msg_prob_closed = com.brivitra.rover.R.string.msg_prob_closed;
	public static final int msg_problem_delete = com.brivitra.rover.R.string.msg_problem_delete;
	public static final int msg_problem_delete_with_goal = com.brivitra.rover.R.string.msg_problem_delete_with_goal;
	public static final int msg_resolve_prob_and_goals = com.brivitra.rover.R.string.msg_resolve_prob_and_goals;
	public static final int msg_start_date_before_end = com.brivitra.rover.R.string.msg_start_date_before_end;
	public static final int neutral_cancel = com.brivitra.rover.R.string.neutral_cancel;
	public static final int no = com.brivitra.rover.R.string.no;
	public static final int noDueDate = com.brivitra.rover.R.string.noDueDate;
	public static final int noGoals = com.brivitra.rover.R.string.noGoals;
	public static final int noInterventions = com.brivitra.rover.R.string.noInterventions;
	public static final int noProblems = com.brivitra.rover.R.string.noProblems;
	public static final int noProblemsWithoutHeader = com.brivitra.rover.R.string.noProblemsWithoutHeader;
	public static final int noProgress = com.brivitra.rover.R.string.noProgress;
	public static final int noTasks = com.brivitra.rover.R.string.noTasks;
	public static final int notScheduledHeader = com.brivitra.rover.R.string.notScheduledHeader;
	public static final int not_set = com.brivitra.rover.R.string.not_set;
	public static final int ok = com.brivitra.rover.R.string.ok;
	public static final int other_reason = com.brivitra.rover.R.string.other_reason;
	public static final int other_variance_dialog_title = com.brivitra.rover.R.string.other_variance_dialog_title;
	public static final int outcomeLabel = com.brivitra.rover.R.string.outcomeLabel;
	public static final int overwriteDescriptionMessage = com.brivitra.rover.R.string.overwriteDescriptionMessage;
	public static final int overwriteNoteMessage = com.brivitra.rover.R.string.overwriteNoteMessage;
	public static final int pageIndicator = com.brivitra.rover.R.string.pageIndicator;
	public static final int pager_position_subtitle = com.brivitra.rover.R.string.pager_position_subtitle;
	public static final int prnHeader = com.brivitra.rover.R.string.prnHeader;
	public static final int problem = com.brivitra.rover.R.string.problem;
	public static final int problemListHint = com.brivitra.rover.R.string.problemListHint;
	public static final int problemResolvedStatus = com.brivitra.rover.R.string.problemResolvedStatus;
	public static final int progressCaption = com.brivitra.rover.R.string.progressCaption;
	public static final int progressCountFormat = com.brivitra.rover.R.string.progressCountFormat;
	public static final int progressValue = com.brivitra.rover.R.string.progressValue;
	public static final int reactivateAction = com.brivitra.rover.R.string.reactivateAction;
	public static final int readOnlyMessage = com.brivitra.rover.R.string.readOnlyMessage;
	public static final int recentProgress = com.brivitra.rover.R.string.recentProgress;
	public static final int recentProgressFormat = com.brivitra.rover.R.string.recentProgressFormat;
	public static final int relatedGoals = com.brivitra.rover.R.string.relatedGoals;
	public static final int reopenAction = com.brivitra.rover.R.string.reopenAction;
	public static final int resolveAllButton = com.brivitra.rover.R.string.resolveAllButton;
	public static final int resolveGoalTitle = com.brivitra.rover.R.string.resolveGoalTitle;
	public static final int resolveLinkedGoalMessage = com.brivitra.rover.R.string.resolveLinkedGoalMessage;
	public static final int resolveOnlyThisButton = com.brivitra.rover.R.string.resolveOnlyThisButton;
	public static final int resolveShortTermGoalsMessage = com.brivitra.rover.R.string.resolveShortTermGoalsMessage;
	public static final int resolveTemplateGoalMessage = com.brivitra.rover.R.string.resolveTemplateGoalMessage;
	public static final int resolvedDateLabel = com.brivitra.rover.R.string.resolvedDateLabel;
	public static final int resolvedOnFormat = com.brivitra.rover.R.string.resolvedOnFormat;
	public static final int scheduledHeader = com.brivitra.rover.R.string.scheduledHeader;
	public static final int smart_text_warning = com.brivitra.rover.R.string.smart_text_warning;
	public static final int taskCanceled = com.brivitra.rover.R.string.taskCanceled;
	public static final int taskCanceledStatus = com.brivitra.rover.R.string.taskCanceledStatus;
	public static final int taskCommentTitle = com.brivitra.rover.R.string.taskCommentTitle;
	public static final int taskCompleted = com.brivitra.rover.R.string.taskCompleted;
	public static final int taskEditTitle = com.brivitra.rover.R.string.taskEditTitle;
	public static final int taskLoadFailed = com.brivitra.rover.R.string.taskLoadFailed;
	public static final int taskSearchHint = com.brivitra.rover.R.string.taskSearchHint;
	public static final int tasksTitle = com.brivitra.rover.R.string.tasksTitle;
	public static final int title_warning = com.brivitra.rover.R.string.title_warning;
	public static final int unable_to_open_problem = com.brivitra.rover.R.string.unable_to_open_problem;
	public static final int undo = com.brivitra.rover.R.string.undo;
	public static final int undo_delete = com.brivitra.rover.R.string.undo_delete;
	public static final int update_this_field = com.brivitra.rover.R.string.update_this_field;
	public static final int varianceLabel = com.brivitra.rover.R.string.varianceLabel;
	public static final int visitNoteLabel = com.brivitra.rover.R.string.visitNoteLabel;
	public static final int visitNoteMasked = com.brivitra.rover.R.string.visitNoteMasked;
	public static final int visitNoteTitle = com.brivitra.rover.R.string.visitNoteTitle;
	public static final int visit_note_dialog_title = com.brivitra.rover.R.string.visit_note_dialog_title;
	public static final int yes = com.brivitra.rover.R.string.yes;

}
