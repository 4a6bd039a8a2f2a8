/*
 * Shows a question's multiple answers as an editable list backed by ResponseAdapter2 and turns the
 * adapter's taps into dialogs hosted by the LabQuestionFragment. bindQuestion converts the
 * question's parallel answer, name and comment lists into LabCodeItem rows. Results come back
 * through onResponsesSelected and onCommentSubmitted, which add rows to the adapter or replace
 * them. Call setHostFragment and setResponseHandler before bindQuestion: the handler is handed to
 * the adapter there, and no dialog opens without a host.
 */
package app.lab.response;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabQuestionnaire;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;

import java.util.ArrayList;

public class MultipleResponseView
        extends LinearLayout
        implements ResponseView, ResponseDialog.ResponseListener, AddCommentDialog.CommentListener {

    private ResponseAdapter2 adapter;
    private Context context;

    private LabQuestion      question;
    private LabQuestionFragment hostFragment;
    private ResponseHandler  responseHandler;

    public MultipleResponseView(Context context) {
        this(context, null);
    }

    public MultipleResponseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleResponseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initViews();
    }


    private void initViews() {
        // Inflates into this layout, then sets up a vertical list whose adapter calls back here
        // for the edit and comment dialogs.
        inflate(this.context, AppLayouts.multiple_response_view, this);

        RecyclerView recyclerView;
        LinearLayoutManager manager;
        DividerItemDecoration divider;

        recyclerView = (RecyclerView) findViewById(AppIds.response_recycler_view);

        manager = new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(this.adapter = new ResponseAdapter2(this.context, this));

        divider = new DividerItemDecoration(this.context, manager.getOrientation());

        recyclerView.addItemDecoration(divider);
    }

    /**
     * Retrieves the Answers from the question and formats them to be shown in the recycler view widget
     */
    private void loadAnswers() {

        ArrayList<LabCodeItem> items = new ArrayList<>();

        // Entries at the same index in the answer, formatted answer and comment lists make one
        // item, so the other two lists must be at least as long as the answers. Entries with an
        // empty code are skipped. Example: codes [A, empty, C] give two rows, A and C.
        if (this.question != null && this.question.isQuestionAnswered()) {
            for (int i = 0; i < this.question.getAnswers().size(); i++) {
                if (!TextUtils.isEmpty(this.question.getAnswers().get(i))) {
                    items.add(new LabCodeItem(
                            this.question.getAnswers().get(i),
                            this.question.getFormattedAnswers().get(i),
                            this.question.getComments().get(i))
                    );
                }
            }
        }

        // Set before setResponses so that the rebind it triggers sees the current comment mode.
        this.adapter.setShowComments(this.question.getCommentDisplay() != LabQuestionnaire.CommentDisplayMode.DisplayNone);
        this.adapter.setResponses(items);
    }

    /**
     * Submits the comment made by the user through adding the comment to the associate response
     * and modifies the adapter related to the MultipleResponseView
     *
     * @param comment comment made by the user to add to the response
     * @param position the position in the adapter related to the response modified
     */
    @Override
    public void onCommentSubmitted(String comment, int position) {
        ArrayList<LabCodeItem> temp = new ArrayList<>();

        // Updates the item in place, then replaces it with itself so the adapter rebinds the row
        // and reports the change to the handler.
        LabCodeItem response = this.adapter.getResponse(position);
        response.setDescription(comment);
        temp.add(response);
        this.adapter.replaceResponses(temp, position);
    }


    /**
     * Opens the response dialog on a copy of the question that holds only the response at index,
     * or no answer when index is -1 for the add row. Nothing happens without a host fragment,
     * which is also the dialog's required target.
     */
    public void showEditDialog(int index) {

        if (this.hostFragment != null) {

            ResponseDialog dialog = new ResponseDialog();
            LabQuestion dupQuestion = this.question.duplicateQuestionWithoutAnswers();
            if (index != -1) {
                LabCodeItem response = this.adapter.getResponse(index);

                dupQuestion.getAnswers().add(response.getCode());
                dupQuestion.getFormattedAnswers().add(response.getName());
                dupQuestion.getComments().add(response.getDescription());
            }

            dialog.setArguments(ResponseDialog.newInstance(dupQuestion, index));
            dialog.setTargetFragment(this.hostFragment, 0);
            dialog.show(this.hostFragment.getFragmentManager(), ResponseDialog.class.getName());
        }
    }

    /**
     * Displays the dialog used to either add or view a comment associated with a specific
     * response in the object's adapter
     *
     * @param index the position corresponding to the response found in the adapter
     */
    public void showInfoDialog(int index) {

        if (this.hostFragment != null) {

            AddCommentDialog dialog = new AddCommentDialog();

            // index must point at an existing response, because the adapter returns null past the
            // end.
            String comment = this.adapter.getResponse(index).getDescription();

            dialog.setArguments(AddCommentDialog.createArguments(comment, index));
            dialog.setTargetFragment(this.hostFragment, 0);
            dialog.show(this.hostFragment.getFragmentManager(), AddCommentDialog.class.getName());
        }
    }

    /**
     * Binds the question inputted to the View using the responseHandler to determine if a response
     * has been submitted yet
     *
     * @param question the question being set for the VIEW
     */
    @Override
    public void bindQuestion(LabQuestion question) {
        this.question = question;
        // The handler is passed down only here, so a later setResponseHandler reaches the adapter
        // only on the next bind.
        this.adapter.setResponseHandler(this.responseHandler);
        this.loadAnswers();
    }

    /**
     * This simply returns the current responses shown in the adapter
     *
     * @return the responses shown in the adapter
     */
    @Override
    public ArrayList<LabCodeItem> getResponses() {
        ArrayList<LabCodeItem> answers = new ArrayList<>();

        if (this.adapter != null) {
            // Returns the adapter's own list, so changes to it change what the adapter holds.
            answers = this.adapter.getResponses();
        }

        return answers;
    }

    /**
     * Adds the responses picked in the response dialog, or replaces the response at the given
     * position with them while keeping that response's comment
     *
     * @param responses The responses associated with the question being dealt with
     * @param index the position in the adapter corresponding to the modified response, or -1 to add
     */
    @Override
    public void onResponsesSelected(ArrayList<LabCodeItem> responses, int index) {

        if (index == -1) {
            this.adapter.addResponses(responses);
        } else {
            // The comment of the response being replaced moves onto the first new item. Example:
            // replacing B, which has comment n, in [A, B, C] with [X, Y] gives [A, X with n, Y,
            // C].
            responses.get(0).setDescription(this.adapter.getResponse(index).getDescription());
            this.adapter.replaceResponses(responses, index);
        }
    }

    public void setHostFragment(LabQuestionFragment fragment) {
        this.hostFragment = fragment;
    }

    @Override
    public void setReadOnly(boolean readonly, boolean clear) {
        // This has to be overridden, but we don't need to do anything
    }

    @Override
    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public View getResponseView() {
        return this;
    }
}
