/*
 * The requirement spinner: closed and empty it shows the requirement's mark (star when required,
 * dot when recommended); a chosen item shows its text and is checked in the dropdown; choosing it
 * again clears the choice.
 */
package com.brivitra.clinical.controls.InputControls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.model.DataRequirement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RequirementSpinnerAdapterTest {

    @Test
    public void hintUntilChosenThenTheChoice() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        RequirementSpinnerAdapter<String> required = new RequirementSpinnerAdapter<>(activity, Arrays.asList("Left arm", "Right arm"), DataRequirement.Required);
        // With the hint on, a closed spinner with no choice shows the requirement mark in place of
        // item text.
        required.setHintEnabled(true);

        // No item is chosen yet, so position 0 shows the star and its text view is gone.
        View closed = required.getView(0, null, parent);
        assertEquals(View.VISIBLE, closed.findViewById(ResourceIds.requiredStar).getVisibility());
        assertEquals(View.GONE, closed.findViewById(android.R.id.text1).getVisibility());

        RequirementSpinnerAdapter<String> recommended = new RequirementSpinnerAdapter<>(activity, Arrays.asList("Left arm"), DataRequirement.Recommended);
        recommended.setHintEnabled(true);
        // A recommended requirement shows the dot and not the star.
        View dot = recommended.getView(0, null, parent);
        assertEquals(View.VISIBLE, dot.findViewById(ResourceIds.recommendedDot).getVisibility());
        assertEquals(View.GONE, dot.findViewById(ResourceIds.requiredStar).getVisibility());

        required.toggleSelection(1);
        // The closed view is passed back as convertView, so these checks show that the same
        // recycled view drops the star and shows the chosen text once item 1 is selected.
        closed = required.getView(1, closed, parent);
        assertEquals(View.GONE, closed.findViewById(ResourceIds.requiredStar).getVisibility());
        assertEquals("Right arm", ((TextView) closed.findViewById(android.R.id.text1)).getText().toString());
        // Only the chosen position is checked in the dropdown.
        assertTrue(((CheckedTextView) required.getDropDownView(1, null, parent)).isChecked());
        assertFalse(((CheckedTextView) required.getDropDownView(0, null, parent)).isChecked());

        required.toggleSelection(1);
        // Toggling the item that is already chosen clears it, leaving -1 as the selected position.
        assertEquals(-1, required.getSelectedPosition());
        // Rebinding the recycled view with nothing chosen brings the star back.
        required.getView(1, closed, parent);
        assertEquals(View.VISIBLE, closed.findViewById(ResourceIds.requiredStar).getVisibility());
    }
}
