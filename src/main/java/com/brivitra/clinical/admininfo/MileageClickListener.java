/*
 * Opens the mileage entry of an admin info screen: the mileage, prefilled with the record's, in
 * miles or kilometers. When the record has a mileage of its own to override (the tracked mileage
 * while location is ready, else the calculated one) an override reason from the allowed list and a
 * comment can be given too. OK hands the typed text, that mileage, the comment and the reason to
 * the screen's onMileageEntered (which releases the dialog view); Cancel only releases it.
 */
package com.brivitra.clinical.admininfo;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.resources.admininfo.AdminInfoSharedEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Each click builds a new dialog and content view, so nothing from an earlier entry carries over
 * except what sharedFields holds at click time.
 */
class MileageClickListener implements View.OnClickListener
{
    /**
     * The screen that shows the content view, takes the entered mileage, and releases the view
     * again.
     */
    final AdminInfoCallbacks callbacks;
    final HaikuActivity activity;
    /**
     * When false, the tracked mileage is ignored even if it is set, and the calculated one is
     * offered for override instead.
     */
    final boolean locationReady;
    final AdminInfoSharedEntity sharedFields;
    final List<CategoryValue> reasons;
    final boolean metric;

    MileageClickListener(AdminInfoCallbacks callbacks, HaikuActivity activity, boolean locationReady, AdminInfoSharedEntity sharedFields,
                         ArrayList<CategoryValue> reasons, boolean metric) {
        this.callbacks = callbacks;
        this.activity = activity;
        this.locationReady = locationReady;
        this.sharedFields = sharedFields;
        // A null list becomes an empty one so the title loop and the index lookup need no null
        // check; the spinner then holds only the blank entry.
        this.reasons = reasons != null ? reasons : new ArrayList<CategoryValue>();
        this.metric = metric;
    }

    @Override
    public void onClick(View view) {
        // Example: with locationReady true, trackedMileage 12.5 and calculatedMileage 10.0, own is
        // 12.5; with locationReady false it is 10.0. It can still be null when the chosen source
        // is null.
        Double own = locationReady && sharedFields.trackedMileage != null ? sharedFields.trackedMileage : sharedFields.calculatedMileage;
        // A null value means there is no own mileage to override, so the reason and comment parts
        // are neither shown nor read.
        final String savedMileage = own != null ? String.valueOf(own) : null;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(activity);
        // Accepts digits with a decimal point but no sign, so negative values cannot be typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (sharedFields.mileage != null) {
            input.setText(String.valueOf(sharedFields.mileage));
        }
        content.addView(input);

        // Created even when they are not added, so the OK handler can always refer to them; it
        // only reads them when savedMileage is set.
        final Spinner reason = new Spinner(activity);
        final EditText comment = new EditText(activity);
        if (savedMileage != null) {
            List<String> titles = new ArrayList<>();
            // The blank first title stands for no reason, which shifts each real reason down by
            // one position.
            titles.add("");
            for (CategoryValue value : reasons) {
                titles.add(value.getTitle());
            }
            reason.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, titles));
            content.addView(reason);
            if (sharedFields.overrideComment != null) {
                comment.setText(sharedFields.overrideComment);
            }
            content.addView(comment);
        }

        // The screen gets the view before the dialog shows, and every way out of the dialog hands
        // it back.
        callbacks.onShowDialogView(content);
        new AlertDialog.Builder(activity)
                .setTitle(metric ? AdminInfoStrings.kilometers : AdminInfoStrings.miles)
                .setView(content)
                .setPositiveButton(AdminInfoStrings.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GenericCategoryEntity chosen = null;
                        int position = reason.getSelectedItemPosition();
                        if (savedMileage != null && position > 0) {
                            // Example: position 2 is the second real reason, reasons.get(1);
                            // position 0 (blank) leaves chosen null.
                            CategoryValue value = reasons.get(position - 1);
                            chosen = new GenericCategoryEntity();
                            chosen.Value = value.getValue();
                            chosen.Title = value.getTitle();
                            chosen.Abbreviation = value.getAbbreviation();
                        }
                        // Without an override part the comment is null; with one, an empty box
                        // gives "" rather than null.
                        String text = savedMileage != null ? comment.getText().toString() : null;
                        // The typed text is passed as-is and unparsed, so an empty or partial
                        // number reaches the callback unchanged.
                        callbacks.onMileageEntered(input.getText().toString(), savedMileage, text, chosen);
                    }
                })
                .setNegativeButton(AdminInfoStrings.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only releases the view; nothing typed is passed on.
                        callbacks.clearDialogView();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside touch takes this path rather than the negative
                        // button's, so it releases the view too.
                        callbacks.clearDialogView();
                    }
                })
                .show();
    }
}
