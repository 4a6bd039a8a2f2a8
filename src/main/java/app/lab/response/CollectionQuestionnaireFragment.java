/*
 * Hosts a paged, tabbed walk through every question in a list of lab questionnaires, tracks
 * whether any answer changed, and reports completion to a target fragment. onCreate uses
 * buildQuestionList to flatten the questionnaires into one tab list. Questions with a repeated ID
 * either share one tab or get extra tabs that mirror the answer. The pager adapter serves those
 * questions to child question fragments, which call back through the QuestionHost methods. Tab
 * selection drives the pager, the toolbar subtitle and the tab icons, and the current position
 * survives recreation through saved state.
 */
package app.lab.response;

import android.app.Activity;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.DeepLinkNavigationHandler;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabQuestionnaire;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;

public class CollectionQuestionnaireFragment extends DeepLinkNavigationHandler implements BackPressHandler, LabQuestionFragment.QuestionHost {

    /**
     * Argument keys are written by createArguments and read in onCreate; the saved-state keys
     * below are written in onSaveInstanceState and read back in onCreate.
     */
    private static final String ARG_QUESTIONNAIRES = "CollectionQuestionnaireQuestionnaires";
    private static final String ARG_CURRENT_QUESTION_NUMBER = "CollectionQuestionnaireInitialQuestionNumber";
    private static final String SAVED_STATE_TITLE = "CollectionQuestionnaireTitle";
    private static final String SAVED_STATE_CURRENT_QUESTION_NUMBER = "CollectionQuestionnaireCurrentQuestionNumber";

    /**
     * The questionnaires being presented.
     */
    private ArrayList<LabQuestionnaire> questionnaires;

    /**
     * The array of individual questions corresponding to the questionnaires.
     */
    private ArrayList<LabQuestion> questions;

    /**
     * A map of question IDs to questions.
     */
    private HashMap<String, ArrayList<LabQuestion>> questionsById;

    /**
     * A map of questions to their positions in the questions list.
     *
     * This is used to update the question icons for duplicate questions.
     */
    private HashMap<LabQuestion,Integer> questionIndexes;

    /**
     * The view pager for the questionnaires.
     */
    private ViewPager viewPager;

    /**
     * The tab layout for the questionnaires.
     */
    private TabLayout tabLayout;

    /**
     * The title for the questionnaires.
     */
    private String title;

    /**
     * The completion listener.
     */
    private CompletionListener listener;

    /**
     * The pager adapter for the view pager.
     */
    private LabQuestionPagerAdapter pagerAdapter;

    /**
     * If true, indicates that an answer was entered or cleared for any question in the set.
     */
    private boolean answersChanged;

    /**
     * The cached set of page number labels, indexed by the page number.
     *
     */
    private HashMap<Integer, String> pageNumberLabels;

    /**
     * Creates the argument bundle for this fragment.
     */
    public static Bundle createArguments(ArrayList<LabQuestionnaire> questionnaires, int initialQuestionNumber) {

        // The list is stored as a Serializable and cast back to ArrayList<LabQuestionnaire> in
        // onCreate. initialQuestionNumber is a zero-based tab position in the flattened question
        // list, not a questionnaire index.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_QUESTIONNAIRES, questionnaires);
        arguments.putInt(ARG_CURRENT_QUESTION_NUMBER, initialQuestionNumber);
        return arguments;
    }

    /**
     * Builds the toolbar subtitle for a zero-based tab index with questionNumberFormat, shown
     * one-based against the page count, and caches it per index. For example, index 2 of 5 pages
     * is formatted with "3" and "5". Nothing here clears the cache, so it assumes the page count
     * stays fixed for the fragment's life.
     */
    private String getTabTitle(int questionNumber) {

        if(pageNumberLabels == null) {
            pageNumberLabels = new HashMap<>();
        }

        if(pageNumberLabels.containsKey(questionNumber)) {
            return pageNumberLabels.get(questionNumber);
        }

        // Get the page title and cache it.
        String pageTitle = getString(AppStrings.questionNumberFormat, Integer.toString(questionNumber + 1), Integer.toString(pagerAdapter.getCount()));
        pageNumberLabels.put(questionNumber, pageTitle);
        return pageTitle;
    }

