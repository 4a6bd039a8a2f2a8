/*
 * Fills the rows of the lab patient list. Each row shows a responsibility icon, the name, the next
 * draw time, the location and an optional service unit. The listener decides per bind whether the
 * icon and the service unit are shown. A touch that ends on the visible icon opens the patient
 * through the listener, and any other touch becomes an ordinary click on the row.
 */
package com.brivitra.clinical.lab.patientlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter;
import com.brivitra.patientmanagement.patientlist.adapter.SimplePatientListAdapter;
import com.brivitra.patientmanagement.patientlist.model.LabProperties;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;

import com.brivitra.haiku.android.AppDrawables;
import app.resource.ids.AppIds;
import app.resource.ids.AppStrings;
import app.lab.shared.core.IdResources;

public class LabPatientListAdapter extends SimplePatientListAdapter {

    /** Interacts with {@link com.brivitra.clinical.lab.patientlist.LabPatientListPresenter}
     */
    public interface AdapterCallbacks extends PatientListAdapter.PatientListAdapterListener {
        void openPatient(PLPatient patient);
        boolean isTakenEnabled();
        boolean isShowServiceUnit();
    }

    /**
     * The listener must implement AdapterCallbacks, or the cast in getAdapterListener throws the
     * first time a row binds.
     */
    public LabPatientListAdapter(PatientListAdapter.PatientListAdapterListener adapterListener, PatientListModel patientListModel, boolean isSelectable) {
        super(adapterListener, patientListModel, isSelectable, OpenPatientSource.PatientList);
    }

    /**
     * Each of these helpers does nothing, or returns false, when there is no listener.
     */
    private void openPatient(PLPatient patient) {
        if (getAdapterListener() != null) {
            getAdapterListener().openPatient(patient);
        }
    }

    private boolean isTakenEnabled() {
        if (getAdapterListener() != null) {
            return getAdapterListener().isTakenEnabled();
        }

        return false;
    }

    private boolean isShowServiceUnit() {
        if (getAdapterListener() != null) {
            return getAdapterListener().isShowServiceUnit();
        }

        return false;
    }
    /** Casts the base listener to {@link AdapterCallbacks}. */
    @Override
    protected AdapterCallbacks getAdapterListener() {
        return (AdapterCallbacks)super.getAdapterListener();
    }

    /** Overrides Adapter. Binds behavior and data to our {@link RecyclerView}.
     *
     * @param holder The View Holder that we want to interact with.
     * @param position The index into the list of the holder that's being bound */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        // Visibility is set on every bind because holders are reused for other rows and keep their
        // old state.
        itemHolder.setServiceUnitVisible(isShowServiceUnit());
        itemHolder.setIconVisible(isTakenEnabled());

        // Rows are assumed to be PLPatient objects, in the same order as the model's patient list.
        final PLPatient plPatient = (PLPatient) getPatientListModel().getPatients().get(position);

        final TooltipBuilder tooltipBuilder = new TooltipBuilder(getContext());
        tooltipBuilder.setTitle(plPatient.getTooltipTitle());
        tooltipBuilder.setDetails(plPatient.getTooltipDetails());

        // A patient without lab properties is shown as not taken, with empty next-draw text.
        LabProperties.Responsibility responsibility = LabProperties.Responsibility.NotTaken;
        String nextDrawText = "";
        if (plPatient.getLabProperties() != null) {
            responsibility = plPatient.getLabProperties().getResponsibility();
            nextDrawText = plPatient.getLabProperties().getNextDrawTimeFormatted();
        }
        itemHolder.setResponsibilityIcon(getContext(), responsibility);
        itemHolder.setNameText(plPatient.getName());
        itemHolder.setNextDrawText(nextDrawText);
        itemHolder.setLocationText(plPatient.getLocation());
        itemHolder.setServiceUnitText(plPatient.getServiceUnitName());

