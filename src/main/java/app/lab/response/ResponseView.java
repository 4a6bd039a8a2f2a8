package app.lab.response;

import android.view.View;

import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;

import java.util.ArrayList;

/**
 * Defines behavior for a view that can present lab questions and their associated responses.
 */
public interface ResponseView {

    /**
     * Binds the specified question and updates this view. Note that this does not set up the
     * response handler.
     */
    void bindQuestion(LabQuestion question);

    /**
     * Gets the current responses for the question bound to this view.
     */
    ArrayList<LabCodeItem> getResponses();

    /**
     * Sets the view which handles user responses.
     */
    void setResponseHandler(ResponseHandler handler);

    /**
     * Sets the read-only state of the response view.
     *
     * @param readOnly The read-only state to apply.
     * @param focus    If true, the response view should become focusable.
     */
    void setReadOnly(boolean readOnly, boolean focus);

    /**
     * Gets the view corresponding to this response view.
     */
    View getResponseView();

    /**
     * Tells the view that its question's page was shown or hidden; the views need do nothing.
     */
    default void onVisibilityChanged(boolean visible, boolean animated) {
    }
}
