/*
 * Holds a fixed table of named int constants and nothing else, with no methods, no changing state
 * and no required call order. Each value is a compile-time constant, so Java copies it into every
 * class that reads it when that class is compiled. Read in the order a to z, A to Z, then the same
 * letters with suffix 0 and then suffix 1, the values rise strictly, so no two fields in the class
 * share a value.
 */
package app.res;

/**
 * The class is final, so it cannot be subclassed, and its fields are static, so they are read as
 * ViewIds.viewIdA without any instance. Because each field is inlined where it is read, a changed
 * value reaches other classes only after they are recompiled as well.
 */
public final class ViewIds {
	/**
	 * The source groups the plain, 0 and 1 forms of one letter, but the values follow a different
	 * order: viewIdA = 2131362908 comes right after viewIdz = 2131362907, and viewIdA0 lies above
	 * every lowercase 0 form.
	 */
	public static final int viewIdA = 2131362908;
	public static final int viewIdA0 = 2131363701;
	public static final int viewIdA1 = 2131365631;

	public static final int viewIdB = 2131362910;
	public static final int viewIdB0 = 2131363702;
	public static final int viewIdB1 = 2131365634;

	public static final int viewIdC = 2131362911;
	public static final int viewIdC0 = 2131363797;
	public static final int viewIdC1 = 2131365722;

	public static final int viewIdD = 2131362912;
	public static final int viewIdD0 = 2131363806;
	public static final int viewIdD1 = 2131365865;

	public static final int viewIdE = 2131362941;
	public static final int viewIdE0 = 2131363807;
	public static final int viewIdE1 = 2131365867;

	public static final int viewIdF = 2131362994;
	public static final int viewIdF0 = 2131363839;
	public static final int viewIdF1 = 2131365868;

	public static final int viewIdG = 2131363098;
	public static final int viewIdG0 = 2131363861;
	public static final int viewIdG1 = 2131365972;

	public static final int viewIdH = 2131363100;
	public static final int viewIdH0 = 2131363890;
	public static final int viewIdH1 = 2131366039;

	public static final int viewIdI = 2131363108;
	public static final int viewIdI0 = 2131364143;
	public static final int viewIdI1 = 2131366049;

	/**
	 * From J on, the uppercase letters have only a plain and a 0 form, so the 1 series here ends
	 * at viewIdI1 = 2131366049. That is the largest value in the class and is well under
	 * Integer.MAX_VALUE.
	 */
	public static final int viewIdJ = 2131363109;
	public static final int viewIdJ0 = 2131364178;

	public static final int viewIdK = 2131363113;
	public static final int viewIdK0 = 2131364182;

	public static final int viewIdL = 2131363201;
	public static final int viewIdL0 = 2131364199;

	/**
	 * The values are not evenly spaced, so no id can be reached by adding an offset to another. M
	 * through Z run from 2131363454 to 2131363468, yet S = 2131363460 is followed by T =
	 * 2131363462.
	 */
	public static final int viewIdM = 2131363454;
	public static final int viewIdM0 = 2131364499;

	public static final int viewIdN = 2131363455;
	public static final int viewIdN0 = 2131364803;

	public static final int viewIdO = 2131363456;
	public static final int viewIdO0 = 2131364809;

	public static final int viewIdP = 2131363457;
	public static final int viewIdP0 = 2131364810;

	public static final int viewIdQ = 2131363458;
	public static final int viewIdQ0 = 2131364811;

	public static final int viewIdR = 2131363459;
	public static final int viewIdR0 = 2131364812;

	public static final int viewIdS = 2131363460;
	public static final int viewIdS0 = 2131364813;

	public static final int viewIdT = 2131363462;
	public static final int viewIdT0 = 2131364814;

	public static final int viewIdU = 2131363463;
	public static final int viewIdU0 = 2131364815;

	public static final int viewIdV = 2131363464;
	public static final int viewIdV0 = 2131364816;

	public static final int viewIdW = 2131363465;
	public static final int viewIdW0 = 2131364817;

	public static final int viewIdX = 2131363466;
	public static final int viewIdX0 = 2131364818;

	public static final int viewIdY = 2131363467;
	public static final int viewIdY0 = 2131364820;

	public static final int viewIdZ = 2131363468;
	/**
	 * viewIdZ0 = 2131364821 and viewIda1 = 2131364822 are adjacent, which links the uppercase 0
	 * run to the lowercase 1 run.
	 */
	public static final int viewIdZ0 = 2131364821;

