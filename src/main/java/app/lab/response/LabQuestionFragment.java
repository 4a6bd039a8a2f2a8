/*
 * Shows one lab question as a pager page. It reads its question number from its arguments, fetches
 * the question from the attached QuestionHost, and builds the prompt, a required marker, a comment
 * indicator and a response widget chosen by question type. User input comes back through the
 * ResponseHandler, CommentListener and ResponseListener callbacks and ends in commitAnswers.
 * commitAnswers copies the widget's responses onto the question and tells the host the question
 * number. For Category and Networked questions the fragment also runs the service searches and
 * routes their results to the widget. The host must be attached before onCreateView, or no
 * question, prompt or widget is set up.
 */
package app.lab.response;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.controls.DeepLinkNavigationHandler;
import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabQuestionnaire;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.android.infrastructure.command.SearchCategories;
import com.brivitra.haiku.android.infrastructure.command.SearchRecords;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.resource.ids.AppColors;
import app.lab.core.questions.AppDimens;
import com.brivitra.haiku.android.AppDrawables;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;
import app.alerts.core.LabHelper;
import app.core.graphics.ColorUtils;

/**
 * Each instance plays four roles for its page. It is response handler and search provider for its
 * widget, comment listener for AddCommentDialog, and response listener for selections.
 */
