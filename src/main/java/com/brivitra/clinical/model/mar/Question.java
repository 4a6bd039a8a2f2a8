/*
 * A question the order asks when it is documented (an admin's Questions): its prompt, how it is
 * answered, whether an answer is required, and the answer and comment given.
 */
package com.brivitra.clinical.model.mar;

import android.text.TextUtils;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.model.CategoryList;

import java.io.Serializable;

public class Question implements Serializable {
    private String questionID;
    private String prompt;
    private QuestionResponseType responseType;
    private DataRequirement requirement = DataRequirement.None;
    private CategoryList choices = new CategoryList();
    private String answer;
    private String comment;

    public String getQuestionID() {
        return questionID;
    }

    public String getPrompt() {
        return prompt;
    }

    public QuestionResponseType getResponseType() {
        return responseType;
    }

    public DataRequirement getRequirement() {
        return requirement;
    }

    public CategoryList getChoices() {
        return choices;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return whether the device cannot answer this kind of question (none given or not known).
     */
    public boolean isUnsupported() {
        return responseType == null || responseType == QuestionResponseType.Unsupported;
    }

    /**
     * @return whether a required question has no answer.
     */
    public boolean isValueMissing() {
        return requirement == DataRequirement.Required && TextUtils.isEmpty(answer);
    }
}
