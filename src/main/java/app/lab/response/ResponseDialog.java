/*
 * Hosts an answer widget for one lab question in a dialog and returns the chosen items to the
 * fragment that opened it. The arguments from newInstance carry a question and the index of the
 * response being edited. The target fragment must be both the ResponseListener that receives
 * results and the LabQuestionFragment that builds the widget for the question type. As the widget
 * reports answers entered or cleared, the dialog copies them into its question and enables Save
 * and Clear only while the question counts as answered.
 */
package app.lab.response;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.haiku.android.text.KeyboardUtils;

import java.util.ArrayList;

public class ResponseDialog extends NavigationAwareDialog implements ResponseHandler {

    private static final String ARG_QUESTION = "MultipleResponseDialogLabQuestion";
    private static final String ARG_INDEX = "MultipleResponseDialogAnswerIndex";

    /**
     * Builds the argument bundle, not the dialog; pass it to setArguments. An index of -1 means
     * the result should be added rather than replace an existing response.
     */
    public static Bundle newInstance(LabQuestion question, int index) {
        Bundle b = new Bundle();
        b.putSerializable(ARG_QUESTION, question);
        b.putInt(ARG_INDEX, index);
        return b;
    }

    private ResponseListener listener;
    private LabQuestionFragment hostFragment;
    private ResponseView responseView;
    private LabQuestion question;
    private int answerIndex;
    private Button saveButton;
    private Button clearButton;

    /**
     * Both buttons follow question.isQuestionAnswered; nothing changes while the question is null.
     */
    private void updateButtons() {
        if (this.question != null) {
            boolean answered = this.question.isQuestionAnswered();
            this.saveButton.setEnabled(answered);
            this.clearButton.setEnabled(answered);
        }
    }

    /**
     * Writes the widget's codes and names into the question's answer lists in the same order and
     * leaves comments alone, so isQuestionAnswered reflects what the widget now holds.
     */
    private void syncAnswers() {
        if (this.responseView != null) {
            ArrayList<String> responses = new ArrayList<>();
            ArrayList<String> display = new ArrayList<>();
            ArrayList<LabCodeItem> items = this.responseView.getResponses();
            for (LabCodeItem item : items) {
                responses.add(item.getCode());
                display.add(item.getName());
            }
            question.setAnswers(responses);
            question.setFormattedAnswers(display);
        }

        updateButtons();
    }

    /**
     * An empty selection is never delivered, so saving with nothing entered just closes the
     * dialog.
     */
    private void submitResponses() {
        if (this.listener != null && this.responseView != null) {
            ArrayList<LabCodeItem> responses = this.responseView.getResponses();

            if (responses != null && !responses.isEmpty()) {
                this.listener.onResponsesSelected(responses, this.answerIndex);
            }
        }
    }

    @Override
    public void onAnswerCleared() {
        syncAnswers();
    }

    @Override
    public void onAnswerEntered() {
        syncAnswers();
    }

    /**
     * Fails at once unless the target fragment has both roles, so setTargetFragment must be called
     * before show.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getTargetFragment() instanceof ResponseListener) {
            this.listener = (ResponseListener) getTargetFragment();
        } else {
            throw new IllegalStateException(
                    ResponseDialog.class.getName()
                    + " should have a target fragment that implements "
                    + ResponseListener.class.getName()
            );
        }

        if (getTargetFragment() instanceof LabQuestionFragment) {
            this.hostFragment = (LabQuestionFragment) getTargetFragment();
        } else {
            throw new IllegalStateException(
                    ResponseDialog.class.getName()
                    + " should have a target fragment that is an instance of "
                    + LabQuestionFragment.class.getName()
            );
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;

        if (getArguments() == null) {
            throw new IllegalStateException(
                    "Required arguments were not passed to " + ResponseDialog.class.getName()
            );
        }

        // Saved state takes priority over the arguments, so a cleared question and an answerIndex
        // of -1 survive recreation.
        if (savedInstanceState != null) {
            this.question = (LabQuestion) savedInstanceState.getSerializable(ARG_QUESTION);
            this.answerIndex = savedInstanceState.getInt(ARG_INDEX);
        } else {
            this.question = (LabQuestion) getArguments().getSerializable(ARG_QUESTION);
            this.answerIndex = getArguments().getInt(ARG_INDEX);
        }

        View contentView = this.getHostActivity().getLayoutInflater().inflate(AppLayouts.multiple_response_dialog, null);
        // Touching outside any field hides the keyboard; returning true consumes the touch.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                KeyboardUtils.hideKeyboard(getContext(), v);
                return true;
            }
        });

        LinearLayout widgetContainer = (LinearLayout) contentView.findViewById(AppIds.response_widget_container);

        // The widget reports its entries back through this dialog's ResponseHandler methods.
        if (this.hostFragment != null && this.question != null) {
            this.responseView = this.hostFragment.createWidgetForType(this.question.getType(), getContext());
            if (this.responseView != null) {
                this.responseView.setResponseHandler(this);
                View widgetView = this.responseView.getResponseView();
                widgetContainer.addView(widgetView);
            }
        }

        this.saveButton = (Button) contentView.findViewById(AppIds.save_button);
        this.clearButton = (Button) contentView.findViewById(AppIds.clear_button);
        Button cancelButton = (Button) contentView.findViewById(AppIds.cancel_button);

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitResponses();
                getDialog().dismiss();
            }
        });

        // Hands the current responses to the listener as Save would, then empties the question's
        // answers, names and comments and rebinds the widget to the empty question. answerIndex
        // becomes -1, so a later Save adds rather than replacing the original response.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitResponses();
                question.getAnswers().clear();
                question.getFormattedAnswers().clear();
                question.getComments().clear();
                responseView.setReadOnly(false, false);
                // Read-only is lowered around the rebind and raised again with clear set.
                responseView.bindQuestion(question);
                responseView.setReadOnly(true, true);
                answerIndex = -1;
                updateButtons();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        builder = new AlertDialog.Builder(this.getHostActivity());
        builder.setView(contentView);
        builder.setCancelable(true);
        setCancelable(true);

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Later submissions become no-ops instead of calling a detached fragment.
        this.listener = null;
    }

    /**
     * Done in the widget neither saves nor closes this dialog.
     */
    @Override
    public void onDoneClicked() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebind the widget to the current question
        if (responseView != null) {
            responseView.setReadOnly(false, false);
            responseView.bindQuestion(question);
            // For the free-text widget, lowering read-only silences its change callbacks during the
            // rebind, and raising it turns them back on.
            responseView.setReadOnly(true, false);
        }

        this.updateButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the edited question, not the original arguments.
        outState.putSerializable(ARG_QUESTION, this.question);
        outState.putInt(ARG_INDEX, this.answerIndex);

        super.onSaveInstanceState(outState);
    }

    public interface ResponseListener {
        void onResponsesSelected(ArrayList<LabCodeItem> responses, int answerIndex);
    }
}