public class LabQuestionFragment extends DeepLinkNavigationHandler
        implements ResponseHandler, SearchProvider, AddCommentDialog.CommentListener,
                        ResponseDialog.ResponseListener {

//region Constants

    /// <summary>
    /// The arguments key for the question number that this fragment shows.
    /// </summary>
    public static final String ArgQuestionNumber = "CollectionQuestionNumber";

//endregion

//region Fields

    /// <summary>
    /// The layout in which responses go.
    /// </summary>
    private LinearLayout responseContainer;

    /// <summary>
    /// Shown when the question is required and does not yet have an answer.
    /// </summary>
    private TextView requiredIndicator;

    /// <summary>
    /// Tapped to add or edit comments.
    /// </summary>
    private TextView commentIndicator;

    /// <summary>
    /// The question this fragment shows.
    /// </summary>
    private LabQuestion question;

    /// <summary>
    /// Whether the view has been created.
    /// </summary>
    private boolean viewCreated;

    /// <summary>
    /// The response widget for the question.
    /// </summary>
    private ResponseView responseWidget;

    /// <summary>
    /// Hosts one of these.
    /// </summary>
    private QuestionHost host;

    /// <summary>
    /// The number of the question this is showing.
    /// </summary>
    private int questionNumber;

    /// <summary>
    /// The object receiving search results for the currently shown question.
    /// </summary>
    private SearchResultsListener searchProvider;

//endregion

//region Public Methods

    /// <summary>
    /// Constructs an arguments bundle with the presented question number.
    /// </summary>
    public static Bundle createArguments(int questionNumber) {
        // Only the question number is stored; the question itself is looked up from the host in
        // onCreateView.
        Bundle args = new Bundle();
        args.putInt(ArgQuestionNumber, questionNumber);
        return args;
    }

//endregion

//region Search Methods

    /// <summary>
    /// Handles the callback from the service for a command that sought searchable categories.
    /// </summary>
    private void handleCategoriesResponse(
            Command<SearchCategories.Request, SearchCategories.Response> command) {
        // searchProvider is set only when a Category or Networked widget is built, so on any other
        // page the results are ignored.
        if (searchProvider != null) {
            if (command.hasError()) {
                searchProvider.onSearchCleared();
            }
            else {
                SearchCategories.Response response = command.getResponse();
                // The returned array is copied into a new mutable list before it reaches the
                // listener.
                searchProvider.onCategoriesLoaded(new ArrayList<>(Arrays.asList(response.getCategories())));
            }
        }
    }

    ///<summary>
    /// Handles the callback from the service for a command that sought matches
    /// for a question response.
    ///</summary>
    private void handleRecordsResponse(
            Command<SearchRecords.Request, SearchRecords.Response> command) {
        if (searchProvider != null) {
            if (command.hasError()) {
                searchProvider.onSearchCleared();
            }
            else {
                SearchRecords.Response response = command.getResponse();
                // This passes both the page of records and the total count that the service
                // reported.
                searchProvider.onSearchResults(response.getRecords(), response.getTotal());
            }
        }
    }

    ///<summary>
    /// Request the service for a list of available categories of things that can be searched for
    /// a given question.
    ///</summary>
    @Override
    public void startSearch(String searchValue,
                            SearchCategories.Context context, HashMap<String, String> possibleResponses) {
        // Each call starts a new asynchronous command, and its outcome comes back through
        // handleCategoriesResponse.
        SearchCategories.Request request =
                new SearchCategories.Request(searchValue, context, possibleResponses);
        Command<SearchCategories.Request, SearchCategories.Response> command =
                new Command<SearchCategories.Request, SearchCategories.Response>(
                        getHaikuApplication().getEpicConnection(),
                        "Epic.Mobile.Core.SearchCategories",
                        request,
                        SearchCategories.Response.class);
        // The callback works on the fragment instance handed back to it, not on the enclosing
        // reference.
        command.beginExecute(this,
                new ServiceCallback<SearchCategories.Request, SearchCategories.Response, LabQuestionFragment>() {
                    @Override
                    public void didFinish(LabQuestionFragment thisActivity,
                                          Command<SearchCategories.Request,
                                                  SearchCategories.Response> command) {
                        thisActivity.handleCategoriesResponse(command);
                    }
                });
    }

    ///<summary>
    /// Fetches search results for a given search request, starting at the given index.
    ///</summary>
    @Override
    public void startSearchFrom(String searchValue,
                                ProblemRequest inProgressRequest, long startIndex,
                                HashMap<String, String> context) {
        // startIndex, together with the in-progress request, lets the widget ask for records past
        // those already loaded; the results arrive in handleRecordsResponse.
        SearchRecords.Request request =
                new SearchRecords.Request(searchValue, inProgressRequest, startIndex, context);
        Command<SearchRecords.Request, SearchRecords.Response> command =
                new Command<SearchRecords.Request, SearchRecords.Response>(
                        getHaikuApplication().getEpicConnection(),
                        "Epic.Mobile.Core.SearchRecords",
                        request,
                        SearchRecords.Response.class);
        command.beginExecute(this,
                new ServiceCallback<SearchRecords.Request, SearchRecords.Response, LabQuestionFragment>() {
                    @Override
                    public void didFinish(LabQuestionFragment thisActivity,
                                          Command<SearchRecords.Request,
                                                  SearchRecords.Response> command) {
                        thisActivity.handleRecordsResponse(command);
                    }
                });
    }

//endregion

//region Utility Methods

    /// <summary>
    /// Updates all indicators to reflect the current state of the question and passes the
    /// question to the response widget.
    /// </summary>
    private void updateStatus() {
        // This dereferences question, so the question must already have been loaded from the host.
        updateRequiredIndicator();
        // The single comment indicator applies only to single-response questions whose display
        // mode is not DisplayNone. Multiple-response comments travel with each code item instead,
        // as collectAnswers shows.
        boolean showCommentIndicator = !question.getMultipleResponse() && (question.getCommentDisplay() !=
                LabQuestionnaire.CommentDisplayMode.DisplayNone);
        // The icon is filled only when the first comment is non-empty, so a comment list of [""]
        // still shows the empty icon.
        updateCommentIndicator(showCommentIndicator, question.hasComments() &&
                !TextUtils.isEmpty(question.getComments().get(0)));

        // responseWidget is null when no widget matched the question type, but the indicators are
        // still updated.
        if (responseWidget != null) {
            responseWidget.bindQuestion(question);
        }
    }

    /// <summary>
    /// Displays a modal dialog that lets the user type in a comment for the first answer.
    /// </summary>
    private void showCommentDialog() {
        // The answer index is always 0 here, matching the one-entry comment list that
        // onCommentSubmitted builds.
        AddCommentDialog dialog = new AddCommentDialog();
        // When there are no comments yet, the dialog starts from an empty string, not null.
        String comment = (question.hasComments()) ? question.getComments().get(0) : "";
        dialog.setArguments(AddCommentDialog.createArguments(comment, 0));
        // AddCommentDialog.onAttach needs this fragment as its target and throws without it.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), AddCommentDialog.class.getName());
    }

    /// <summary>
    /// Updates the required indicator when the question changes.
    /// </summary>
    private void updateRequiredIndicator() {
        // Before the question is loaded, this does nothing.
        if (question != null) {
            // For example, a required question with no answer shows the marker. Once it is
            // answered, or if it is not required, the marker is GONE and takes no space.
            boolean show =  question.getRequired() && !question.isQuestionAnswered();

            requiredIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /// <summary>
    /// Constructs the appropriate response widget to accompany the question, with this fragment
    /// as its host and response handler.
    /// </summary>
    private void createResponseWidget() {
        // A multiple-response question gets one container view whatever its type, with this
        // fragment as host. Other questions get a widget chosen by type.
        if (question.getMultipleResponse()) {
            responseWidget = new MultipleResponseView(getContext());
            ((MultipleResponseView) responseWidget).setHostFragment(this);
        }
        else {
            responseWidget = createWidgetForType(question.getType(), getContext());
        }

        // With no widget, nothing is added to the container and no handler is set, so the page
        // shows only the prompt.
        if (responseWidget != null) {
            responseWidget.setResponseHandler(this);
            responseContainer.addView(responseWidget.getResponseView());
        }
    }

    /// <summary>
    /// Constructs the appropriate response view for the given question type.
    /// </summary>
    public ResponseView createWidgetForType(LabQuestion.QuestionType type, Context context) {
        // view stays null for any type not listed below.
        ResponseView view = null;

        switch (type) {
            case Date:
            case Time:
                // Date and Time share one view; their formatted values are produced later by
                // formatResponses.
                view = new DateTimeResponseView(context);
                break;
            case FreeText:
                view = new TextResponseView(context);
                break;
            case CustomList:
            case YesNo:
                view = new ResponseInputView(context);
                break;
            case Category:
            // Only these two types wire up search. The view becomes the receiver of search results
            // and calls back into this fragment to start searches. Each call for one of these
            // types replaces searchProvider.
            case Networked:
                view = new ResponseInputView(context);
                searchProvider = (SearchResultsListener) view;
                ((ResponseInputView) view).setSearchProvider(this);
                break;
            case Numeric:
                // Numeric questions use FreeTextResponseView, while FreeText questions use
                // TextResponseView.
                view = new FreeTextResponseView(context);
                break;
        }

        return view;
    }

    /// <summary>
    /// Displays or hides the comment indicator. Renders the comment indicator as "filled" if
    /// there is a comment.
    /// </summary>
    /// <param name="show"> Whether to show the comment indicator. If false, it is hidden. </param>
    /// <param name="hasComment"> Whether the question already has a comment and will get the "filled" UI appearance. </param>
    private void updateCommentIndicator(boolean show, boolean hasComment) {
        if (show) {
            String label;
            int drawable;

            // The label and the icon are picked as a pair from whether a comment exists.
            if (hasComment) {
                label = getString(AppStrings.CommentDescription1);
                drawable = AppDrawables.CommentFilled;
            }
            else {
                label = getString(AppStrings.CommentDescription0);
                drawable = AppDrawables.CommentEmpty;
            }

            commentIndicator.setText(label);
            // Only the left drawable is set; the top, right and bottom slots are cleared.
            commentIndicator.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

            //
            // Allow theming.
            //
            for (Drawable d : commentIndicator.getCompoundDrawables()) {
                if (d != null) {
                    d.setColorFilter(
                            new PorterDuffColorFilter(ColorUtils.resolveColor(getContext(), AppColors.TextDark),
                                                                                PorterDuff.Mode.SRC_IN));
                }
            }

            commentIndicator.setVisibility(View.VISIBLE);
        }
        //
        // Otherwise, hide the indicator.
        //
        else {
            // GONE rather than INVISIBLE, so the hidden indicator takes no space.
            commentIndicator.setVisibility(View.GONE);
        }
    }

    /// <summary>
    /// Collects the responses that constitute the answer to this question and commits them to
    /// the question. Updates the UI to reflect the addition of an answer to the question.
    /// </summary>
    private void commitAnswers() {
        // Collecting must come first, because updateRequiredIndicator reads isQuestionAnswered,
        // which sees the new answers only after collectAnswers has stored them.
        collectAnswers();

        //
        // Show or hide the required indicator now that the answer has changed.
        //
        updateRequiredIndicator();

        if (host != null) {
            // The host is told only after the question is updated, so it sees the new answers.
            host.onAnswerSaved(questionNumber);
        }
    }

    ///<summary>
    /// Collects responses from the response entry widget and updates the currently shown question.
    ///</summary>
    private void collectAnswers() {
        // Without a widget, the question's answers are left as they were.
        if (responseWidget != null) {
            ArrayList<String> answers = new ArrayList<String>();
            ArrayList<String> formattedAnswers = new ArrayList<String>();
            ArrayList<String> comments = new ArrayList<String>();

            ArrayList<LabCodeItem> codeItems = responseWidget.getResponses();
            // Formatting runs before the loop because the loop reads getFormattedValue from these
            // same items.
            formatResponses(codeItems);

            for (LabCodeItem codeItem : codeItems) {
                answers.add(codeItem.getCode());
                formattedAnswers.add(codeItem.getName());

                if (question.getMultipleResponse()) {
                    // Per-answer comments are gathered only for multiple-response questions. A
                    // single-response question keeps the comment list that onCommentSubmitted set.
                    comments.add(codeItem.getDescription());
                }
            }

            // Answers and formatted answers are parallel lists in widget order; two selected items
            // give two entries in each.
            question.setAnswers(answers);
            question.setFormattedAnswers(formattedAnswers);

            if (question.getMultipleResponse()) {
                // This replaces the whole comment list, so its length matches the answers list.
                question.setComments(comments);
            }
        }
    }

    /// <summary>
    /// Sets the formatted answers on the given results to be the lab-formatted date or time
    /// as needed by the current question.
    /// </summary>
    private void formatResponses(ArrayList<LabCodeItem> codeItems) {
        // Only Date and Time questions are reformatted. Items of any other type keep whatever
        // formatted value the widget gave them.
        if (question != null) {
            boolean isDate = question.getType() == LabQuestion.QuestionType.Date;
            boolean isTime = question.getType() == LabQuestion.QuestionType.Time;

            if (isDate || isTime) {
                // The settings are read once and reused for every item.
                LabSettings settings = LabHelper.getSettings(this);

                for (LabCodeItem codeItem : codeItems) {
                    if (isDate) {
                        String formatted = LabHelper.formatDate(codeItem.getCode(), getContext(), settings);
                        codeItem.setName(formatted);
                    }
                    else {
                        String formatted = LabHelper.formatTime(codeItem.getCode(), getContext(), settings);
                        codeItem.setName(formatted);
                    }
                }
            }
        }
    }

//endregion

//region Overrides

    /// <summary>
    /// When attached, keeps the fragment host if it is a question host.
    /// </summary>
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a host that implements QuestionHost is kept. Otherwise host stays null and the
        // question is never loaded.
        if (getFragmentHost() != null && getFragmentHost() instanceof QuestionHost) {
            this.host = (QuestionHost) getFragmentHost();
        }
    }

    /// <summary>
    /// Verifies that we were passed the current question number.
    /// </summary>
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails early because the question number is the only link to the host's question.
        if (getArguments() == null) {
            throw new IllegalStateException("Required arguments were not passed to " +
                    LabQuestionFragment.class.getName());
        }
        // getInt returns 0 if the key is missing.
        this.questionNumber = getArguments().getInt(ArgQuestionNumber);
    }

    /// <summary>
    /// Inflates the fragment layout and builds the associated response widget.
    /// </summary>
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (this.host != null) {
            // The question is fetched every time the view is created. With no host it stays null,
            // and the page is built without a prompt or widget.
            this.question = this.host.getQuestion(this.questionNumber);
        }

        View view = inflater.inflate(AppLayouts.LabQuestion, container, false);

        //Just like comment card we want to close the keyboard when user tap outside text question
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes taps on the page background, so they only hide the
                // keyboard.
                KeyboardUtils.hideKeyboard(getContext(), v);
                return true;
            }
        });

        requiredIndicator = (TextView) view.findViewById(AppIds.RequiredSymbol);
        commentIndicator = (TextView) view.findViewById(AppIds.CommentDescription);
        responseContainer = (LinearLayout) view.findViewById(AppIds.ResponseContainer);
        // Tapping the indicator opens the comment dialog; the indicator can be tapped only while
        // updateCommentIndicator shows it.
        commentIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        if (question != null) {
            //Initialize the text view
            TextView questionPromptLabel = (TextView) view.findViewById(AppIds.QuestionPrompt);

            int padding;
            int maxLines;
            int orientation = this.getResources().getConfiguration().orientation;

            //if configuration is for landscape mode
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                padding = getResources().getDimensionPixelSize(AppDimens.LabQuestionPromptPaddingHalf);
                maxLines = 2;
            } else {
                padding = getResources().getDimensionPixelSize(AppDimens.LabQuestionPromptPadding);
                maxLines = 4;
            }

            questionPromptLabel.setMaxLines(maxLines);
            questionPromptLabel.setPadding(0, padding, 0, padding);
            questionPromptLabel.setText(question.getPrompt());
            AccessibilityUtils.applyContentDescription(questionPromptLabel, question.getPrompt());
            createResponseWidget();
        }

        // This flag is set last, so setUserVisibleHint touches the views only after they exist.
        this.viewCreated = true;
        return view;
    }

    /// <summary>
    /// Drops the host when detached.
    /// </summary>
    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, commitAnswers and onDoneClicked still run, but they no longer notify a
        // host.
        this.host = null;
    }

    /// <summary>
    /// When the fragment resumes, update indicators.
    /// </summary>
    @Override
    public void onResume() {
        super.onResume();
        // The indicators are refreshed every time the page resumes with a loaded question.
        if (question != null) {
            updateStatus();
        }
    }

    /// <summary>
    /// Refreshes the indicators and tells the response widget when the page's visibility changes.
    /// </summary>
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //
        // Don't try to change anything if the view does not yet exist.
        //
        if (!this.viewCreated) {
            // The pager can call this before onCreateView, while the indicator and container
            // fields are still null.
            return;
        }

        //
        // When the view becomes visible...
        //
        if (isVisibleToUser) {
            // On becoming visible, the indicators refresh before the widget is told. When hiding,
            // the order is reversed and the widget hears first.
            if (question != null) {
                updateStatus();
            }

            if (responseWidget != null) {
                responseWidget.onVisibilityChanged(true, false);
            }
        }
        //
        // Update when the view becomes invisible.
        //
        else {
            if (responseWidget != null) {
                responseWidget.onVisibilityChanged(false, false);
            }
            if (question != null) {
                updateStatus();
            }
        }
    }

