/*
 * Binds one lab question row: the prompt, the joined answer text, a required marker, an answered
 * or unanswered state and an expand icon. Taps on the answer area are reported with the question's
 * index. bind stores the question and index in fields, then fills the views, and bindAnswers
 * builds a separate accessibility description from the same answers plus their comments. The click
 * listener is looked up at tap time, so it can be set before or after bind.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.TextHelper;

import app.resource.ids.AppColors;
import app.resource.ids.AppIds;
import app.resource.ids.AppStrings;
import app.alerts.core.LabDialogs;
import app.core.graphics.ColorUtils;

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    public interface QuestionClickListener {
        void onQuestionClick(int index);
    }

    private QuestionClickListener listener;

    private Context context;

    private int viewType;
    private LabQuestion question;
    /**
     * Read by the click handler at tap time, so after a rebind a tap reports the newest index.
     */
    private int questionIndex;


    private View rootView;

    private LinearLayout answerContainer;
    private ImageView requiredIcon;

    private TextView promptView;
    private TextView answerView;

    private LinearLayout detailsContainer;
    private View noneView;
    private ImageView expandIcon;

    public QuestionViewHolder(View itemView, Context context, int viewType) {
        super(itemView);

        this.context = context;
        this.rootView = itemView;
        this.viewType = viewType;

        answerContainer = itemView.findViewById(AppIds.answer_container);
        requiredIcon = itemView.findViewById(AppIds.required_icon);

        promptView = itemView.findViewById(AppIds.prompt_text);
        answerView = itemView.findViewById(AppIds.answer_text);
        noneView = itemView.findViewById(AppIds.none_view);
        detailsContainer = itemView.findViewById(AppIds.details_container);
        expandIcon = itemView.findViewById(AppIds.expand_icon);
    }

    /**
     * An empty or null answer hides the view instead of showing a blank line.
     */
    private void showAnswer(final String answer) {
        if (TextUtils.isEmpty(answer)) {
            answerView.setVisibility(View.GONE);
        }
        else {
            answerView.setText(answer);
            answerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Driven by bind's showAnswer argument rather than by the question itself. The answered state
     * swaps the none view for the details container and puts a gradient background on the answer
     * area.
     */
    private void applyAnswerState(final boolean hasAnswer) {
        if (hasAnswer) {
            noneView.setVisibility(View.GONE);
            //noinspection deprecation
            rootView.findViewById(AppIds.answer_background)
                    .setBackground(LabDialogs.createGradient(rootView.getResources().getColor(android.R.color.darker_gray),
                            ColorUtils.getThemeColor(context, AppColors.default_background)));
            detailsContainer.setVisibility(View.VISIBLE);
        }
        else {
            noneView.setVisibility(View.VISIBLE);
            detailsContainer.setVisibility(View.GONE);
        }
    }

    private void setRequiredIcon(final boolean visible) {
        requiredIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindAnswers() {
        // With neither answers nor comments, the accessibility text is cleared so a recycled row
        // does not read out the previous question.
        if(!question.isQuestionAnswered() && !question.hasComments()){
            AccessibilityUtils.setAccessibilityText(answerContainer, "");
            return;
        }

        final StringBuilder accessibleSpanElements = new StringBuilder();

        // Answers and comments are paired by index, and the loop runs over the answer count, so
        // comments past the last answer are never read. For answers ["A","B"] and comments
        // ["x",""], the text becomes "A (x)", a blank-line break, then "B".
        int itemCount = (question.getFormattedAnswers() == null) ? 0 : question.getFormattedAnswers().size();
        for (int i = 0; i < itemCount; i++) {
            if (i < question.getFormattedAnswers().size()) {
                final String element = question.getFormattedAnswers().get(i);
                if (!TextUtils.isEmpty(element)) {
                    // The break is added only after text already exists, so the description never
                    // starts with one.
                    if (!TextUtils.isEmpty(accessibleSpanElements)){
                        accessibleSpanElements.append("\r\n\r\n");
                    }
                    accessibleSpanElements.append(element);
                }
            }
            if(question.getComments() != null && i < question.getComments().size())
            {
                final String comment = question.getComments().get(i);
                // A comment is still appended when its answer is empty, attaching to whatever text
                // came before it.
                if(!TextUtils.isEmpty(comment)){
                    accessibleSpanElements.append(" (" + comment + ")");
                }
            }
        }

        if(!TextUtils.isEmpty(accessibleSpanElements)){
            AccessibilityUtils.setAccessibilityText(answerContainer, accessibleSpanElements.toString());
        }
        else {
            AccessibilityUtils.setAccessibilityText(answerContainer, "");
        }
    }

    public int getViewType(){
        return viewType;
    }

    public void setListener(final QuestionClickListener callback) {
        listener = callback;
    }

    public void bind(final LabQuestion question, final int index, final boolean showAnswer, final LabSettings settings, final boolean hideExpand) {

        this.question = question;
        questionIndex = index;

        promptView.setText(question.getPrompt());

        // An unanswered question gives an empty answer text even if formatted answers exist.
        final String answerText =
                (this.question.isQuestionAnswered()?
                 TextHelper.join(context.getString(AppStrings.answer_separator),
                         this.question.getFormattedAnswers()) : "");
        // The required marker shows only while a required question has no answer text.
        setRequiredIcon(this.question.getRequired() && TextUtils.isEmpty(answerText));
        showAnswer(answerText);
        bindAnswers();
        applyAnswerState(showAnswer);

        expandIcon.setVisibility(hideExpand ? View.GONE : View.VISIBLE);

        // A new click listener is set on every bind, and the null check makes taps before
        // setListener do nothing.
        answerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onQuestionClick(questionIndex);
                }
            }
        });
    }
}
