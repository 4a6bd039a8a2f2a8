/*
 * Shows a measurable admin field as read-only text and, when the field is selected while enabled,
 * opens a MeasurableDialogFragment for the actual entry. Its requirement is always read from the
 * bound detail, so setRequirement does nothing and the base requirement value goes unused here.
 * refresh recomputes the title, status icon, reference box and requirement icon from the detail,
 * in that order, and both bind and reset go through it. Every method that reads the detail expects
 * bind to have run, except getRequirement and updateWarning, which handle a null detail.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medadmin.adminDetails.MeasurableAdminDetail;
import com.brivitra.clinical.mar.medadmin.adminDetails.MeasurableDialogFragment;
import com.brivitra.clinical.mar.medadmin.adminDetails.MeasurableReferenceBox;
import com.brivitra.clinical.mar.medadmin.adminDetails.ReferenceInfo;
import com.brivitra.clinical.model.DataRequirement;

import java.util.ArrayList;

/**
 * Holder of a measurable input
 */
public class MeasurableAdminView extends BaseAdminFieldView<MeasurableAdminDetail> {

    private final ImageView statusIcon;
    private final TextView titleText;
    private final MeasurableReferenceBox referenceBox;
    private final ImageView warningIcon;
    private final ImageView lockIcon;
    private final FragmentManager fragmentManager;
    /**
     * Detail from the last bind; null before the first bind.
     */
    private MeasurableAdminDetail measurable;

    public MeasurableAdminView(View anchorView, FragmentManager fragmentManager) {
        super(anchorView);
        statusIcon = (ImageView) anchorView.findViewById(MarIds.status_icon);
        titleText = (TextView) anchorView.findViewById(MarIds.value_text);
        referenceBox = (MeasurableReferenceBox) anchorView.findViewById(MarIds.reference_box);
        warningIcon = (ImageView) anchorView.findViewById(MarIds.requirement_icon);
        lockIcon = anchorView.findViewById(MarIds.lock_icon);
        this.fragmentManager = fragmentManager;
    }

    private void hideWarningIcon() {
        warningIcon.setVisibility(View.INVISIBLE);
    }

    private void updateWarningIcon() {
        if(getRequirement() == null){
            warningIcon.setImageResource(android.R.color.transparent);
            return;
        }
        switch (getRequirement()){
            case Required :
                warningIcon.setImageResource(AdminIconIds.required_icon);
                break;
            case Recommended :
                warningIcon.setImageResource(AdminIconIds.recommended_icon);
                break;
            default:
                warningIcon.setImageResource(android.R.color.transparent);
                break;
        }
    }

    /**
     * The status icon shows only when the detail reports a valid amount; it uses GONE rather than
     * INVISIBLE, so it gives up its space when hidden.
     */
    private void updateIconVisibility(){
        boolean hasValidValue = measurable.hasValidAmount();
        if (hasValidValue) {
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        // The title comes from the admin's display text for this field type, formatted with the
        // locale settings.
        titleText.setText(measurable.getAdmin().getDisplayTextForAdminFieldType(measurable.getFieldType(), getInfrastructure()));
    }

    public void updateWarning() {
        if (measurable == null) {
            hideWarningIcon();
        } else {
            DataRequirement requirement = getRequirement();
            // The icon is shown only for Recommended or Required, after the matching image is
            // chosen; None and any other level hide it.
            if (requirement == DataRequirement.Recommended || requirement == DataRequirement.Required) {
                updateWarningIcon();
                warningIcon.setVisibility(View.VISIBLE);
            } else {
                hideWarningIcon();
            }
        }
    }

    @Override
    public void refresh() {
        updateTitle();
        updateIconVisibility();
        updateReferenceBox();
        updateWarning();
    }

    /**
     * Sets the requirement level for the held admin item
     *
     * @param requirement the requirement level to set
     */
    @Override
    @Deprecated
    public void setRequirement(DataRequirement requirement) {
    }

    @Override
    public DataRequirement getRequirement() {
        // Before bind there is no detail, so the requirement is None; after bind it is always the
        // detail's own requirement.
        if (measurable == null) {
            return DataRequirement.None;
        }
        return measurable.getRequirement();
    }

    @Override
    public void reset() {
        // Reset clears no value here; it only redraws from the detail.
        refresh();
    }

    /**
     * Binds to the specified object
     *
     * @param detail the detail to bind, this should always assumed non-null, as the primary detail
     *               contents are essential
     * @param listener the listener to listen for changes
     */
    @Override
    public void bind(MeasurableAdminDetail detail, ValueCallback listener) {
        super.bind(detail, listener);
        // The detail is stored after super.bind; the setRequirement call inside super.bind is the
        // empty override, so nothing there depends on it.
        this.measurable = detail;
        // Sets the icon image here; refresh sets it again through updateWarning whenever the level
        // calls for it.
        updateWarningIcon();
        refresh();
    }

    /**
     * Updates the reference box content for the currently selected measurable item
     */
    public void updateReferenceBox() {
        ArrayList<ReferenceInfo> references = measurable.getReferenceItems(getContentContainer().getContext());
        if (references.isEmpty()) {
            referenceBox.setVisibility(View.GONE);
        } else {
            referenceBox.setVisibility(View.VISIBLE);
            referenceBox.setReferenceInfo(references);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The lock icon mirrors the enabled flag; unlike the other parts, refresh does not redraw
        // it.
        lockIcon.setImageResource(enabled ? AdminIconIds.icon_editable : AdminIconIds.icon_locked);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected && isEnabled()) {
            String tag = MeasurableDialogFragment.TAG;
            // Looks up an existing dialog by its tag, so repeated selection does not stack a
            // second copy; barcode receiving is stopped even when a dialog is already showing.
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            BarcodeReader.stopReceivingBarcodes();
            if (dialogFragment == null) {
                MeasurableDialogFragment.newInstance(measurable).show(fragmentManager, tag);
            }
        } else {
            // Deselection redraws only the title and the requirement icon, not the status icon or
            // the reference box.
            updateTitle();
            updateWarning();
        }
    }

}
