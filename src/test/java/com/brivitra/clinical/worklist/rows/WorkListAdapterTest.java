/*
 * Builds a two-row adapter inside a bare Robolectric activity, then creates and binds a holder for
 * each position the way a RecyclerView would, clicks each row's view, and checks which listener
 * callbacks fired and in what order.
 */
package com.brivitra.clinical.worklist.rows;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brivitra.clinical.model.worklist.WorkListCollection;
import com.brivitra.clinical.model.worklist.WorkListSpecimen;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** In the legacy specimen collection list, tapping a source row chooses the source and tapping a type row chooses the type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class WorkListAdapterTest {
    @Test
    public void aSourceRowChoosesTheSourceAndATypeRowTheType() {
        // Collects one entry per choice callback, in call order, so the final assertion checks
        // both which callback fired and the order of the clicks.
        List<String> chosen = new ArrayList<>();
        // Only onTypeChosen and onSourceChosen record anything; every other callback is a no-op,
        // so any other action a row might trigger leaves the result unchanged.
        SpecimenCollectionFragment.ListActionListener listener = new SpecimenCollectionFragment.ListActionListener() {
            @Override public void onDateTimeClicked() { }
            @Override public void onCollectionChecked(boolean value, CollectionItem item, WorkListCollection collection) { }
            @Override public void onExpandBarcodesClicked(WorkListSpecimen specimen) { }
            @Override public void onSpecimenNotScannedClicked(WorkListSpecimen specimen) { }
            @Override public void onTypeChosen(CategoryValue value) { chosen.add("type " + value.getTitle()); }
            @Override public void onSourceChosen(CategoryValue value) { chosen.add("source " + value.getTitle()); }
            @Override public void onPrinterRowClicked(PrinterRow row) { }
            @Override public void onNowClicked() { }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The source row comes first and the type row second, so the expected result is "source
        // Arm" then "type Blood".
        List<WorkListRow> rows = Arrays.asList(new SourceRow("Arm", new CategoryValue("Arm", "1")), new TypeRow("Blood", new CategoryValue("Blood", "2")));
        WorkListAdapter adapter = new WorkListAdapter(rows, activity, null, null, listener);
        // The FrameLayout is only the parent passed to onCreateViewHolder and is never attached to
        // the activity.
        FrameLayout parent = new FrameLayout(activity);

        for (int position = 0; position < rows.size(); position++) {
            // A fresh holder is made for each position using that position's view type, so each
            // row gets the holder kind the adapter reports for it.
            WorkListAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            // The click runs whatever listener binding set on the item view: position 0 adds
            // "source Arm" and position 1 adds "type Blood".
            holder.itemView.performClick();
        }

        // List equality compares element by element, so swapped callbacks or an extra callback
        // fail this check.
        assertEquals(Arrays.asList("source Arm", "type Blood"), chosen);
    }
}
