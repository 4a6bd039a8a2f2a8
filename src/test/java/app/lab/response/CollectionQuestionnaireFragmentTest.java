/*
 * Drives the lab collection questionnaire page under Robolectric. A signed-in patient activity
 * hosts a fragment container holding a minimal collection screen that implements
 * CompletionListener. The questionnaire page is pushed into the container, a Yes answer is
 * clicked, and leaving with back must deliver the answered questionnaires to that screen. The
 * second test gives three questionnaires one shared question ID and checks that an answer given on
 * one copy's tab reaches all three. Background work is let through by settle, which alternates
 * short sleeps with idling the main looper.
 */
package app.lab.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabQuestionnaire;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** A collection questionnaire is answered on its question page and handed back, answered, when the user leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class CollectionQuestionnaireFragmentTest {
    /** Stands for the collection screen that pushes the questionnaire and gets it back. */
    public static class CollectionScreen extends Fragment implements CollectionQuestionnaireFragment.CompletionListener {
        /**
         * Last questionnaires handed back and whether answers changed; null and false until the
         * page reports.
         */
        ArrayList<LabQuestionnaire> completed;
        boolean changed;

        @Override
        public void onQuestionnaireCompleted(ArrayList<LabQuestionnaire> questionnaires, boolean answersChanged) {
            completed = questionnaires;
            changed = answersChanged;
        }
    }

    private StubServer server;
    private RoverPatientActivity activity;
    private FragmentContainer<Object, Object> container;

    /** Signs in, opens the patient and shows the collection screen in a container. */
    private CollectionScreen openCollectionScreen() throws Exception {
        // Stub server on a fresh temporary directory, kept in a field so each test can stop it
        // after leaving the page.
        server = new StubServer(Files.createTempDirectory("questionnaire"), 0).start();
        OpenPatientTest.signIn(server);
        Patient patient = new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoverPatientActivity.class)
                .putExtra("Patient", patient).putExtra("Encounter", new Encounter("D1"));
        // setup() runs the activity through create, start and resume, so its fragment manager can
        // take the container.
        activity = Robolectric.buildActivity(RoverPatientActivity.class, intent).setup().get();
        container = new FragmentContainer<>();
        // commitNow attaches the container synchronously; showFragment on the next line needs it
        // already added.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container, "container").commitNow();
        CollectionScreen screen = container.showFragment(CollectionScreen.class, null, "screen", true);
        settle();
        return screen;
    }

    @Test
    public void aYesNoAnswerIsHandedBackWhenTheQuestionnaireIsLeft() throws Exception {
        CollectionScreen screen = openCollectionScreen();

        LabQuestion question = new LabQuestion();
        question.setID("Q1");
        question.setPrompt("Fasting?");
        question.setType(LabQuestion.QuestionType.YesNo);
        LabQuestionnaire questionnaire = new LabQuestionnaire();
        questionnaire.setID("QN1");
        questionnaire.setQuestions(new ArrayList<>(Collections.singletonList(question)));
        // The result is read from screen below, so screen is the fragment passed in to receive it.
        CollectionQuestionnaireFragment page = container.pushFragment(CollectionQuestionnaireFragment.class,
                CollectionQuestionnaireFragment.createArguments(new ArrayList<>(Collections.singletonList(questionnaire)), 0), screen, 0,
                CollectionQuestionnaireFragment.class.getName(), false, true);
        settle();

        // Finds the Yes label by its localized text rather than by view ID; the click goes to the
        // label's parent view.
        TextView yes = findText(page.getView(), activity.getString(app.resource.ids.AppStrings.yesAnswer));
        assertNotNull(yes);
        ((View) yes.getParent()).performClick();
        settle();
        // Back is what hands the questionnaires back; the server is stopped only after that.
        page.onBackPressed();
        server.stop();

        // A Yes answer is stored as the string "1".
        assertEquals("1", screen.completed.get(0).getQuestions().get(0).getAnswers().get(0));
        assertTrue(screen.changed);
    }

    @Test
    public void anAnswerOnADuplicatesOwnTabIsCopiedToEveryQuestionWithItsId() throws Exception {
        // Three orders ask the same question: the first shows it, the second's copy has no tab of
        // its own, the third's has its own tab, where the user answers it.
        CollectionScreen screen = openCollectionScreen();

        ArrayList<LabQuestionnaire> questionnaires = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LabQuestion question = new LabQuestion();
            question.setID("Q1");
            question.setPrompt("Fasting?");
            question.setType(LabQuestion.QuestionType.YesNo);
            // Only the third copy (i == 2) is DisplayAndCopy; the first two are MergeAndCopy.
            question.setDuplicateDisplay(i == 2 ? LabQuestion.DuplicateDisplayMode.DisplayAndCopy : LabQuestion.DuplicateDisplayMode.MergeAndCopy);
            LabQuestionnaire questionnaire = new LabQuestionnaire();
            questionnaire.setID("QN" + i);
            questionnaire.setQuestions(new ArrayList<>(Collections.singletonList(question)));
            questionnaires.add(questionnaire);
        }
        CollectionQuestionnaireFragment page = container.pushFragment(CollectionQuestionnaireFragment.class,
                CollectionQuestionnaireFragment.createArguments(questionnaires, 1), screen, 0,
                CollectionQuestionnaireFragment.class.getName(), false, true);
        settle();

        View ownTab = null;
        // Keeps the view of the child whose ArgQuestionNumber is 1, the second tab, which the
        // comment above places the third copy on; if no child matches, ownTab stays null.
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child.getArguments().getInt(LabQuestionFragment.ArgQuestionNumber) == 1) ownTab = child.getView();
        }
        TextView yes = findText(ownTab, activity.getString(app.resource.ids.AppStrings.yesAnswer));
        ((View) yes.getParent()).performClick();
        settle();
        page.onBackPressed();
        server.stop();

        // Every questionnaire, the two MergeAndCopy ones included, must carry the copied "1".
        for (LabQuestionnaire questionnaire : screen.completed) {
            assertEquals("1", questionnaire.getQuestions().get(0).getAnswers().get(0));
        }
    }

    /**
     * Depth-first search returning the first TextView whose text equals the string; contentEquals
     * compares against any CharSequence, so styled text matches too. A null view or no match gives
     * null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Twenty rounds of a 5 ms sleep and a main-looper idle, about 100 ms, so work finishing on
     * other threads can post back and run on the main thread before the next step.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