//endregion

//region CommentListener Implementation

    /// <summary>
    /// For multiple-response questions, passes the comment on to the response widget. Otherwise,
    /// stores the comment on the question and updates the comment indicator. Then commits the answers.
    /// </summary>
    @Override
    public void onCommentSubmitted(String commentValue, int indexWithinAnswersList) {
        // This requires the question to be loaded.
        if (question.getMultipleResponse()) {
            // For a multiple-response question, the comment is forwarded only if the widget
            // accepts comments. The index selects the answer within the widget's list.
            if (responseWidget instanceof AddCommentDialog.CommentListener) {
                ((AddCommentDialog.CommentListener) responseWidget)
                        .onCommentSubmitted(commentValue, indexWithinAnswersList);
            }
        }
        else {
            // Earlier comments are replaced by a list holding only this one, even when it is
            // empty.
            ArrayList<String> comments = new ArrayList<>();
            comments.add(commentValue);
            question.setComments(comments);
            // The icon is filled only for a non-empty comment, so submitting "" switches it back
            // to empty.
            updateCommentIndicator(true, !TextUtils.isEmpty(commentValue));
        }

        // This runs for both kinds of question, so the host is always told of the save. For
        // multiple-response questions, collectAnswers then rereads the comments from the widget's
        // items.
        commitAnswers();
    }

