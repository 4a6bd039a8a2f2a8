/*
 * Edits the used count, the wasted count and the waste reason of one pick-list item in a modal
 * dialog. The plus and minus buttons and the reason spinner write straight into the item and call
 * the listener's onChanged. While the wasted count is zero, the reason row is hidden and the
 * item's reason is cleared. The values present when the dialog opens are kept; Done asks the
 * listener to save only if any of them differ, and then always dismisses.
 */
package com.brivitra.clinical.supplies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.controls.InputControls.GenericCategorySpinner;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

public class SupplyUsageDialog extends androidx.appcompat.app.AppCompatDialog {

    /**
     * Label view for the waste reason; it is shown and hidden together with reasonSpinner.
     */
    private final View wastedGroup;

    /**
     * Counts and reason as they stood at construction, compared by hasChanges when Done is
     * pressed.
     */
    private int originalNumberWasted;
    private int originalNumberUsed;
    private String originalReason;
    private GenericCategorySpinner<GenericCategory> reasonSpinner;

    /**
     * Callbacks to the owner: onChanged on every edit, and onSaveRequested only when Done finds a
     * difference from the opening values.
     */
    interface UsageDialogListener {
        void onSaveRequested();
        void onChanged();
    }

    public SupplyUsageDialog(Context context, final DateFormatter formatter, LoadSettings.Response settings, final PickListItem item, final UsageDialogListener listener) {
        super(context);

        View root = LayoutInflater.from(context).inflate(LayoutResources.supplyUsageDialog, null);

        ((TextView)root.findViewById(IdResources.dialogTitle)).setText(SupplyStrings.usageDialogTitle);

        wastedGroup = root.findViewById(IdResources.wastedReasonLabel);

        reasonSpinner = (GenericCategorySpinner)root.findViewById(IdResources.wastedReasonSpinner);
        reasonSpinner.setItems(settings.getReasonsSupplyWasWasted(), DataRequirement.None);
        // The stored reason is preselected before the change listener is attached, so this initial
        // selection never reaches the listener.
        reasonSpinner.setSelection(item.getReasonSupplyWasWasted());
        reasonSpinner.setChangeListener(new ValueCallback<GenericCategory>() {
            @Override
            public void accept(GenericCategory genericCategory) {
                listener.onChanged();
                item.setReasonSupplyWasWasted(genericCategory);
            }
        });

        // Runs before the originals are captured, so an item that opens with zero wasted already
        // has its reason cleared, and originalReason records that cleared value rather than
        // counting it as a change. It also needs reasonSpinner set up above, since it hides and
        // resets it.
        updateWastedVisibility(item);

        originalNumberWasted = item.getNumberWasted();
        originalNumberUsed = item.getNumberUsed();
        originalReason = item.getReasonSupplyWasWastedString();

        final TextView usedText = (TextView)root.findViewById(IdResources.numberUsedText);
        usedText.setText(formatter.formatNumber(item.getNumberUsed()));

        final TextView wastedText = (TextView)root.findViewById(IdResources.numberWastedText);
        wastedText.setText(formatter.formatNumber(item.getNumberWasted()));

        final ImageButton usedPlus = (AppCompatImageButton)root.findViewById(IdResources.usedIncrementButton);
        final ImageButton usedMinus = (AppCompatImageButton)root.findViewById(IdResources.usedDecrementButton);
        final ImageButton wastedPlus = (AppCompatImageButton)root.findViewById(IdResources.wastedIncrementButton);
        final ImageButton wastedMinus = (AppCompatImageButton)root.findViewById(IdResources.wastedDecrementButton);

        SupplyItemUtils.tintView(usedPlus, androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), PrefListAdapter.buttonTint));
        SupplyItemUtils.tintView(usedMinus, androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), PrefListAdapter.buttonTint));
        SupplyItemUtils.tintView(wastedPlus, androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), PrefListAdapter.buttonTint));
        SupplyItemUtils.tintView(wastedMinus, androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), PrefListAdapter.buttonTint));

        usedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener.onChanged();
                // There is no upper limit; each press adds one, and the text is redrawn from the
                // item.
                item.setNumberUsed(item.getNumberUsed() + 1);
                usedText.setText(formatter.formatNumber(item.getNumberUsed()));
            }
        });

        usedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener.onChanged();
                // Counts never go below zero: at 0 the press leaves the count as it is, though
                // onChanged has still fired.
                if (item.getNumberUsed() > 0) item.setNumberUsed(item.getNumberUsed() - 1);
                usedText.setText(formatter.formatNumber(item.getNumberUsed()));
            }
        });

        wastedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener.onChanged();
                item.setNumberWasted(item.getNumberWasted() + 1);
                wastedText.setText(formatter.formatNumber(item.getNumberWasted()));
                // Crossing between 0 and 1 wasted shows or hides the reason row; for example,
                // wasted 1 followed by minus gives 0, which hides the spinner and sets the item's
                // reason to null.
                updateWastedVisibility(item);
            }
        });

        wastedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener.onChanged();
                if (item.getNumberWasted() > 0) item.setNumberWasted(item.getNumberWasted() - 1);
                wastedText.setText(formatter.formatNumber(item.getNumberWasted()));
                updateWastedVisibility(item);
            }
        });

        root.findViewById(IdResources.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits stay in the item either way; only the save request depends on hasChanges.
                // For example, used 2, then plus, then minus ends at 2, so with the other values
                // unchanged no save is requested.
                if (hasChanges(item)) listener.onSaveRequested();
                dismiss();
            }
        });

        // The no-title feature is requested before setContentView, which Android requires for
        // window features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);

        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the reason row only while the wasted count is above zero. At zero it also empties the
     * spinner and the item's reason, so no reason is kept without waste.
     */
    private void updateWastedVisibility(final PickListItem item) {
        if (item.getNumberWasted() > 0) {
            wastedGroup.setVisibility(View.VISIBLE);
            reasonSpinner.setVisibility(View.VISIBLE);
        } else {
            wastedGroup.setVisibility(View.GONE);
            reasonSpinner.setVisibility(View.GONE);
            reasonSpinner.selectEmptyItem();

            item.setReasonSupplyWasWasted(null);
        }
    }

    /**
     * True when either count or the reason string differs from the values captured in the
     * constructor; the reason is compared through its string form.
     */
    private boolean hasChanges(final PickListItem item) {
        return item.getNumberWasted() != originalNumberWasted ||
               item.getNumberUsed() != originalNumberUsed ||
               !item.getReasonSupplyWasWastedString().equals(originalReason);
    }
}