    /**
     * Moves on by selecting the next tab, which runs the tab-selected listener to move the pager
     * and refresh the toolbar. On the last tab it reports completion with the accumulated
     * answersChanged flag instead.
     */
    private void advanceToNextQuestion() {

        // Dismiss the keyboard.
        hideKeyboard();

        // Select the next tab (or call the completion listener).
        int nextPage = pagerAdapter.getCurrentPosition() + 1;
        // For example, with 4 tabs and the current position at 3, nextPage is 4, which equals the
        // tab count, so completion is reported and no tab is selected.
        if(nextPage == tabLayout.getTabCount()) {
            if(listener != null) {
                listener.onQuestionnaireCompleted(questionnaires, answersChanged);
            }
        } else {
            tabLayout.getTabAt(nextPage).select();
        }
    }

    /**
     * Copies any duplicate answers to other questions with the same ID.
     */
    private void copyDuplicateAnswers(LabQuestion question) {

        // No need to do anything if this was flagged to always display as a separate tab.
        if(question.getDuplicateDisplay() == LabQuestion.DuplicateDisplayMode.AlwaysDisplay) {
            // buildQuestionList never puts AlwaysDisplay questions into questionsById, so there is
            // no shared group to copy to.
            return;
        }

        // Copy the answer to any duplicate questions in the set.
        ArrayList<LabQuestion> duplicates = questionsById.get(question.getID());
        // A question that is alone with its ID has a one-element group, so the loop below skips it
        // and copies nothing.
        if(duplicates != null) {

            for(LabQuestion duplicate : duplicates) {

                // Skip the question that was passed to this method.
                if(question == duplicate) {
                    // This is an identity comparison, so only this exact object is skipped; every
                    // other member of the group receives the copy.
                    continue;
                }

                // Copy the answer.
                duplicate.copyAnswersFromQuestion(question);

                // If the duplicate has its own tab, update that tab.
                if(questionIndexes.containsKey(duplicate)) {
                    // Duplicate tab icons are redrawn only when the duplicate has a tab;
                    // updateDuplicateTabs finds the duplicate's tab through questionIndexes.
                    updateDuplicateTabs(duplicate);
                }
            }
        }
    }

    /**
     * Flattens the questionnaires in order into the tab list, groups questions with the same ID in
     * questionsById, and records each tabbed question's tab index. Example: questionnaire A holds
     * X and Y, and B holds another X in neither AlwaysDisplay nor DisplayAndCopy mode. The tabs
     * are [A.X, Y] at indexes 0 and 1, X maps to [A.X, B.X], and B.X gets no tab, so it only
     * receives copied answers. Had B.X been DisplayAndCopy, it would get tab 2.
     */
    private void buildQuestionList() {

        questions = new ArrayList<>();
        questionsById = new HashMap<>();
        questionIndexes = new HashMap<>();
        int questionIndex = 0;
        for(LabQuestionnaire questionnaire : questionnaires) {
            for(LabQuestion question : questionnaire.getQuestions()) {

                // Set the comment display for the question, based on the questionnaire to which
                // it belongs.
                question.setCommentDisplay(questionnaire.getCommentDisplay());

                // If this question should always get its own tab, just add it to the
                // cached question list and create the tab.  Otherwise, check to see if this
                // question ID has already been added.
                if(question.getDuplicateDisplay() == LabQuestion.DuplicateDisplayMode.AlwaysDisplay) {
                    // AlwaysDisplay questions bypass questionsById, so they never share answers
                    // even when another question has the same ID.
                    questions.add(question);

                    // Store the tab index of the question.
                    questionIndexes.put(question, questionIndex);
                } else {

                    // Keep track of whether this is a duplicate.
                    boolean isDuplicate;

                    // If this question ID has already been added, add it to the array list and
                    // keep track of the fact that this is a duplicate.
                    if(questionsById.containsKey(question.getID())) {
                        // The group keeps encounter order, so the first question with an ID stays
                        // first, and this later one is a duplicate.
                        questionsById.get(question.getID()).add(question);
                        isDuplicate = true;
                    } else {

                        // Otherwise, add it to the questions by ID map.
                        ArrayList<LabQuestion> arrayList = new ArrayList<>();
                        arrayList.add(question);
                        questionsById.put(question.getID(), arrayList);
                        isDuplicate = false;
                    }

                    // Add the question if either it was flagged as the preferred displayed question
                    // or if it isn't a duplicate.
                    if(!isDuplicate || question.getDuplicateDisplay() == LabQuestion.DuplicateDisplayMode.DisplayAndCopy) {
                        // The first question with an ID always gets a tab whatever its mode; a
                        // later duplicate gets its own tab only in DisplayAndCopy mode.
                        questions.add(question);

                        // Keep track of the mapping from the question to the tab index.
                        questionIndexes.put(question, questionIndex);
                    } else {

                        // Hidden duplicates get no tab, so they don't advance the tab index.
                        continue;
                    }
                }

                // Increment the question index.
                questionIndex++;
            }
        }
    }

