/*
 * Handles a date chosen for the collection date/time field. A time earlier than the task's admit
 * date is rejected with a text alert showing the admit date as M/d/yy; any other time is stored on
 * collectionInfo. The collection is refreshed either way. The back key saves the collection and
 * consumes the event, and the inherited save button is hidden. Alerts go through an AlertManager
 * whose callback ignores every result.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.lab.model.LabCollectionInfo;
import com.brivitra.clinical.lab.model.SpecimenField;
import com.brivitra.clinical.lab.model.TaskSettings;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import app.shared.lab.ui.R;

import java.util.Date;
import java.util.HashMap;

public final class CollectionTimeFragment extends CollectionDetailsFragment {

    private HashMap viewCache;

    private AlertManager alertHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // NoOpAlertListener.INSTANCE is passed so the alert's result is discarded; the alert is
        // informational only.
        alertHelper = new AlertManager(getHaikuActivity(), NoOpAlertListener.INSTANCE);
    }

    @Override
    public void onDateSelected(Date finalDateTime) {
        // Dates picked for any other field are not stored here and only trigger the refresh below.
        if (this.editingField == SpecimenField.DateTime) {
            TaskSettings taskSettings = this.taskSettings;
            Date admitDate = taskSettings != null ? taskSettings.getAdmitDate() : null;
            // With no task settings or no admit date, any time is accepted. A time equal to the
            // admit date passes, because before() is strict.
            if (admitDate != null && finalDateTime.before(admitDate)) {
                //show alert
                TextAlert alert;
                HaikuApplication haikuApplication = this.getHaikuApplication();
                String admitDateText = haikuApplication.getLocaleSettings().formatDate(admitDate, "M/d/yy", null);
                alert = new TextAlert(this.getContext(), this.requireContext().getString(R.string.collection_time_error, admitDateText), this.requireContext().getString(R.string.OK));
                this.alertHelper.enqueueAlert(alert);
            } else {
                LabCollectionInfo collectionInfo = this.collectionInfo;
                collectionInfo.setCollectionInstant(finalDateTime);
            }
        }

        this.refreshCollection();
    }

    @Override
    public boolean onBackPressed() {
        this.saveCollection();
        // Returning true marks the back press as handled after saving.
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View saveButton = view.findViewById(R.id.save_button);
        TextView saveButtonText = (TextView) saveButton;
        // Saving happens through the back key, so the inherited save button is hidden.
        saveButtonText.setVisibility(View.GONE);

    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
