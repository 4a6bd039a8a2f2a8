package com.brivitra.clinical.orders.composer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.composer.OrderComposerBaseDialog;
import com.brivitra.clinical.orders.model.OCItemType;
import com.brivitra.core.GenericCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The order class choice (nothing in the program opens it, see the README): it opens on the given class, and the class
 * chosen in its spinner is handed to the composer that opened it; an unknown class opens on the first. */
@RunWith(RobolectricTestRunner.class)
public class OrderClassSelectDialogTest {
    /** Stands for the order composer that opens the dialog. */
    public static class Composer extends Fragment implements OrderComposerBaseDialog.SelectionListener {
        /**
         * Both fields stay null until onComposerItemSelected runs, so null after the positive
         * button means the dialog reported no choice.
         */
        OCItemType type;
        GenericCategory chosen;

        @Override
        public void onComposerItemSelected(OCItemType itemType, GenericCategory category) {
            type = itemType;
            chosen = category;
        }

        /**
         * Left empty because neither test cancels the dialog.
         */
        @Override
        public void onComposerSelectionCanceled(OCItemType itemType) {
        }
    }

    @Test
    public void theClassChosenInTheSpinnerGoesToTheComposer() {
        // Opening on value "2" must preselect the second category, "Print", which sits at spinner
        // position 1.
        Composer composer = open("2");
        Spinner spinner = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(OrderViewIds.orderClassSpinner);
        assertEquals("Print", ((GenericCategory) spinner.getSelectedItem()).getTitle());
        // Position 2 is the third category, value "3"; the looper is idled so any queued selection
        // callback runs before the button is clicked.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OCItemType.OrderClass, composer.type);
        assertEquals("3", composer.chosen.getValue());
    }

    @Test
    public void anUnknownClassOpensOnTheFirst() {
        // No category has value "9", so the spinner must fall back to position 0.
        open("9");
        Spinner spinner = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(OrderViewIds.orderClassSpinner);
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    private static Composer open(String selected) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Composer composer = new Composer();
        // commitNow attaches the fragment immediately, so its child fragment manager can show the
        // dialog a few lines below.
        activity.getSupportFragmentManager().beginTransaction().add(composer, "composer").commitNow();
        OrderClassSelectDialog dialog = new OrderClassSelectDialog();
        dialog.setArguments(OrderClassSelectDialog.createArguments(selected, new ArrayList<>(Arrays.asList(
                new GenericCategory("1", "Normal", "N"), new GenericCategory("2", "Print", "P"),
                new GenericCategory("3", "No print", "NP")))));
        dialog.show(composer.getChildFragmentManager(), "class");
        // The show transaction is posted, so idling the main looper is what actually creates the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return composer;
    }
}
