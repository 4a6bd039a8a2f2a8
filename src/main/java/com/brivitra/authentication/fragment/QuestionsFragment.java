/*
 * Runs the challenge-question step: it fetches questions for the controller's login id, builds one
 * QuestionView per question, and submits the typed answers. questions and answers are parallel
 * lists indexed by question position, and every edit writes back through setAnswer, so canSubmit
 * can require all answers to be non-empty. Loading starts from refreshSubmitState once a login id
 * exists or after a failed attempt sets needsNewQuestions. onQuestionsLoaded falls back to dummy
 * questions when the real list is empty. Answers, questions and load flags survive recreation
 * through the saved state Bundle, and onStart rebuilds the rows from them.
 */
package com.brivitra.authentication.fragment;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brivitra.authentication.AuthColors;
import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthLayouts;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.command.AnswerChallengeQuestions;
import com.brivitra.authentication.command.GetQuestions;
import com.brivitra.authentication.model.AuthenticationQuestion;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment2;
import com.brivitra.haiku.android.text.BundleUtils;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.util.EnumUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Offers a question authentication that can provide dynamic questions or fallback questions if
 * necessary.
 */
public class QuestionsFragment
        extends AuthenticationDeviceFragment
        implements AnswerChallengeQuestions.Callback, AlertDialogFragment2.ResultListener {

    /**
     * Holds the QuestionView rows; set in onCreateView and emptied and refilled by showQuestions.
     */
    private ViewGroup questionsContainer;

    /**
     * Same order as answers; an answer's index is its question's position from indexOf.
     */
    private List<AuthenticationQuestion> questions;
    /**
     * Created in onQuestionsLoaded with one null entry per question; null and empty entries both
     * block submission.
     */
    private ArrayList<String> answers;
    /**
     * True from loadQuestions until onQuestionsLoaded runs, which prevents overlapping loads.
     */
    private boolean isLoadingQuestions;
    /**
     * Set by handleInput after a failed attempt so the next refresh fetches a new set even though
     * questions are already loaded.
     */
    private boolean needsNewQuestions;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment.
     */
    private final Handler handler = new Handler();
    private String userCheckErrorMessage;

    /**
     * List.indexOf compares with equals, so two equal questions both map to the first index.
     */
    private int indexOfQuestion(AuthenticationQuestion question) {
        return questions.indexOf(question);
    }

    private boolean hasQuestions() {
        return questions != null && !questions.isEmpty();
    }

    /**
     * Null text is stored as an empty string, so edits never put a null into answers.
     */
    private void setAnswer(AuthenticationQuestion question, String answer) {
        int index = indexOfQuestion(question);
        if (answer == null) {
            answer = "";
        }
        answers.set(index, answer);
    }

    /**
     * Loads only when no load is running and either a reload was requested or a login id exists
     * with no questions yet; && binds tighter than ||, so needsNewQuestions alone is enough.
     * Example: loading false, needsNewQuestions false, login id "abc", questions null gives true.
     */
    private boolean canLoadQuestions() {
        if (isLoadingQuestions) {
            return false;
        } else {
            return needsNewQuestions || !TextUtils.isEmpty(getController().getLoginId()) && !hasQuestions();
        }
    }

    private void showRetryPrompt() {
        String message = getString(AuthStrings.submit_answers_failed);
        String retry = getString(AuthStrings.retry);
        // Retry re-sends the current answers through submitDevice.
        showSnackbarWithAction(message, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user just chose to submit again.
                submitDevice();
            }
        });
    }

    @Override
    protected String getStepSubtitle() {
        return getString(AuthStrings.questions_subtitle);
    }

    @Override
    protected void collapseContainer() {
        super.collapseContainer();

        // Focus the first answer field and show the keyboard once the views are laid out.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Guards against an empty container or a first child that is not a question row.
                if (questionsContainer.getChildCount() > 0 && questionsContainer.getChildAt(0) instanceof QuestionView) {
                    ((QuestionView) questionsContainer.getChildAt(0)).focusAnswer();
                }
            }
        });
    }

    /**
     * Called with a failure message: shows it in an alert dialog when a host activity is
     * available, otherwise as a long toast. An empty message skips the display but still forces a
     * new question set.
     */
    @Override
    protected void handleInput(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (getHaikuActivity() == null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            } else {
                String title = getString(AuthStrings.alert_title);
                AlertDialogFragment2.Companion.showMessage(getChildFragmentManager(), title, message);
            }
        }

        // The flag makes canLoadQuestions true, so the refresh below starts a new load
        // immediately.
        needsNewQuestions = true;
        refreshSubmitState();
    }

    private void showQuestions() {
        if (!hasQuestions()) {
            // Precondition: questions must already be loaded.
            throw new IllegalStateException("Can't show questions if we haven't loaded them yet.");
        } else {
            questionsContainer.removeAllViews();
            for (int n = 0; n < questions.size(); n++) {
                boolean isLast = (n == questions.size() - 1);
                AuthenticationQuestion question = questions.get(n);
                // Looks the answer up by question, so answers restored after recreation reappear
                // in their fields.
                String answer = answers.get(indexOfQuestion(question));
                questionsContainer.addView(new QuestionView(getContext(), question, answer, isLast));
            }
        }
        // Enables the newly added rows; the change is posted, so it applies after this call
        // returns.
        setAuthenticating(true);
    }

    /**
     * True whenever nothing answerable is on screen: no list, an empty list, a pending reload or a
     * load in progress.
     */
    protected boolean isQuestionsUnavailable() {
        return questions == null || questions.isEmpty() || needsNewQuestions || isLoadingQuestions;
    }

    @Override
    protected boolean refreshSubmitState() {
        // Select it if possible.
        super.refreshSubmitState();

        // Returns true while a load is running or has just been started here, false otherwise.
        if (isLoadingQuestions) {
            return true;
        }

        // Load it if possible.
        if (canLoadQuestions()) {
            loadQuestions();
            return true;
        }

        return false;
    }

    @Override
    protected void setAuthenticating(final boolean authenticating) {
        // Post the changes so they are applied on the handler's (main) thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Walks the container when the runnable runs, so rows added before then are
                // covered too.
                for (int n = 0; n < questionsContainer.getChildCount(); n++) {
                    View child = questionsContainer.getChildAt(n);
                    if (child != null) {
                        child.setEnabled(authenticating);
                    }
                }
            }
        });
    }

    @Override
    protected boolean canSubmit() {
        // Every answer must be non-empty; a null entry from a newly created list counts as empty.
        if (!super.canSubmit()) {
            return false;
        } else if (isQuestionsUnavailable()) {
            return false;
        } else {
            for (String answer : answers) {
                if (TextUtils.isEmpty(answer)) {
                    return false;
                }
            }
            return true;
        }
    }

    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Login.GetQuestions")
    private void onQuestionsLoaded(Command<? extends GetQuestions.Request, ? extends GetQuestions.Response> cmd) {
        hideBusyIndicator();
        isLoadingQuestions = false;
        needsNewQuestions = false;

        if (cmd.hasError()) {
            // Only fail if this is the active device.
            if (isActiveDevice()) {
                failDevice(getString(AuthStrings.questions_load_failed));
            }

            return;
        }

        GetQuestions.Response response = cmd.getResponse();
        // Replaces the list with the server's list, so the questions may come from either
        // getQuestions or getDummyQuestions.
        questions = response.getQuestions();

        // If the response has no questions, fall back to the dummy questions.
        if (questions == null || questions.isEmpty()) {
            questions = response.getDummyQuestions();
        }

        // If we still don't have any valid questions, there's a problem and we can't proceed.
        if (questions == null || questions.isEmpty()) {
            // Unlike a command error, an empty result fails the device even when it is not the
            // active one.
            failDevice(getString(AuthStrings.questions_load_failed));
        } else {
            // New answers list sized to the questions and filled with nulls, so earlier answers
            // are discarded.
            answers = new ArrayList<>(Arrays.asList(new String[questions.size()]));

            showQuestions();
            onDeviceSelected();
        }
    }

    private void loadQuestions() {
        // Precondition: canLoadQuestions must be true, which refreshSubmitState checks before
        // calling.
        if (!canLoadQuestions()) {
            throw new IllegalStateException("Trying to load questions when we shouldn't be!");
        } else {
            isLoadingQuestions = true;

            // The busy indicator is shown only for the active device; onQuestionsLoaded hides it
            // on every completion.
            if (isActiveDevice()) {
                showBusyIndicator();
            }

            int userId = getController().getUserIdRequired();
            // Requests questions for the current login id and required user id value; the result
            // is handled in onQuestionsLoaded.
            GetQuestions.create(getEpicConnection(), getController().getLoginId(), userId).beginExecuteWithEvents(this);
        }
    }

    @Override
    protected void submitDevice() {
        submitAnswers(getController().getLoginId());
    }

    private void submitAnswers(String loginID) {
        // Ignores submits once the device is done, such as a retry tap that arrives late.
        if (isDeviceDone()) {
           return;
        }

        // Disables the rows and marks the step as in progress before sending.
        setAuthenticating(false);
        startAuthenticating();

        // LinkedHashMap keeps the questions in display order; the local name shadows the field, so
        // the loop reads the field through this.questions.
        Map<AuthenticationQuestion, String> questions = new LinkedHashMap<>();
        for (AuthenticationQuestion question : this.questions) {
            questions.put(question, answers.get(indexOfQuestion(question)));
        }

        // Converts the required user id value into the requirement enum sent with the answers.
        AuthenticationRequirement settings = EnumUtils.fromValue(AuthenticationRequirement.class, getController().getUserIdRequired());
        AnswerChallengeQuestions.Companion.execute(getEpicSettings(), getEpicConnection(), this, loginID, settings, getDeviceId(), questions, getController().isDifferentUserAllowed(), getEpicSettings().getUserID());
    }

    @Override
    public void onAnswerResult(String message, boolean canRetry) {
        // A retryable rejection counts as a failed attempt; otherwise the device fails outright
        // with the message.
        if (canRetry) {
            handleFailedAttempt(message);
        } else {
            failDevice(message);
        }
        refreshFallbackState();
    }

    @Override
    public void onLoadFailed() {
        // Offers to resend the same answers through the retry snackbar.
        showRetryPrompt();
        refreshFallbackState();
    }

    @Override
    public void onEmpIdEntered(String empID) {
        // Success path: stores the returned id, completes the device, then refreshes the fallback
        // state.
        getController().setUserId(empID);
        completeDevice();
        refreshFallbackState();
    }

    @Override
    public void onDialogClosed(AlertDialogFragment2 dialogFragment) {

    }

    @Override
    protected int getContentLayoutRes() {
        return AuthLayouts.questions_authentication;
    }

    @Override
    protected int getTitleRes() {
        return AuthStrings.questions_title;
    }

    @Override
    protected int getMaxAttempts() {
        // Reports a limit of two attempts to the base class.
        return 2;
    }

    /**
     * One question row; as an inner class it can write answers back through the enclosing
     * fragment's setAnswer.
     */
    private class QuestionView extends LinearLayout {
        private AuthenticationQuestion question;

        private TextView questionLabel;
        private EditText answerField;

        public QuestionView(Context context, AuthenticationQuestion question, String answer, boolean isLastQuestion) {
            super(context);
            bind(question, answer, isLastQuestion);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // A ViewGroup does not pass its enabled state to its children, so the answer field is
            // set explicitly.
            super.setEnabled(enabled);
            answerField.setEnabled(enabled);
        }

        private void populate(AuthenticationQuestion question, String answer) {
            // The field text is set here before bind adds the text watchers, so the initial fill
            // does not call setAnswer.
            this.question = question;
            questionLabel.setText(question.getText());
            answerField.setText(answer);
        }

        private void bind(AuthenticationQuestion question, String answer, boolean isLastQuestion) {
            // A null answer becomes empty so the field never shows null text.
            answer = answer == null ? "" : answer;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With attachToRoot true, inflate returns this row itself, so v is this LinearLayout
            // with the item inflated inside it.
            ViewGroup v = (ViewGroup) inflater.inflate(AuthLayouts.question_item, this, true);
            v.setLayoutTransition(new LayoutTransition());

            questionLabel = (TextView) v.findViewById(AuthIds.question_label);
            answerField = (EditText) v.findViewById(AuthIds.answer_field);

            populate(question, answer);

            answerField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Writes every change straight into answers, keyed by this row's question.
                    setAnswer(QuestionView.this.question, s.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });
            answerField.addTextChangedListener(textWatcher);

            answerField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // The label color follows the focus of its answer field.
                        questionLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), AuthColors.label_focused));
                    } else {
                        questionLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), AuthColors.label_unfocused));
                    }
                }
            });

            // Only the last field gets the done action and the editor listener; the others use the
            // next action to move to the following field.
            if (isLastQuestion) {
                answerField.setOnEditorActionListener(editorActionListener);
                answerField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            } else {
                answerField.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }

            // Keep the field focusable so tapping the question label can focus it.
            answerField.setFocusable(true);
            answerField.setFocusableInTouchMode(true);

            questionLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing when the field already has focus, so repeated taps on the label
                    // do not request focus again.
                    if (answerField.isFocused()) {
                        return;
                    }

                    answerField.setFocusableInTouchMode(true);
                    answerField.requestFocus();
                    KeyboardUtils.showKeyboard(getContext(), answerField);
                }
            });
        }

        private void focusAnswer() {
            if (getContext() == null) {
                // This view was destroyed or not created.
                return;
            }
            // Gives the field focus and opens the keyboard for it.
            answerField.requestFocus();
            KeyboardUtils.showKeyboard(getContext(), answerField);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the state written in onSaveInstanceState; questions come back as an array
        // wrapped by Arrays.asList, which has a fixed size.
        if (savedInstanceState != null) {
            answers = savedInstanceState.getStringArrayList("AuthenticationAnswers");
            isLoadingQuestions = false;
            needsNewQuestions = savedInstanceState.getBoolean("NeedsNewQuestions", false) || savedInstanceState.getBoolean("IsLoadingQuestions", false);
            userCheckErrorMessage = savedInstanceState.getString("UserCheckErrorMessage");
            AuthenticationQuestion[] validQuestions = BundleUtils.getSerializable(savedInstanceState, "AuthenticationQuestions", AuthenticationQuestion[].class);
            if (validQuestions != null) {
                questions = Arrays.asList(validQuestions);
            }
        } else {
            // Fresh start: no answers and no load pending.
            answers = null;
            isLoadingQuestions = false;
            needsNewQuestions = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // The base view must exist because questions_container is looked up in it.
        if (parentView == null) {
            throw new IllegalStateException("View must be inflated");
        }

        // onStart and setAuthenticating dereference this container, so the base layout must
        // contain questions_container.
        questionsContainer = (ViewGroup) parentView.findViewById(AuthIds.questions_container);
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("AuthenticationAnswers", answers);
        outState.putBoolean("IsLoadingQuestions", isLoadingQuestions);
        outState.putBoolean("NeedsNewQuestions", needsNewQuestions);
        outState.putString("UserCheckErrorMessage", userCheckErrorMessage);
        if (questions != null) {
            outState.putSerializable("AuthenticationQuestions", questions.toArray(new AuthenticationQuestion[0]));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the rows on every start, so restored or already-loaded questions reappear with
        // their answers.
        if (hasQuestions()) {
            showQuestions();
        }
    }
}
