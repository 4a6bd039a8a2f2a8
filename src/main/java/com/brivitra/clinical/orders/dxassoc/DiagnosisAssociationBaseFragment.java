/*
 * Supplies the shared options menu, title and message handling for diagnosis-association screens,
 * and leaves the discard confirmation to subclasses through showDiscardDialog. The add-diagnosis
 * item opens DiagnosisPickerDialog as a child fragment. The dialog lists the parent's encounter
 * diagnoses with unassociated ones first, coloured by availability. Tapping an available entry
 * dismisses the dialog and passes the diagnosis to the parent's addDiagnosis. Neither menu action
 * does anything until the load state is Loaded.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.OrdersColorIds;
import com.brivitra.clinical.orders.OrdersMenuIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.ErrorMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DiagnosisAssociationBaseFragment extends DxAssociationFragment {
    protected abstract void showDiscardDialog();

    /**
     * Sorts a copy, so the caller's array keeps its order. Messages are toasted highest severity
     * first, only those more severe than Pass; an empty array shows nothing.
     */
    protected static void showErrorMessages(Context context, ErrorMessage[] errors) {
        ArrayList<ErrorMessage> messages = new ArrayList<>(Arrays.asList(errors));
        Collections.sort(messages, ErrorMessage.SeverityComparator.HIGH_TO_LOW_SEVERITY_COMPARATOR);

        for (ErrorMessage message : messages) {
                if (message.getSeverity().isMoreSevereThan(ErrorMessage.Severity.Pass)) {
                    Toast.makeText(context, message.getText(), Toast.LENGTH_LONG).show();
                }
        }
    }

    private void showPickerDialog() {
        // The result of Y for the class-name tag is reused when non-null, otherwise a new dialog
        // is made. Either way it is shown under that same tag.
        BaseDialogFragment dialog = (BaseDialogFragment) getChildFragmentManager().findFragmentByTag(DiagnosisPickerDialog.class.getName());
        if (dialog == null) {
            dialog = new DiagnosisPickerDialog();
        }

        dialog.show(getChildFragmentManager(), DiagnosisPickerDialog.class.getName());
    }

    @Override
    protected void onLoaded() {
        // The title depends on DBC mode; subclasses call this before scheduling the pager.
        if (isDbcMode()) {
            this.setTitle(OrderStrings.dbcTitle);
        } else {
            this.setTitle(OrderStrings.diagnosisAssociationTitle);
        }
    }

    @Override
    protected void showWarnings(ErrorMessage[] warnings) {
        // Warnings share the toast path with errors but do not close the screen.
        showErrorMessages(this.getHostActivity(), warnings);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(OrdersMenuIds.diagnosisAssociation, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle discard content
        if (item.getItemId() == OrderViewIds.discardChanges) {
            // Consumed without action while not loaded, so the base class never sees it.
            if (this.getLoadState() != LoadState.Loaded)
                return true;

            showDiscardDialog();
            return true;

            // Handle showing diagnosis selection dialogue
        } else if (item.getItemId() == OrderViewIds.addDiagnosis) {
            if (this.getLoadState() != LoadState.Loaded)
                return true;

            // Unlike discard, this branch falls through, so the return value comes from the
            // superclass.
            showPickerDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem showPickerItem = menu.findItem(OrderViewIds.addDiagnosis);
        MenuItem discardItem = menu.findItem(OrderViewIds.discardChanges);

        // Add is enabled only when loaded and getUnassociatedIds is non-empty; discard needs only
        // the loaded state.
        showPickerItem.setEnabled(this.getLoadState() == LoadState.Loaded && !this.getUnassociatedIds().isEmpty());
        showPickerItem.setVisible(!isDbcMode()); // Hide the picker item if we're a DBC load
        discardItem.setEnabled(this.getLoadState() == LoadState.Loaded);
    }

    public static class DiagnosisPickerDialog extends BaseDialogFragment {
        ListView diagnosisList;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The parent must be a DxAssociationFragment. The list is a copy, so sorting leaves
            // the parent's order untouched.
            final DxAssociationFragment parent = (DxAssociationFragment) getParentFragment();

            ArrayList<EncounterDiagnosis> diagnoses = new ArrayList<>(parent.getEncounterDiagnoses());
            // Collections.sort is stable, so each group keeps the parent's original order.
            Collections.sort(diagnoses, new SelectedFirstComparator(parent.getUnassociatedIds()));

            diagnosisList.setAdapter(new DiagnosisListAdapter(getHostActivity(), diagnoses, parent.getUnassociatedIds(), new OnDiagnosisClickListener() {
                @Override
                public void onDiagnosisClick(int index, EncounterDiagnosis dx) {
                    // Availability is checked again at click time against the parent's current
                    // unassociated IDs. An unavailable entry gets a toast and the dialog stays
                    // open.
                    if(!parent.getUnassociatedIds().contains(dx.getUniqueID())) {
                        Toast.makeText(DiagnosisPickerDialog.this.getHostActivity(), getString(OrderStrings.diagnosisUnavailable), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The dialog is dismissed before the parent adds the diagnosis.
                    dismiss();
                    parent.addDiagnosis(dx);
                }
            }));
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The list is created here and filled in onActivityCreated, which runs after the
            // dialog has been created.
            diagnosisList = new ListView(this.getHostActivity());
            return new AlertDialog.Builder(this.getHostActivity())
                    .setView(diagnosisList)
                    .show();
        }
    }

    private static final class SelectedFirstComparator implements Comparator<EncounterDiagnosis>, Serializable {
        private final HashSet<String> selectedIds;

        SelectedFirstComparator(final Set<String> selectedIds) {
            // Copies the IDs, so the comparator sees a fixed set for the whole sort.
            this.selectedIds = new HashSet<>(selectedIds);
        }

        @Override
        public int compare(EncounterDiagnosis lhs, EncounterDiagnosis rhs) {
            // If both are selected, they are equivalent; if neither are, they are equivalent
            // Otherwise, the selected one comes first
            if(this.selectedIds.contains(lhs.getUniqueID()) && this.selectedIds.contains(rhs.getUniqueID())
                    || !this.selectedIds.contains(lhs.getUniqueID()) && !this.selectedIds.contains(rhs.getUniqueID())) {
                return 0;
            } else if(this.selectedIds.contains(lhs.getUniqueID())) {
                // Worked example: with selected IDs {B}, [A, B, C] sorts to [B, A, C].
                return -1;
            } else {
                return 1;
            }
        }
    }

    private static class DiagnosisListAdapter extends BaseAdapter {
        final LayoutInflater inflater;
        final int normalColor, highlightColor;
        final List<EncounterDiagnosis> diagnoses;
        final OnDiagnosisClickListener listener;
        final Set<String> selectedIds;

        DiagnosisListAdapter(Context context, List<EncounterDiagnosis> diagnoses, Set<String> selectedIds, OnDiagnosisClickListener listener) {
            // getView uses normalColor for IDs in selectedIds and highlightColor for the rest.
            this.highlightColor = context.getResources().getColor(OrdersColorIds.diagnosisUnavailable);
            this.normalColor =  context.getResources().getColor(OrdersColorIds.diagnosisAvailable);
            this.inflater = LayoutInflater.from(context);

            this.diagnoses = diagnoses;
            this.selectedIds = selectedIds;
            this.listener = listener;
        }

        @Override
        public EncounterDiagnosis getItem(int i) {
            return this.diagnoses.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item ID.
            return i;
        }

        @Override
        public int getCount() {
            return this.diagnoses.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View container = this.inflater.inflate(OrderLayouts.diagnosisListItem, parent, false);
            TextView diagnosisName = (TextView) container.findViewById(OrderViewIds.diagnosisName);

            final EncounterDiagnosis dx = this.diagnoses.get(position);
            diagnosisName.setText(dx.getName());
            diagnosisName.setTextColor(this.selectedIds.contains(dx.getUniqueID()) ? normalColor : highlightColor);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored when no listener was given.
                    if(listener != null) {
                        listener.onDiagnosisClick(position, dx);
                    }
                }
            });
            return container;
        }
    }

    /**
     * Reports both the list position and the diagnosis for a tapped row.
     */
    private interface OnDiagnosisClickListener {
        void onDiagnosisClick(int index, EncounterDiagnosis dx);
    }
}
