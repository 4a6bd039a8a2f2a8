/*
 * Turns questions into input widgets and keeps each answer in step with its Question.
 * getViewTypeId picks a widget class from the question's response type and encodes it as that
 * class's hash code. createInputView turns the code back into a view, and bindQuestion builds or
 * reuses a DataEntry for the same code and binds it to the view. The binder listeners write edits
 * straight back into the Question. The localizer, the fragment and the read-only, flagged and
 * warned switches are read at bind time, so they must be set before any question is bound.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.mar.dataentry.CategoryDataEntry;
import com.brivitra.clinical.mar.dataentry.DataEntry;
import com.brivitra.clinical.mar.dataentry.DateDataEntry;
import com.brivitra.clinical.mar.dataentry.NumericDataEntry;
import com.brivitra.clinical.mar.dataentry.TextDataEntry;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Question;
import com.brivitra.clinical.model.mar.QuestionResponseType;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.DateUtils2;
import com.brivitra.util.EpochDateUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QuestionInputController {
    /**
     * Handed to each new DateDataEntry. It is still null if setFragment has not been called before
     * the first date question is bound.
     */
    private Fragment fragment;
    /**
     * Must be set before a date question is bound or a Date or Time answer is formatted. Reading
     * it while null throws Kotlin's UninitializedPropertyAccessException.
     */
    public DateFormatter epicLocalizer;
    /**
     * Holds one DataEntry per questionID, created on the first bind and reused afterwards, so a
     * re-bound or recycled view shows the same entry. Insertion order is kept.
     */
    private final Map<String, DataEntry> questionViewModels = new LinkedHashMap<>();
    /**
     * These three switches are read only in bindQuestion. Changing them affects an entry on its
     * next bind, not entries already on screen.
     */
    private boolean readOnly;
    private boolean flagged;
    private boolean warned;

    public final void setReadOnly(boolean z) {
        this.readOnly = z;
    }

    public final void setLocalizer(DateFormatter dateFormatter) {
        Intrinsics.checkParameterIsNotNull(dateFormatter, "<set-?>");
        this.epicLocalizer = dateFormatter;
    }

    /**
     * Listener base shared by the editable entries. Every variant writes comments straight into
     * the Question it was built for, and each subclass decides how a reported value becomes the
     * stored answer.
     */
    private abstract class AnswerBinderBase implements com.brivitra.clinical.mar.dataentry.DataEntry.DataEntryListener {
        private final Question question;

        public AnswerBinderBase(Question question) {
            Intrinsics.checkParameterIsNotNull(question, "question");
            this.question = question;
        }

        @Override // com.brivitra.clinical.mar.dataentry.DataEntry.DataEntryListener
        public void onCommentChanged(String str) {
            this.question.setComment(str);
        }

        protected final Question getQuestion() {
            return this.question;
        }
    }

    /**
     * Stores the key of the chosen category, not the title the user sees.
     */
    private final class ChoiceAnswerBinder extends AnswerBinderBase {
        public ChoiceAnswerBinder(Question question) {
            super(question);
            Intrinsics.checkParameterIsNotNull(question, "question");
        }

        @Override // com.brivitra.clinical.mar.dataentry.DataEntry.DataEntryListener
        public void onValueChanged(String str) {
            // A null or empty value clears the answer.
            if (str == null || str.length() == 0) {
                getQuestion().setAnswer(null);
                return;
            }
            CategoryList choices = getQuestion().getChoices();
            Intrinsics.checkExpressionValueIsNotNull(choices, "question.choices");
            Map<String, CategoryValue> allValues = choices.getAllValues();
            Intrinsics.checkExpressionValueIsNotNull(allValues, "question.choices.allValues");
            // Reverse lookup from title to key: the first entry in the map's iteration order whose
            // title equals the text wins. If no title matches, the previous answer is left
            // unchanged.
            for (Map.Entry<String, CategoryValue> entry : allValues.entrySet()) {
                String key = entry.getKey();
                CategoryValue categoryValue = entry.getValue();
                if (categoryValue != null && categoryValue.getTitle() != null && Intrinsics.areEqual(categoryValue.getTitle(), str)) {
                    getQuestion().setAnswer(key);
                    break;
                }
            }
        }
    }

    private final class DateAnswerBinder extends AnswerBinderBase implements DateDataEntry.DateListener {
        public DateAnswerBinder(Question question) {
            super(question);
            Intrinsics.checkParameterIsNotNull(question, "question");
        }

        @Override // com.brivitra.clinical.mar.dataentry.DateDataEntry.DateListener
        public void onDateChanged(Date date) {
            // The date is cut to the start of its day and stored as a serial day number in string
            // form, which is the form parseSerialDay reads back in bindQuestion and formatAnswer.
            // A null date clears the answer.
            getQuestion().setAnswer(date == null ? null : String.valueOf(EpochDateUtils.toSerialNumber(QuestionInputController.this.toCalendar(date))));
        }

        @Override // com.brivitra.clinical.mar.dataentry.DataEntry.DataEntryListener
        public void onValueChanged(String str) {
            getQuestion().setAnswer(str);
        }
    }

    /**
     * Stores whatever text the entry reports, unchanged. bindQuestion attaches it to the
     * NumericDataEntry it builds for LockableTextValueView.
     */
    private final class FreeTextAnswerBinder extends AnswerBinderBase {
        public FreeTextAnswerBinder(Question question) {
            super(question);
            Intrinsics.checkParameterIsNotNull(question, "question");
        }

        @Override // com.brivitra.clinical.mar.dataentry.DataEntry.DataEntryListener
        public void onValueChanged(String str) {
            getQuestion().setAnswer(str);
        }
    }

    public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null until the question has been bound at least once.
     */
    public final DataEntry findViewModel(String str) {
        Intrinsics.checkParameterIsNotNull(str, "questionID");
        return this.questionViewModels.get(str);
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final void setFlagged(boolean z) {
        this.flagged = z;
    }

    public final void setWarned(boolean z) {
        this.warned = z;
    }

    /**
     * Drops the time of day through startOfDay, then loads the result into a Calendar in the
     * default zone and locale. Two instants on the same day therefore give the same Calendar
     * value.
     */
    public final Calendar toCalendar(Date date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        Date startOfDay = DateUtils2.startOfDay(date);
        Calendar instance = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "cal");
        instance.setTime(startOfDay);
        return instance;
    }

    /**
     * The view type is the hash code of the widget's KClass, and createInputView and bindQuestion
     * compare against the same hash codes, so the mapping holds only while the four classes hash
     * differently. Unsupported questions, a null response type and any type not listed (Time,
     * Networked and others) all get LockedFieldView, which shows formatAnswer's text.
     */
    public final int getViewTypeId(Question question) {
        Intrinsics.checkParameterIsNotNull(question, "question");
        KClass<?> viewClass;
        if (question.isUnsupported()) {
            viewClass = Reflection.getOrCreateKotlinClass(LockedFieldView.class);
        } else {
            QuestionResponseType responseType = question.getResponseType();
            if (responseType != null) {
                switch (responseType) {
                    case CustomList:
                    case YesNo:
                    case Category:
                        viewClass = Reflection.getOrCreateKotlinClass(ChoiceInputView.class);
                        break;
                    case FreeText:
                        viewClass = Reflection.getOrCreateKotlinClass(LockableTextValueView.class);
                        break;
                    case Date:
                        viewClass = Reflection.getOrCreateKotlinClass(ImmunizationDateView.class);
                        break;
                    default:
                        viewClass = Reflection.getOrCreateKotlinClass(LockedFieldView.class);
                        break;
                }
            } else {
                viewClass = Reflection.getOrCreateKotlinClass(LockedFieldView.class);
            }
        }
        return viewClass.hashCode();
    }

    /**
     * Inverse of getViewTypeId, and an unknown id falls back to LockedFieldView. The trailing 6
     * and null arguments ask for a null attribute set and style 0, as ChoiceInputView's mask
     * constructor shows.
     */
    public final View createInputView(Context context, int i) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return i == Reflection.getOrCreateKotlinClass(ChoiceInputView.class).hashCode() ? new ChoiceInputView(context, null, 0, 6, null) : i == Reflection.getOrCreateKotlinClass(LockableTextValueView.class).hashCode() ? new LockableTextValueView(context, null, 0, 6, null) : i == Reflection.getOrCreateKotlinClass(LockedFieldView.class).hashCode() ? new LockedFieldView(context, null, 0, 6, null) : i == Reflection.getOrCreateKotlinClass(ImmunizationDateView.class).hashCode() ? new ImmunizationDateView(context, null, 0) : new LockedFieldView(context, null, 0, 6, null);
    }

    public final void bindQuestion(QuestionInputView questionInputView, Question question) {
        String str;
        Intrinsics.checkParameterIsNotNull(questionInputView, "inputView");
        Intrinsics.checkParameterIsNotNull(question, "question");
        // An existing entry is reused as is and only the state below is refreshed, so later
        // changes to the question's prompt or choices do not reach an entry that is already built.
        DataEntry dataEntry = this.questionViewModels.get(question.getQuestionID());
        if (dataEntry == null) {
            // Integer.hashCode returns the int itself, so this is exactly the view type id.
            int hashCode = Integer.valueOf(getViewTypeId(question)).hashCode();
            if (hashCode == Reflection.getOrCreateKotlinClass(ChoiceInputView.class).hashCode()) {
                String questionID = question.getQuestionID();
                String prompt = question.getPrompt();
                CategoryList choices = question.getChoices();
                Intrinsics.checkExpressionValueIsNotNull(choices, "question.choices");
                // The stored answer is a category key. The entry receives that key's title, or
                // null when the answer is empty or is not among the choices.
                CategoryValue categoryValue = (CategoryValue) choices.getAllValues().get(question.getAnswer());
                if (categoryValue == null) {
                    str = null;
                } else {
                    str = categoryValue.getTitle();
                }
                CategoryList choices2 = question.getChoices();
                DataRequirement requirement = question.getRequirement();
                dataEntry = new CategoryDataEntry(questionID, prompt, choices2, str, requirement, new ChoiceAnswerBinder(question));
            } else if (hashCode == Reflection.getOrCreateKotlinClass(LockableTextValueView.class).hashCode()) {
                String questionID2 = question.getQuestionID();
                String prompt2 = question.getPrompt();
                String answer = question.getAnswer();
                DataRequirement requirement2 = question.getRequirement();
                // Questions shown in LockableTextValueView get a NumericDataEntry whose listener
                // stores the text unchanged.
                dataEntry = new NumericDataEntry(questionID2, prompt2, answer, requirement2, new FreeTextAnswerBinder(question));
            } else if (hashCode == Reflection.getOrCreateKotlinClass(ImmunizationDateView.class).hashCode()) {
                String questionID3 = question.getQuestionID();
                String prompt3 = question.getPrompt();
                // The answer holds a serial day number, which is turned back into a Date for the
                // entry.
                Date parseSerialDay = EpochDateUtils.parseSerialDay(question.getAnswer());
                DataRequirement requirement3 = question.getRequirement();
                DateFormatter dateFormatter = this.epicLocalizer;
                if (dateFormatter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("epicLocalizer");
                    throw null;
                }
                DateDataEntry dateDataEntry = new DateDataEntry(questionID3, prompt3, parseSerialDay, requirement3, dateFormatter, new DateAnswerBinder(question));
                dataEntry = dateDataEntry;
                // The entry keeps the fragment that is current when it is created. A later
                // setFragment call does not reach an entry that already exists.
                dateDataEntry.setFragment(this.fragment);
            } else if (hashCode == Reflection.getOrCreateKotlinClass(LockedFieldView.class).hashCode()) {
                String questionID4 = question.getQuestionID();
                String prompt4 = question.getPrompt();
                // Locked and fallback entries get no listener, and they are built from
                // formatAnswer's display text rather than the raw answer.
                String formatAnswer = formatAnswer(question);
                DataRequirement requirement4 = question.getRequirement();
                dataEntry = new TextDataEntry(questionID4, prompt4, formatAnswer, requirement4);
            } else {
                String questionID5 = question.getQuestionID();
                String prompt5 = question.getPrompt();
                String formatAnswer2 = formatAnswer(question);
                DataRequirement requirement5 = question.getRequirement();
                dataEntry = new TextDataEntry(questionID5, prompt5, formatAnswer2, requirement5);
            }
        }
        dataEntry.setModified(this.readOnly);
        dataEntry.setComment(question.getComment());
        // Flagged takes precedence over warned. With neither switch set, the entry is in SetState.
        DataEntry.DataEntryState dataEntryState = DataEntry.DataEntryState.SetState.INSTANCE;
        if (this.flagged) {
            dataEntryState = DataEntry.DataEntryState.ReadOnlyState.INSTANCE;
        } else if (this.warned) {
            dataEntryState = DataEntry.DataEntryState.UnsetState.INSTANCE;
        }
        dataEntry.setState(dataEntryState);
        // The entry is bound before it is stored. Putting an existing entry again under the same
        // id keeps its original position in the LinkedHashMap.
        questionInputView.bind(dataEntry);
        Map<String, DataEntry> map = this.questionViewModels;
        String questionID6 = question.getQuestionID();
        Intrinsics.checkExpressionValueIsNotNull(questionID6, "question.questionID");
        map.put(questionID6, dataEntry);
    }

    /**
     * Builds the read-only display text for a question. A null or empty answer gives an empty
     * string, whatever the response type.
     */
    public final String formatAnswer(Question question) {
        String str;
        Intrinsics.checkParameterIsNotNull(question, "question");
        if (question.getAnswer() == null || question.getAnswer().length() == 0) {
            return "";
        }
        if (question.getResponseType() != null) {
            switch (question.getResponseType()) {
                case CustomList:
                case YesNo:
                case Category:
                    String answer = question.getAnswer();
                    Intrinsics.checkExpressionValueIsNotNull(answer, "question.answer");
                    // Multiple selections arrive as newline-separated category keys. Each key
                    // becomes its getCategory value, or an empty string when unknown, and the
                    // results are joined with ';' and no truncation. For example, keys "A\nB" with
                    // only A known give A's category followed by ";".
                    List<String> lines = StringsKt.split(answer, new String[]{"\n"}, false, 0);
                    Collection<Object> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
                    for (String key : lines) {
                        Object category = question.getChoices().getCategory(key);
                        if (category == null) {
                            category = "";
                        }
                        arrayList.add(category);
                    }
                    return CollectionsKt.joinToString(arrayList, ";", "", "", -1, "...", null);
                case Date:
                    DateFormatter dateFormatter = this.epicLocalizer;
                    if (dateFormatter != null) {
                        // Shows the serial day number with the fixed pattern M/d/yy. A null
                        // localizer throws instead.
                        str = dateFormatter.formatDate(EpochDateUtils.parseSerialDay(question.getAnswer()), "M/d/yy", null);
                        Intrinsics.checkExpressionValueIsNotNull(str, "epicLocalizer.formatDate….answer), \"M/d/yy\", null)");
                        return str;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("epicLocalizer");
                    throw null;
                case Time:
                    DateFormatter dateFormatter2 = this.epicLocalizer;
                    if (dateFormatter2 != null) {
                        // The answer is parsed as a time of day and formatted with the localizer's
                        // inpatient time format.
                        str = dateFormatter2.formatTime(EpochDateUtils.parseTimeOfDay(question.getAnswer()));
                        Intrinsics.checkExpressionValueIsNotNull(str, "epicLocalizer.formatInpa…avaDate(question.answer))");
                        return str;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("epicLocalizer");
                    throw null;
                case Networked:
                    String answer2 = question.getAnswer();
                    Intrinsics.checkExpressionValueIsNotNull(answer2, "question.answer");
                    // Expects at least one '|' in the answer. "12|Ward 3" splits into ["12", "Ward
                    // 3"] and shows "Ward 3 [12]", and any parts after the second are ignored.
                    List<String> parts = StringsKt.split(answer2, new String[]{"|"}, false, 0);
                    return parts.get(1) + " [" + parts.get(0) + ']';
                default:
                    break;
            }
        }
        // Every other response type shows the raw answer text.
        str = question.getAnswer();
        Intrinsics.checkExpressionValueIsNotNull(str, "question.answer");
        return str;
    }
}
