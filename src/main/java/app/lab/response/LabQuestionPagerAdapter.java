/*
 * Supplies one LabQuestionFragment per entry of a question list held by reference, giving each
 * page only its position as the question number. The fragment later asks its QuestionHost for that
 * question. The adapter also keeps a current position that callers set and read; nothing else in
 * the adapter uses it.
 */
package app.lab.response;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.lab.model.LabQuestion;

import java.util.ArrayList;

/**
 * Creates the question fragments shown by a pager.
 */
public class LabQuestionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /// <summary>
    /// The 0-based index of the question that currently is the primary focus of the user.
    /// </summary>
    private int currentPosition;

    /// <summary>
    /// The questions shown by the pager.
    /// </summary>
    private ArrayList<LabQuestion> questions;

    /// <summary>
    /// Constructor for this adapter.
    /// </summary>
    public LabQuestionPagerAdapter(FragmentManager fragmentManager, ArrayList<LabQuestion> questions) {
        super(fragmentManager);
        // The list is stored, not copied, so size changes made later by whoever holds it show up
        // in getCount.
        this.questions = questions;
    }

    ///<summary>
    /// The position of the question that is currently in focus in the view pager.
    ///</summary>
    public int getCurrentPosition() {
        // This is 0 until setCurrentPosition is called; nothing here updates it when the pager
        // moves.
        return this.currentPosition;
    }

    /// <summary>
    /// When a question number is given, returns the question with that number if found,
    /// otherwise, null.
    /// </summary>
    /// <param name="questionNumber"> The number of a question. </param>
    /// <returns> The question with the given number, or null if it is not found. </returns>
    public LabQuestion getQuestion(int questionNumber) {
        // Numbers past the end give null: with three questions, number 2 returns the last one and
        // number 3 returns null.
        if (questions != null && questionNumber < questions.size()) {
            return questions.get(questionNumber);
        }

        return null;
    }

    ///<summary>
    /// Sets the current position of this pager.
    ///</summary>
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /// <summary>
    /// Indicates how many question fragments the pager hosts.
    /// </summary>
    @Override
    public int getCount() {
        // The page count equals the list size, so page n can show question number n.
        return this.questions.size();
    }

    /// <summary>
    /// Returns a new question fragment for the question at the given position.
    /// </summary>
    /// <param name="position"> The number of the question to show. </param>
    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on every call, and the position becomes its question number, so
        // page 2 shows whatever the host returns for number 2.
        Fragment page = new LabQuestionFragment();
        page.setArguments(LabQuestionFragment.createArguments(position));
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No page has a title.
        return null;
    }
}