	/**
	 * viewIda = 2131361970 is the smallest value in the class, and the lowercase plain forms a
	 * through z all lie below every uppercase one.
	 */
	public static final int viewIda = 2131361970;
	public static final int viewIda0 = 2131363469;
	public static final int viewIda1 = 2131364822;

	public static final int viewIdb = 2131361977;
	public static final int viewIdb0 = 2131363470;
	public static final int viewIdb1 = 2131364823;

	public static final int viewIdc = 2131361979;
	public static final int viewIdc0 = 2131363471;
	public static final int viewIdc1 = 2131364824;

	public static final int viewIdd = 2131361987;
	public static final int viewIdd0 = 2131363472;
	public static final int viewIdd1 = 2131364825;

	public static final int viewIde = 2131361988;
	public static final int viewIde0 = 2131363473;
	public static final int viewIde1 = 2131364826;

	public static final int viewIdf = 2131362031;
	public static final int viewIdf0 = 2131363474;
	public static final int viewIdf1 = 2131364827;

	public static final int viewIdg = 2131362310;
	public static final int viewIdg0 = 2131363475;
	public static final int viewIdg1 = 2131364858;

	public static final int viewIdh = 2131362359;
	public static final int viewIdh0 = 2131363476;
	public static final int viewIdh1 = 2131364859;

	public static final int viewIdi = 2131362360;
	public static final int viewIdi0 = 2131363477;
	public static final int viewIdi1 = 2131364860;

	public static final int viewIdj = 2131362361;
	public static final int viewIdj0 = 2131363478;
	public static final int viewIdj1 = 2131364861;

	public static final int viewIdk = 2131362362;
	public static final int viewIdk0 = 2131363479;
	public static final int viewIdk1 = 2131364981;

	public static final int viewIdl = 2131362364;
	public static final int viewIdl0 = 2131363480;
	public static final int viewIdl1 = 2131365110;

	public static final int viewIdm = 2131362365;
	public static final int viewIdm0 = 2131363481;
	public static final int viewIdm1 = 2131365123;

	public static final int viewIdn = 2131362367;
	public static final int viewIdn0 = 2131363482;
	public static final int viewIdn1 = 2131365197;

	public static final int viewIdo = 2131362368;
	public static final int viewIdo0 = 2131363483;
	public static final int viewIdo1 = 2131365223;

	public static final int viewIdp = 2131362472;
	public static final int viewIdp0 = 2131363484;
	public static final int viewIdp1 = 2131365366;

	public static final int viewIdq = 2131362687;
	public static final int viewIdq0 = 2131363485;
	public static final int viewIdq1 = 2131365367;

	public static final int viewIdr = 2131362708;
	/**
	 * In the lowercase 0 series, a0 through q0 are consecutive (2131363469 to 2131363485), and
	 * then r0 jumps to 2131363688.
	 */
	public static final int viewIdr0 = 2131363688;
	public static final int viewIdr1 = 2131365431;

	public static final int viewIds = 2131362709;
	public static final int viewIds0 = 2131363689;
	public static final int viewIds1 = 2131365611;

	public static final int viewIdt = 2131362710;
	public static final int viewIdt0 = 2131363690;
	public static final int viewIdt1 = 2131365615;

	public static final int viewIdu = 2131362711;
	public static final int viewIdu0 = 2131363691;
	public static final int viewIdu1 = 2131365616;

	public static final int viewIdv = 2131362715;
	public static final int viewIdv0 = 2131363692;
	public static final int viewIdv1 = 2131365617;

	public static final int viewIdw = 2131362716;
	public static final int viewIdw0 = 2131363693;
	public static final int viewIdw1 = 2131365618;

	public static final int viewIdx = 2131362905;
	public static final int viewIdx0 = 2131363694;
	public static final int viewIdx1 = 2131365620;

	public static final int viewIdy = 2131362906;
	public static final int viewIdy0 = 2131363695;
	public static final int viewIdy1 = 2131365622;

	public static final int viewIdz = 2131362907;
	public static final int viewIdz0 = 2131363696;
	/**
	 * viewIdz1 = 2131365626 stays below viewIdA1 = 2131365631, so the ascending order holds across
	 * the last change from lowercase to uppercase.
	 */
	public static final int viewIdz1 = 2131365626;

	/**
	 * The record search dialog's search field.
	 */
	public static final int search_text = com.brivitra.rover.R.id.search_text;

	/**
	 * The care plan editable text view's text and its edit icon.
	 */
	public static final int editable_text = com.brivitra.rover.R.id.editable_text;
	public static final int edit_icon = com.brivitra.rover.R.id.edit_icon;