        setupTooltip(plPatient, itemHolder.tooltipContainer, tooltipBuilder);
        setupHolderTooltip(itemHolder, tooltipBuilder);
        // The listener consumes every touch event by returning true, and acts only when the finger
        // lifts; a row click is then started by hand with performClick.
        itemHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The touch x is measured from the row's left edge, and getRight is the icon's
                    // right edge in the row, so the icon must sit at the start of the row. For
                    // example, with the icon's right edge at 96, a lift at x 80 opens the patient
                    // and a lift at x 120 clicks the row.
                    if (itemHolder.isTouchOnIcon(motionEvent.getX())) {
                        openPatient(plPatient);
                    }
                    else {
                        itemHolder.itemView.performClick();
                    }
                }
                return true;
            }
        });
    }

    /** Creates a view holder and inflates the layout */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView attaches the row itself.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(IdResources.labPatientListItem, parent, false);
        return new ItemViewHolder(listItem);
    }

    /** Sub Class Provides access to the elements of a view holder for filling in the information for this row of the list */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView responsibilityIcon;
        private TextView nameText;
        private TextView nextDrawText;
        private TextView locationText;
        private TextView serviceUnitText;
        private LinearLayout tooltipContainer;

        private ItemViewHolder(View itemView) {
            super(itemView);

            responsibilityIcon = (ImageView)itemView.findViewById(AppIds.responsibilityIcon);
            nameText = (TextView)itemView.findViewById(AppIds.patientName);
            locationText = (TextView)itemView.findViewById(AppIds.patientLocation);
            serviceUnitText = (TextView)itemView.findViewById(AppIds.serviceUnit);
            nextDrawText = (TextView)itemView.findViewById(AppIds.nextDrawTime);
            tooltipContainer = (LinearLayout)itemView.findViewById(AppIds.tooltipContainer);
        }

        private boolean isTouchOnIcon(float x) {
            // A hidden icon never counts as hit, so with take disabled every tap goes to the row
            // click.
            return responsibilityIcon.getVisibility() == View.VISIBLE &&
                   x <= responsibilityIcon.getRight();
        }

        private void setIconVisible(boolean isVisible) {
            if (isVisible) {
                responsibilityIcon.setVisibility(View.VISIBLE);
            }
            else {
                // GONE rather than INVISIBLE, so the hidden icon leaves no gap and the name moves
                // to the start of the row.
                responsibilityIcon.setVisibility(View.GONE);
            }
        }

        private void setResponsibilityIcon(Context context, LabProperties.Responsibility responsibility) {
            int iconId;
            String responsibilityText;
            // Any other value, null included, falls through to the not-taken icon and description.
            if (responsibility == LabProperties.Responsibility.TakenByMe) {
                responsibilityText = context.getString(AppStrings.takenByMeDescription);
                iconId = AppDrawables.takenByMeIcon;
            }
            else if (responsibility == LabProperties.Responsibility.TakenByOther) {
                responsibilityText = context.getString(AppStrings.takenByOtherDescription);
                iconId = AppDrawables.takenByOtherIcon;
            }
            else {
                responsibilityText = context.getString(AppStrings.notTakenDescription);
                iconId = AppDrawables.notTakenIcon;
            }
            // The description always matches the drawable, so screen readers say the same state
            // that the icon shows.
            AccessibilityUtils.setContentDescription(responsibilityIcon, responsibilityText);
            responsibilityIcon.setImageResource(iconId);
        }
        private void setNameText(String name) {
            nameText.setText(name);
        }
        private void setNextDrawText(String nextDrawText) {
            this.nextDrawText.setText(nextDrawText);
        }
        private void setLocationText(String locationText) {
            this.locationText.setText(locationText);
        }
        private void setServiceUnitText(String serviceUnitText) {
            this.serviceUnitText.setText(serviceUnitText);
        }
        private void setServiceUnitVisible(Boolean isShowServiceUnit) {
            this.serviceUnitText.setVisibility(isShowServiceUnit ? View.VISIBLE : View.GONE);
        }
    }
}