    /**
     * Swaps the checked and unchecked answer icons and shows or hides the comment icon in a tab's
     * custom view, so it relies on setupTabs having installed that view. Callers pass showComment
     * as true only for the selected tab, which keeps the comment icon on that tab alone.
     */
    private void updateTabIcons(int questionNumber, boolean answered, boolean showComment) {

        // Get hold of the custom tab view and the answer/comment icon elements.
        View tabView = tabLayout.getTabAt(questionNumber).getCustomView();
        ImageView answerRadioChecked = tabView.findViewById(AppIds.answerCheckedIcon);
        ImageView answerRadio = tabView.findViewById(AppIds.answerUncheckedIcon);
        ImageView commentIcon = tabView.findViewById(AppIds.commentIcon);

        // Begin a delayed transition to simulate an animation between the two answered states.
        TransitionManager.beginDelayedTransition(tabLayout);

        // Show or hide the correct icons and contents based on the current answered state.
        answerRadioChecked.setVisibility(answered ? View.VISIBLE : View.GONE);
        answerRadio.setVisibility(answered ? View.GONE : View.VISIBLE);
        commentIcon.setVisibility(showComment ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the patient banner as the title and the cached page-number subtitle, then redraws the
     * shown tab with its comment icon visible.
     */
    private void showPage(int questionNumber) {

        // Set the toolbar title and subtitle.
        setTitle(title);
        setSubtitle(getTabTitle(questionNumber));

        // Update the tab icons for the shown question, including the comment icon.
        boolean answered = pagerAdapter.getQuestion(questionNumber).isQuestionAnswered();
        updateTabIcons(questionNumber, answered, true);
    }

    /**
     * Redraws a duplicate's own tab with the comment icon hidden. Its index comes from
     * questionIndexes, so the duplicate is expected to be one that received a tab in
     * buildQuestionList.
     */
    private void updateDuplicateTabs(LabQuestion duplicateQuestion) {

        if(questionIndexes != null) {
            int index = questionIndexes.get(duplicateQuestion);
            boolean duplicateAnswered = duplicateQuestion.isQuestionAnswered();
            updateTabIcons(index, duplicateAnswered, false);
        }
    }

    /**
     * Gives every tab a square questionTab view and draws its initial answered state. The width is
     * the screen width split across the tabs less 4dp, capped at 20dp. For example, a 1080-pixel
     * screen at density 3 with 10 tabs gives 108 - 12 = 96 pixels, which is capped to 60. This
     * runs after setupWithViewPager has created the tabs and divides by the tab count, so it
     * expects at least one tab.
     */
    private void setupTabs() {

        // Get the screen width.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        // Subtract padding from the tab width to get an equal amount of padding for each tab.
        int tabCount = tabLayout.getTabCount();
        int tabWidth = (int)Math.floor((screenWidth / tabCount) - (4 * dm.density));

        // Limit the tab width.
        int tabMaxWidth = (int)Math.floor(20 * dm.density);
        tabWidth = (tabWidth > tabMaxWidth) ? tabMaxWidth : tabWidth;

        // Compute the tab view layout parameters, which are the same for all tabs.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tabWidth, tabWidth);

        // Go through the tabs, setting their custom view.
        for(int tab = 0; tab < pagerAdapter.getCount(); tab++) {

            // Inflate the custom view for the tab.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The view is inflated without a parent, so the layout parameters are set explicitly
            // on the next line.
            View tabView = inflater.inflate(AppLayouts.questionTab, null);
            tabView.setLayoutParams(layoutParams);

            // Define the contents of the tab.
            TabLayout.Tab tabLayoutTab = tabLayout.getTabAt(tab);
            tabLayoutTab.setCustomView(tabView);

            // Update the icons based on the current answered state.
            boolean answered = pagerAdapter.getQuestion(tab).isQuestionAnswered();
            // Comment icons start hidden; showPage later shows the one on the selected tab.
            updateTabIcons(tab, answered, false);
        }
    }

    /**
     * Hides the keyboard.
     */
    private void hideKeyboard() {
        KeyboardUtils.hide(getContext(), getView());
    }

    ///
    /// LabQuestionFragment.QuestionHost interface methods
    ///

    @Override
    public LabQuestion getQuestion(int currentQuestionNumber) {
        // Returns null rather than throwing when the list is not built yet or the number is past
        // the end.
        return (questions != null && currentQuestionNumber < questions.size()) ? questions.get(currentQuestionNumber) : null;
    }

    /**
     * Called by a child question fragment after it saves an answer. It marks the set as changed
     * and redraws that tab, with the comment icon only if the tab is selected. It then copies the
     * answer into other questions with the same ID, which may redraw their tabs too.
     */
    @Override
    public void onAnswerSaved(int questionNumber) {

        // Let the outside know an answer was changed.
        answersChanged = true;

        // Update the tab icons.
        LabQuestion question = pagerAdapter.getQuestion(questionNumber);
        boolean answered = question.isQuestionAnswered();
        boolean isCurrentTab = questionNumber == tabLayout.getSelectedTabPosition();
        updateTabIcons(questionNumber, answered, isCurrentTab);

        // Copy this answer to any duplicate questions.
        copyDuplicateAnswers(questions.get(questionNumber));
    }



    /**
     * Back always counts as finishing: the listener gets the current answersChanged flag, and true
     * is returned even with no listener, so back is consumed here every time.
     */
    @Override
    public boolean onBackPressed() {

        // If the completion listener is available, call it, indicating the questionnaire has been
        // completed.
        if(listener != null) {

            // Dismiss the keyboard.
            hideKeyboard();

            // Call the completion listener method.
            listener.onQuestionnaireCompleted(questionnaires, answersChanged);
        }

        // Indicate that the event was consumed.
        return true;
    }

    /**
     * For single-response questions a reset moves on to the next tab; multiple-response questions
     * wait for the user's done action.
     */
    @Override
    public void onQuestionReset(int questionNumber) {

        // Let the outside know an answer was changed.
        answersChanged = true;

        // In multi-select case, the user has to tap done.  In single select, we just advance to
        // the next page.
        if(!questions.get(questionNumber).getMultipleResponse()) {
            advanceToNextQuestion();
        }
    }

    ///
    /// Fragment overrides
    ///

    @Override
    public void onAttach(Activity activity) {
        // This runs before onCreate, so when state is restored, the banner title formatted here is
        // replaced by the saved title. The cast requires the host to be the patient activity; any
        // other activity makes it throw ClassCastException.
        super.onAttach(activity);

        // Get the patient from the patient activity.
        Patient patient = ((RoverPatientActivity)activity).getPatient();

        // Format the patient banner.
        title = new PatientBannerFormatter(getContext()).format(PatientBannerFormatter.Format.DEFAULT_PATIENT_FORMAT, patient, true, false).toString();

        // Get a reference to the completion listener fragment.
        if(getTargetFragment() instanceof CompletionListener) {
            listener = (CompletionListener)getTargetFragment();
        } else {
            // Completion is reported only to the target fragment, so attaching without one that
            // implements CompletionListener fails at once.
            throw new IllegalStateException(CollectionQuestionnaireFragment.class.getName() + " should have a target fragment that implements " + CompletionListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The question list is built before the adapter is created, because the adapter receives
        // the questions list and the QuestionHost methods index into it.
        super.onCreate(savedInstanceState);

        // Get the set of questionnaires that will be presented. All of the questions in the set
        // are gathered into a flat array list and treated as a group.
        Bundle arguments = getArguments();
        // The arguments come from createArguments; without them there are no questionnaires to
        // show.
        if(arguments == null) {
            throw new IllegalStateException("Required arguments were not passed to " + CollectionQuestionnaireFragment.class.getName());
        }

        // Get the arguments.
        questionnaires = (ArrayList<LabQuestionnaire>)arguments.getSerializable(ARG_QUESTIONNAIRES);

        // Build the question list.
        buildQuestionList();

        // Create the adapter.
        pagerAdapter = new LabQuestionPagerAdapter(getChildFragmentManager(), questions);

        // If restoring state, get the cached title.
        if(savedInstanceState != null) {
            // A restored position takes priority over the initial question number argument, so
            // recreation keeps the user on the same tab.
            title = savedInstanceState.getString(SAVED_STATE_TITLE);

            // Get the saved current question number.
            int currentQuestionNumber = savedInstanceState.getInt(SAVED_STATE_CURRENT_QUESTION_NUMBER);

            // Tell the adapter what question number was saved.
            pagerAdapter.setCurrentPosition(currentQuestionNumber);
        } else {

            // Set the current question number from the argument bundle.
            int questionNumberArg = arguments.getInt(ARG_CURRENT_QUESTION_NUMBER);
            pagerAdapter.setCurrentPosition(questionNumberArg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the pager needs its adapter before setupWithViewPager creates tabs
        // from it, and setupTabs needs those tabs to exist.
        View view = inflater.inflate(AppLayouts.collectionQuestionnaireFragment, container, false);

        // Setup the view pager and attach it to the tab layout.
        tabLayout = view.findViewById(AppIds.questionTabs);
        viewPager = view.findViewById(AppIds.questionPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);

        // Attach a listener to the tab layout to listen for selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Whether the tab is picked by touch, by advanceToNextQuestion or by onResume, this
            // moves the pager and refreshes the toolbar and icons. It also stores the position in
            // the adapter, where onSaveInstanceState and advanceToNextQuestion read it.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Get the selected page.
                int selectedPage = tab.getPosition();

                // Set the current page for the view pager.
                viewPager.setCurrentItem(selectedPage);

                // Show the current page, which also shows the comment icon on its tab.
                showPage(selectedPage);

                // Update the current item on the adapter.
                pagerAdapter.setCurrentPosition(selectedPage);
            }

            // The tab that loses selection has its comment icon hidden, so only the selected tab
            // shows one.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Hide the keyboard when the current tab is unselected.
                hideKeyboard();

                // Update the comment icon for the unselected tab.
                int unselectedPage = tab.getPosition();
                boolean answered = pagerAdapter.getQuestion(unselectedPage).isQuestionAnswered();
                updateTabIcons(unselectedPage, answered, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Adjust the width of tabs to fit the screen.
        setupTabs();

        return view;
    }

    @Override
    public void onDetach() {
        // After detach, completion is no longer reported, though onBackPressed still consumes
        // back.
        super.onDetach();

        // Null the listener.
        listener = null;
    }

    @Override
    public void onPause() {
        // Puts back the side navigation state captured in onResume, undoing the disable made
        // there.
        super.onPause();

        // Restore the side navigation state if needed.
        if(getActivity() instanceof RoverPatientActivity) {
            ((RoverPatientActivity)getActivity()).setSideNavigationEnabled(sideNavigationWasEnabled);
        }
    }

    /**
     * Cached value indicating if the side navigation was enabled prior to being set to disabled.
     */
    private boolean sideNavigationWasEnabled;

    @Override
    public void onResume() {
        // Side navigation is disabled while questions are shown; its prior state is saved first so
        // onPause can restore it.
        super.onResume();

        // Disable side navigation.
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof RoverPatientActivity) {
            RoverPatientActivity roverActivity = (RoverPatientActivity)fragmentActivity;
            sideNavigationWasEnabled = roverActivity.isSideNavigationEnabled();
            roverActivity.setSideNavigationEnabled(false);
        }

        // Update the toolbar.
        int position = pagerAdapter.getCurrentPosition();
        // After recreation the adapter holds the saved position while the tab layout may still
        // select tab 0, and selecting the saved tab runs onTabSelected. showPage runs either way,
        // so the toolbar is set even when the tab was already selected.
        if(position != tabLayout.getSelectedTabPosition()) {
            tabLayout.getTabAt(position).select();
        }
        showPage(position);
    }

    /**
     * Saves the title and the adapter position under the keys that onCreate reads when it restores
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Cache the title.
        outState.putString(SAVED_STATE_TITLE, title);

        // Save the current item.
        outState.putInt(SAVED_STATE_CURRENT_QUESTION_NUMBER, pagerAdapter.getCurrentPosition());

        // Base class call.
        super.onSaveInstanceState(outState);
    }

    /**
     * The interface implemented by the host fragment.
     */
    public interface CompletionListener {

        /**
         * Invoked when the user completes the set of questionnaires.
         */
        void onQuestionnaireCompleted(ArrayList<LabQuestionnaire> questionnaires, boolean answersChanged);
    }
}