	/**
	 * The care plan screens' views.
	 */
	public static final int addGoalItem = com.brivitra.rover.R.id.addGoalItem;
	public static final int addTaskButton = com.brivitra.rover.R.id.addTaskButton;
	public static final int addTaskRow = com.brivitra.rover.R.id.addTaskRow;
	public static final int barriersCountText = com.brivitra.rover.R.id.barriersCountText;
	public static final int barriersDivider = com.brivitra.rover.R.id.barriersDivider;
	public static final int barriersIcon = com.brivitra.rover.R.id.barriersIcon;
	public static final int barriersText = com.brivitra.rover.R.id.barriersText;
	public static final int barriersTitle = com.brivitra.rover.R.id.barriersTitle;
	public static final int barriersTitleLayout = com.brivitra.rover.R.id.barriersTitleLayout;
	public static final int barriersValues = com.brivitra.rover.R.id.barriersValues;
	public static final int carePlanHeader = com.brivitra.rover.R.id.carePlanHeader;
	public static final int carePlanIcon = com.brivitra.rover.R.id.carePlanIcon;
	public static final int carePlanName = com.brivitra.rover.R.id.carePlanName;
	public static final int carePlanTabContainer = com.brivitra.rover.R.id.carePlanTabContainer;
	public static final int carePlanTabLayout = com.brivitra.rover.R.id.carePlanTabLayout;
	public static final int carePlanViewPager = com.brivitra.rover.R.id.carePlanViewPager;
	public static final int childGoals = com.brivitra.rover.R.id.childGoals;
	public static final int commentsIconView = com.brivitra.rover.R.id.commentsIconView;
	public static final int commentsText = com.brivitra.rover.R.id.commentsText;
	public static final int completeInterventionsItem = com.brivitra.rover.R.id.completeInterventionsItem;
	public static final int completedDate = com.brivitra.rover.R.id.completedDate;
	public static final int completed_checkbox = com.brivitra.rover.R.id.completed_checkbox;
	public static final int completed_label = com.brivitra.rover.R.id.completed_label;
	public static final int deferredIcon = com.brivitra.rover.R.id.deferredIcon;
	public static final int deferred_checkbox = com.brivitra.rover.R.id.deferred_checkbox;
	public static final int deferred_container = com.brivitra.rover.R.id.deferred_container;
	public static final int deferred_label = com.brivitra.rover.R.id.deferred_label;
	public static final int descriptionLayout = com.brivitra.rover.R.id.descriptionLayout;
	public static final int descriptionNote = com.brivitra.rover.R.id.descriptionNote;
	public static final int descriptionTextLayout = com.brivitra.rover.R.id.descriptionTextLayout;
	public static final int descriptionTextTitle = com.brivitra.rover.R.id.descriptionTextTitle;
	public static final int descriptionWebView = com.brivitra.rover.R.id.descriptionWebView;
	public static final int dueDate = com.brivitra.rover.R.id.dueDate;
	public static final int edit_text = com.brivitra.rover.R.id.edit_text;
	public static final int expectedEndDateValue = com.brivitra.rover.R.id.expectedEndDateValue;
	public static final int firstProgressRow = com.brivitra.rover.R.id.firstProgressRow;
	public static final int goalActions = com.brivitra.rover.R.id.goalActions;
	public static final int goalDeleteMenu = com.brivitra.rover.R.id.goalDeleteMenu;
	public static final int goalEditFragmentFooter = com.brivitra.rover.R.id.goalEditFragmentFooter;
	public static final int goalEditFragmentFooterActionIG = com.brivitra.rover.R.id.goalEditFragmentFooterActionIG;
	public static final int goalEditFragmentFooterStatusIG = com.brivitra.rover.R.id.goalEditFragmentFooterStatusIG;
	public static final int goalEditFragmentMenuResolveIG = com.brivitra.rover.R.id.goalEditFragmentMenuResolveIG;
	public static final int goalEditFragmentPlaceholderView = com.brivitra.rover.R.id.goalEditFragmentPlaceholderView;
	public static final int goalName = com.brivitra.rover.R.id.goalName;
	public static final int goalPriorityValue = com.brivitra.rover.R.id.goalPriorityValue;
	public static final int goalRangeGroup = com.brivitra.rover.R.id.goalRangeGroup;
	public static final int goalRangeInfoIcon = com.brivitra.rover.R.id.goalRangeInfoIcon;
	public static final int goalRangeLayout = com.brivitra.rover.R.id.goalRangeLayout;
	public static final int goalRangeSelectionLabel = com.brivitra.rover.R.id.goalRangeSelectionLabel;
	public static final int goalStatusIcon = com.brivitra.rover.R.id.goalStatusIcon;
	public static final int goalTitle = com.brivitra.rover.R.id.goalTitle;
	public static final int icon_expand_rows = com.brivitra.rover.R.id.icon_expand_rows;
	public static final int inline_input_scroll_text = com.brivitra.rover.R.id.inline_input_scroll_text;
	public static final int inpatientHeader = com.brivitra.rover.R.id.inpatientHeader;
	public static final int inpatientSection = com.brivitra.rover.R.id.inpatientSection;
	public static final int interventionCheckbox = com.brivitra.rover.R.id.interventionCheckbox;
	public static final int interventionName = com.brivitra.rover.R.id.interventionName;
	public static final int intervention_description_container = com.brivitra.rover.R.id.intervention_description_container;
	public static final int intervention_description_textview = com.brivitra.rover.R.id.intervention_description_textview;
	public static final int intervention_displayname_textview = com.brivitra.rover.R.id.intervention_displayname_textview;
	public static final int intervention_frequency_textview = com.brivitra.rover.R.id.intervention_frequency_textview;
	public static final int intervention_other_variance = com.brivitra.rover.R.id.intervention_other_variance;
	public static final int intervention_resolved_date = com.brivitra.rover.R.id.intervention_resolved_date;
	public static final int intervention_start_date = com.brivitra.rover.R.id.intervention_start_date;
	public static final int intervention_variance_spinner = com.brivitra.rover.R.id.intervention_variance_spinner;
	public static final int intervention_visit_note_icon = com.brivitra.rover.R.id.intervention_visit_note_icon;
	public static final int intervention_visit_note_label = com.brivitra.rover.R.id.intervention_visit_note_label;
	public static final int intervention_visit_note_warning = com.brivitra.rover.R.id.intervention_visit_note_warning;
	public static final int label_care_plan_goal_priority = com.brivitra.rover.R.id.label_care_plan_goal_priority;
	public static final int label_care_plan_goal_resolved_date = com.brivitra.rover.R.id.label_care_plan_goal_resolved_date;
	public static final int label_care_plan_goal_start_date = com.brivitra.rover.R.id.label_care_plan_goal_start_date;
	public static final int label_care_plan_goal_undo_delete_action = com.brivitra.rover.R.id.label_care_plan_goal_undo_delete_action;
	public static final int label_problem_title = com.brivitra.rover.R.id.label_problem_title;
	public static final int label_problem_val_start_date = com.brivitra.rover.R.id.label_problem_val_start_date;
	public static final int label_unavailable_description = com.brivitra.rover.R.id.label_unavailable_description;
	public static final int layout_problem_description = com.brivitra.rover.R.id.layout_problem_description;
	public static final int linkedGoalLabelView = com.brivitra.rover.R.id.linkedGoalLabelView;
	public static final int linkedGoalValues = com.brivitra.rover.R.id.linkedGoalValues;
	public static final int loadingLayout = com.brivitra.rover.R.id.loadingLayout;
	public static final int loading_message = com.brivitra.rover.R.id.loading_message;
	public static final int loading_title = com.brivitra.rover.R.id.loading_title;
	public static final int longRangeButton = com.brivitra.rover.R.id.longRangeButton;
	public static final int max_length_message = com.brivitra.rover.R.id.max_length_message;
	public static final int menuCancelTask = com.brivitra.rover.R.id.menuCancelTask;
	public static final int menuNewProblem = com.brivitra.rover.R.id.menuNewProblem;
	public static final int menu_option_care_plan_delete = com.brivitra.rover.R.id.menu_option_care_plan_delete;
	public static final int menu_option_expand_text_view = com.brivitra.rover.R.id.menu_option_expand_text_view;
	public static final int messageContainer = com.brivitra.rover.R.id.messageContainer;
	public static final int messageText = com.brivitra.rover.R.id.messageText;
	public static final int navigationDivider = com.brivitra.rover.R.id.navigationDivider;
	public static final int nextButton = com.brivitra.rover.R.id.nextButton;
	public static final int nextProblemButton = com.brivitra.rover.R.id.nextProblemButton;
	public static final int noGoalLinksView = com.brivitra.rover.R.id.noGoalLinksView;
	public static final int noItemsText = com.brivitra.rover.R.id.noItemsText;
	public static final int notScheduledHeader = com.brivitra.rover.R.id.notScheduledHeader;
	public static final int notScheduledSection = com.brivitra.rover.R.id.notScheduledSection;
	public static final int noteContainer = com.brivitra.rover.R.id.noteContainer;
	public static final int noteIcon = com.brivitra.rover.R.id.noteIcon;
	public static final int noteText = com.brivitra.rover.R.id.noteText;
	public static final int noteWebView = com.brivitra.rover.R.id.noteWebView;
	public static final int outcomeSpinner = com.brivitra.rover.R.id.outcomeSpinner;
	public static final int pendedActionButton = com.brivitra.rover.R.id.pendedActionButton;
	public static final int pendedBanner = com.brivitra.rover.R.id.pendedBanner;
	public static final int pendedText = com.brivitra.rover.R.id.pendedText;
	public static final int previousButton = com.brivitra.rover.R.id.previousButton;
	public static final int previousProblemButton = com.brivitra.rover.R.id.previousProblemButton;
	public static final int priorityLabelTitle = com.brivitra.rover.R.id.priorityLabelTitle;
	public static final int prioritySpinner = com.brivitra.rover.R.id.prioritySpinner;
	public static final int prnHeader = com.brivitra.rover.R.id.prnHeader;
	public static final int prnSection = com.brivitra.rover.R.id.prnSection;
	public static final int problemBody = com.brivitra.rover.R.id.problemBody;
	public static final int problemDate = com.brivitra.rover.R.id.problemDate;
	public static final int problemList = com.brivitra.rover.R.id.problemList;
	public static final int problemName = com.brivitra.rover.R.id.problemName;
	public static final int problemPager = com.brivitra.rover.R.id.problemPager;
	public static final int problemTabs = com.brivitra.rover.R.id.problemTabs;
	public static final int progressContainer = com.brivitra.rover.R.id.progressContainer;
	public static final int progressSpinner = com.brivitra.rover.R.id.progressSpinner;
	public static final int recentProgressTitle = com.brivitra.rover.R.id.recentProgressTitle;
	public static final int resolvedDateDivider = com.brivitra.rover.R.id.resolvedDateDivider;
	public static final int resolvedDateLayout = com.brivitra.rover.R.id.resolvedDateLayout;
	public static final int resolvedDateTitle = com.brivitra.rover.R.id.resolvedDateTitle;
	public static final int resolvedDateValue = com.brivitra.rover.R.id.resolvedDateValue;
	public static final int rowAction = com.brivitra.rover.R.id.rowAction;
	public static final int rowCompleteIcon = com.brivitra.rover.R.id.rowCompleteIcon;
	public static final int rowCountText = com.brivitra.rover.R.id.rowCountText;
	public static final int rowEmptyIcon = com.brivitra.rover.R.id.rowEmptyIcon;
	public static final int rowLabelText = com.brivitra.rover.R.id.rowLabelText;
	public static final int rowProgressBar = com.brivitra.rover.R.id.rowProgressBar;
	public static final int row_care_plan_goal_delete_label = com.brivitra.rover.R.id.row_care_plan_goal_delete_label;
	public static final int scheduledHeader = com.brivitra.rover.R.id.scheduledHeader;
	public static final int scheduledSection = com.brivitra.rover.R.id.scheduledSection;
	public static final int secondProgressRow = com.brivitra.rover.R.id.secondProgressRow;
	public static final int shortTermButton = com.brivitra.rover.R.id.shortTermButton;
	public static final int smart_text_warning = com.brivitra.rover.R.id.smart_text_warning;
	public static final int startDateValueView = com.brivitra.rover.R.id.startDateValueView;
	public static final int taskCheckbox = com.brivitra.rover.R.id.taskCheckbox;
	public static final int taskCheckboxContainer = com.brivitra.rover.R.id.taskCheckboxContainer;
	public static final int taskDueDate = com.brivitra.rover.R.id.taskDueDate;
	public static final int taskList = com.brivitra.rover.R.id.taskList;
	public static final int taskName = com.brivitra.rover.R.id.taskName;
	public static final int taskTitle = com.brivitra.rover.R.id.taskTitle;
	public static final int thirdProgressRow = com.brivitra.rover.R.id.thirdProgressRow;
	public static final int varianceIcon = com.brivitra.rover.R.id.varianceIcon;
	public static final int varianceText = com.brivitra.rover.R.id.varianceText;
	public static final int variance_container = com.brivitra.rover.R.id.variance_container;
	public static final int view_edit_text_description = com.brivitra.rover.R.id.view_edit_text_description;
	public static final int view_edit_web_description = com.brivitra.rover.R.id.view_edit_web_description;
	public static final int view_expandable_text_view_layout = com.brivitra.rover.R.id.view_expandable_text_view_layout;
	public static final int visitNoteIcon = com.brivitra.rover.R.id.visitNoteIcon;
	public static final int visit_note_container = com.brivitra.rover.R.id.visit_note_container;

}