//endregion

//region ResponseHandler Implementation
    /// <summary>
    /// Tells the host that this question should be reset.
    /// </summary>
    @Override
    public void onDoneClicked() {
        if (this.host != null) {
            // This only reports onQuestionReset to the host; the question itself is not changed
            // here.
            host.onQuestionReset(questionNumber);
        }
    }

    /// <summary>
    /// Commits the current answers and updates status.
    /// </summary>
    @Override
    public void onAnswerCleared() {
        // Clearing takes the same path as entering, so the required marker can reappear once the
        // last answer is removed.
        commitAnswers();
    }

    /// <summary>
    /// Commits the current answers and updates status.
    /// </summary>
    @Override
    public void onAnswerEntered() {
        commitAnswers();
    }

    /// <summary>
    /// Formats the selected responses and, for multiple-response questions, passes them on to
    /// the response widget.
    /// </summary>
    /// <param name="results"> The responses selected by the user. </param>
    /// <param name="answerCount"> Passed on to the response widget. </param>
    @Override
    public void onResponsesSelected(ArrayList<LabCodeItem> results, int answerCount) {
        // Results are formatted in place before forwarding, so Date and Time results carry
        // lab-formatted values. For single-response questions nothing more is done with them here.
        formatResponses(results);

        if (this.question != null && question.getMultipleResponse()) {
            if (responseWidget instanceof ResponseDialog.ResponseListener) {
                ((ResponseDialog.ResponseListener) responseWidget)
                        .onResponsesSelected(results, answerCount);
            }
        }
    }

//endregion

//region Nested Types

    /// <summary>
    /// A "host" that provides the questions shown by question fragments and is told when
    /// they change.
    /// </summary>
    public interface QuestionHost {

        /// <summary>
        /// Returns the question with the given number from among the questions
        /// being managed.
        /// </summary>
        public LabQuestion getQuestion(int questionNumber);

        /// <summary>
        /// Called when the user is done with the question.
        /// </summary>
        /// <param name="questionNumber"> The number of the question being shown. </param>
        public void onQuestionReset(int questionNumber);

        /// <summary>
        /// Called after an answer to a question has been saved.
        /// </summary>
        /// <param name="questionNumber"> Number of the question for which an answer was entered. </param>
        public void onAnswerSaved(int questionNumber);
    }

//endregion

}
