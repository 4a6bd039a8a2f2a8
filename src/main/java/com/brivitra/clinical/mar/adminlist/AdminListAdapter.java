/*
 * Renders each medication row of an administration list, using rows and selection state from
 * SelectableMedListAdapter. For each non-header row, getView looks up the Admin held in the
 * session cart under the item's order ID and shows the cart admin's time and dual-sign label. It
 * then rebuilds a table pairing each documented value with its ordered value or dosing parameter,
 * and lists missing recommended and required fields. Dual-sign mode doubles as selection mode:
 * getSelectedOrderIds turns selected positions into order IDs, and every data-set change also
 * notifies the cart.
 */
package com.brivitra.clinical.mar.adminlist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.DimenRes;
import com.brivitra.clinical.mar.SelectableMedListAdapter;
import com.brivitra.clinical.mar.DosingAlertHelper;
import com.brivitra.clinical.mar.display.AdminTimeDisplayHelper;
import com.brivitra.clinical.components.mar.MeasurableDescriber;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.DosingParameterVersion;
import com.brivitra.clinical.model.mar.Fields;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.MedList;
import com.brivitra.clinical.model.mar.UserAuthenticationWorkflow;
import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.Localizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.List;

class AdminListAdapter extends SelectableMedListAdapter{
  /**
   * Created on first use by getLocalizer from dateFormatter, and used only to join missing-field
   * names.
   */
  private Localizer localizer;
  /**
   * Starts false, so selection mode is off until setDualSign(true) is called.
   */
  private boolean dualSignEnabled;


    AdminListAdapter(MedList medList, MARSession mARSession, DateFormatter dFormat, HaikuActivity cxt, AdapterView<?> parent) {
        super(medList, mARSession, dFormat, cxt, parent);
    }

    /**
     * A null measurable leaves amtText null, so addRow keeps the value view's inflated text
     * instead of setting one.
     */
    private void addMeasurableRow(LinearLayout content, String title, Measurable measurable, boolean rowNamesIndented,
                                  boolean visibleDivider) {
        String amtText = null;

        if (measurable != null) {
            amtText = new MeasurableDescriber(getContext(), dateFormatter, measurable).describe(true);
        }

        addRow(content, title, amtText, rowNamesIndented, visibleDivider);
    }

    /**
     * The measurable is described only when the title is not no_value, but the title string is
     * always resolved. rowNamesIndented is passed to addRow as both the flag and the divider
     * argument.
     */
    private void addRowFromResource(LinearLayout content, int titleResource, Measurable measurable,
                                    boolean rowNamesIndented) {
        String amtText = null;

        if (titleResource != MarStrings.no_value) {
            amtText = new MeasurableDescriber(getContext(), dateFormatter, measurable).describe(true);
        }

        String title = getContext().getString(titleResource);

        addRow(content, title, amtText, rowNamesIndented, rowNamesIndented);
    }

    /**
     * visibleDivider drives both the row flag and the divider margin in addRow.
     */
    private void addFlaggedMeasurableRow(LinearLayout content, String title, Measurable measurable,
                                         boolean visibleDivider) {
        addMeasurableRow(content, title, measurable, visibleDivider, visibleDivider);
    }

    /**
     * visibleDivider is passed as addRow's flag argument, and the divider argument is always
     * false.
     */
    private void addResourceTextRow(LinearLayout content, int titleResource, String subtitle, boolean visibleDivider) {
        addRow(content, getContext().getString(titleResource), subtitle, visibleDivider, false);
    }

    /**
     * Flagged rows get "ordered" labels and unflagged rows get "admin" labels. For example, (true,
     * Rate) gives ordered_rate and (false, Rate) gives admin_rate. An unflagged PCA type yields
     * -1, which getView does not resolve because PCA rows use the parameter's display name
     * instead.
     */
    private int getFieldLabelResource(boolean flagged, AdminFieldType fieldType) {
        int resId;

        if (flagged) {
            if (fieldType == AdminFieldType.Dose) {
                resId = MarStrings.ordered_dose;
            } else if (fieldType == AdminFieldType.Rate) {
                resId = MarStrings.ordered_rate;
            } else if (AdminFieldType.isPCAType(fieldType)) {
                resId = MarStrings.ordered_dosing_parameter;
            } else {
                resId = MarStrings.ordered_value;
            }
        } else {
            if (fieldType == AdminFieldType.Dose) {
                resId = MarStrings.admin_dose;
            } else if (fieldType == AdminFieldType.Rate) {
                resId = MarStrings.admin_rate;
            } else if (AdminFieldType.isPCAType(fieldType)) {
                resId = -1;
            } else {
                resId = MarStrings.admin_value;
            }
        }

        return resId;
    }

    private Localizer getLocalizer() {
        if (localizer == null) {
            localizer = new Localizer(dateFormatter);
        }

        return localizer;
    }


    /**
     * Rows are added to the TableLayout tagged "content" inside the given group. rowNamesIndented
     * shows the row_flag view, and visibleDivider adds a top margin.
     */
    private void addRow(ViewGroup content, String title, String subtitle, boolean rowNamesIndented,
                        boolean visibleDivider) {
        TableLayout container = (TableLayout) content.findViewWithTag("content");
        // Inflating against the container with attachToRoot false gives the row layout params
        // generated by the TableLayout, which the cast in the divider branch depends on.
        TableRow row = (TableRow) LayoutInflater.from(getContext()).inflate(MarLayouts.discrepancy_row, container, false);

        container.addView(row);

        TextView titleView = (TextView) row.findViewById(MarIds.row_title);
        titleView.setText(title);

        if (subtitle != null) {
            TextView subtitleView = (TextView) row.findViewById(MarIds.row_value);
            subtitleView.setText(subtitle);
        }

        if (rowNamesIndented) {
            row.findViewById(MarIds.row_flag).setVisibility(View.VISIBLE);
        }

        if (visibleDivider) {
            TableLayout.LayoutParams lpdivider = (TableLayout.LayoutParams) row.getLayoutParams();
            // Only the top margin is set and the other sides are zeroed, separating this row from
            // the one above.
            lpdivider.setMargins(0, getContext().getResources().getDimensionPixelOffset(DimenRes.DividerRes), 0, 0);
        }
    }

    /**
     * Collects the admin's missing field names at the given requirement level. If there are any,
     * it joins them through the localizer, shows the view and returns true. If there are none, the
     * view is not touched, so the caller must hide it beforehand.
     */
    private boolean showMissingFields(Admin admin, TextView tv, DataRequirement requirement, MarRequirementSettings requirementSettings) {
        List<String> fields = admin.getAllMissingFieldNames(requirement, getContext(), requirementSettings, true);

        if (!fields.isEmpty()) {
            tv.setText(getLocalizer().getLocalization(fields));
            tv.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    //region methods for dual-signing

    @Override
    protected boolean isSelectionMode() {
        return dualSignEnabled;
    }

    /**
     * Each selected position maps to its item's order ID in selection order, and positions whose
     * item is null are skipped.
     */
    ArrayList<String> getSelectedOrderIds() {
        ArrayList<String> selectedIds = new ArrayList<>();
        for (Integer i: getSelectedPositions()){
            if (getItem(i) != null) {
                selectedIds.add(((ListItem)getItem(i)).getOrderID());
            }
        }
        return selectedIds;
    }

    public boolean isDualSign() {
        return dualSignEnabled;
    }

    public void setDualSign(boolean enable){
        // Turning dual sign off clears the selection first, so no stale selection remains once
        // selection mode ends.
        if (!enable) {
            clearSelection();
        }
        dualSignEnabled = enable;
        // Redraws the list, which through the override below also notifies the cart.
        notifyDataSetChanged();
    }

    //endregion
    @Override
    protected Admin getAdmin(ListItem currentItem) {
        // Looks the item up by order ID in the cart's admin map and casts the result to Admin.
        return (Admin) getSession().getCart().getAdmins().get(currentItem.getOrderID());
    }

    @Override
    public void notifyDataSetChanged(){
        // Every refresh of this list is also reported to the cart, so cart listeners see each
        // change made through this adapter.
        super.notifyDataSetChanged();
        getSession().getCart().notifyCartAdminsChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (isHeaderPosition(position)) {
            // Header rows come from super unchanged and have no admin to render.
            return view;
        }


        LinearLayout content = (LinearLayout) view.findViewById(MarIds.discrepancy_content);

        ListItem item = (ListItem) getItem(position);
        Admin admin = getAdmin(item);

        // Built from the session and the admin's route, and reused for both field requirements and
        // missing-field lists so they agree.
        MarRequirementSettings requirementSettings = new MarRequirementSettings(getSession(), admin.getRoute());

        TextView recordedTimeView = (TextView) view.findViewById(MarIds.admin_time);
        TextView requiresDualSignView = (TextView) view.findViewById(MarIds.dual_sign_status);
        // The medication picks its cart admin from the cart's admin map. When none is found, the
        // time view keeps what the base adapter set for the item and the dual-sign view is hidden.
        Admin cartAdmin = admin.getMedication().getCartAdmin(getSession().getCart().getAdmins());

        // if the admin that will get documented for this meds has an admin time,
        // display it in the header of the row
        if (cartAdmin != null) {
            String timeText = dateFormatter.formatTime(cartAdmin.getInstantAdministered());
            recordedTimeView.setText(timeText);
            recordedTimeView.setTextAppearance(getContext(), AdminTimeDisplayHelper.getTimeDisplayColor(cartAdmin.getTimeDisplayType()));
            recordedTimeView.setBackgroundResource(AdminTimeDisplayHelper.getTimeDisplayIcon(cartAdmin.getTimeDisplayType()));
            recordedTimeView.setVisibility(View.VISIBLE);

            // The dual-sign label is considered only when the cart admin allows IV pump
            // association with the server info, and is hidden otherwise.
            if (!cartAdmin.shouldAllowIvPumpAssociation(getSession().getEpicSettings().getServerInfo())) {
                requiresDualSignView.setVisibility(View.GONE);
            } else  {
                boolean preSaveChecksTriggered = getSession().requiresDualSign(cartAdmin, UserAuthenticationWorkflow.PreSaveChecks);
                boolean pumpsTriggered = getSession().requiresDualSign(cartAdmin, UserAuthenticationWorkflow.Pumps);

                boolean hasNonInfusionMedication = getSession().hasNonInfusionThatRequiresDualSign();
                // Pre-save checks take precedence. The pump label shows only if the pump workflow
                // triggers and the session also has a non-infusion needing dual sign.
                if (preSaveChecksTriggered) {
                    requiresDualSignView.setText(MarStrings.requires_dual_sign);
                    requiresDualSignView.setVisibility(View.VISIBLE);
                } else if (pumpsTriggered && hasNonInfusionMedication){
                    requiresDualSignView.setText(MarStrings.requires_pump_dual_sign);
                    requiresDualSignView.setVisibility(View.VISIBLE);
                } else {
                    requiresDualSignView.setVisibility(View.GONE);
                }
            }
        } else {
            requiresDualSignView.setVisibility(View.GONE);
        }

        // reset content area

        content.setVisibility(View.GONE);
        view.findViewById(MarIds.dosing_alert).setVisibility(View.GONE);
        // Removes rows from any earlier binding. The content area stays hidden until a field row
        // is added.
        ViewGroup container = (ViewGroup) content.findViewWithTag("content");
        container.removeAllViews();

        Fields fieldRequirements = admin.getFieldRequirements(requirementSettings);
        // Index into adminFieldTypes, advanced each time a PCA slot is replaced.
        int count = 0;
        boolean anyFieldShown = false;

        if (admin.getMedication().getIsPatientControlledAnalgesia()){
            // For PCA medications the dosing parameter measurables are set first, so getMeasurable
            // below reads them.
            admin.setDosingParameterMeasurables();
        }

        List<AdminFieldType> adminFieldTypes = new ArrayList<>();
        List<DosingParameterVersion> history = admin.getMedication().getDosingParameterHistory();
        if (admin.getMedication().getIsPatientControlledAnalgesia() && history != null && !history.isEmpty()){
            // Only the first entry of the dosing parameter history supplies the PCA types, in its
            // parameter order.
            DosingParameterVersion dosingParameterVersion = history.get(0);
            for (DosingParameter dp: dosingParameterVersion.getDosingParameters()){
                adminFieldTypes.add(AdminFieldType.getAdminFieldType(dp.getType()));
            }
        }

        // Walks every field type in enum order. Each PCA-type slot is replaced by the next type
        // from adminFieldTypes. For example, with three PCA slots and two parameters, the first
        // two slots take those parameter types and the third keeps its own type.
        for (AdminFieldType fieldType : AdminFieldType.values()) {
            String pcaTypText = null;
            boolean needsDisplay;
            boolean newDosingParameter = false;
            boolean isPatientControlledAnalgesia = AdminFieldType.isPCAType(fieldType);
            DosingParameter latestDosingParameter = null;
            DosingParameter previousParameter = null;
            DosingParameter systemDosingParameter = null;

            // The Hidden check uses the enum's own type, before any PCA substitution.
            if (fieldRequirements.getRequirement(fieldType) == DataRequirement.Hidden) {
                continue;
            }

            if (isPatientControlledAnalgesia && count < adminFieldTypes.size()){
                fieldType = adminFieldTypes.get(count);
                count++;
            }
            // Recomputed because the substituted type may differ from the enum slot's type.
            isPatientControlledAnalgesia = AdminFieldType.isPCAType(fieldType);

            if (isPatientControlledAnalgesia) {
                DosingParameterType dosingParametertype = DosingParameterType.getDosingParameterType(fieldType);
                DosingParameter parameter = admin.getDosingParameter(dosingParametertype);
                previousParameter = admin.getMedication().dosingParameter(dosingParametertype, admin.getInstantAdministered());

                // A PCA field needs display when its amount is not valid against the parameter in
                // effect at the admin time. It can also appear as a new dosing parameter even when
                // valid.
                needsDisplay = !Admin.isValidDosingParameter(parameter.getAmount(), previousParameter, admin.getAction(), true, admin.getMedication().getIsLoadingDoseEnteredInThePast());
                newDosingParameter = DosingAlertHelper.hasDosingChanged(previousParameter.getType(), needsDisplay, admin, null);

                pcaTypText = parameter.getDisplayName() + ":";
                DosingParameterVersion adminDosingParameterVersion = admin.getMedication().dosingParameterVersion(admin.getInstantAdministered());
                // systemDosingParameter comes from the version in effect at the admin time, and
                // latestDosingParameter from the medication's latest version.
                systemDosingParameter = Admin.getDosingParameterFromList(DosingParameterType.getDosingParameterType(fieldType), adminDosingParameterVersion.getDosingParameters());
                latestDosingParameter = Admin.getDosingParameterFromList(dosingParametertype, admin.getMedication().latestDosingParameterVersion().getDosingParameters());
            } else {
                needsDisplay = admin.hasDiscrepancyForAdminFieldType(fieldType);
            }

            // Fields with no discrepancy and no new dosing parameter add no rows.
            if (!needsDisplay && !newDosingParameter) {
                continue;
            }

            int fieldLabelResource = getFieldLabelResource(false, fieldType);

            // now add the fields
            CategoryMeasurable previousMeasurable = admin.getMeasurable(fieldType);
            // The first row shows the documented value, flagged when needsDisplay is true. PCA
            // rows are titled with the parameter's display name.
            if (isPatientControlledAnalgesia) {
                addMeasurableRow(content, pcaTypText, previousMeasurable, needsDisplay, true);
            } else {
                addRowFromResource(content, fieldLabelResource, previousMeasurable, needsDisplay);
            }

            fieldLabelResource = getFieldLabelResource(true, fieldType);
            Measurable currentMeasurable;
            // PCA values are compared against the system parameter at the admin time. Other fields
            // use the order's display measurable in the admin's unit for that field.
            if (isPatientControlledAnalgesia) {
                currentMeasurable = systemDosingParameter.getMeasurable();
            } else {
                currentMeasurable = admin.getMedication().getDisplayOrderMeasurable(fieldType, admin.getUnit(fieldType), admin);
            }
            // A new dosing parameter shows the alert text plus rows for the parameter at the admin
            // time and the latest parameter, in place of the ordered row. The at-time row is
            // skipped for a loading dose entered in the past.
            if (isPatientControlledAnalgesia && newDosingParameter) {
                TextView dosingAlertTextLabel = (TextView) view.findViewById(MarIds.dosing_alert);
                dosingAlertTextLabel.setText(MarStrings.dosing_parameter_alert);
                dosingAlertTextLabel.setVisibility(View.VISIBLE);

                String systemDosingDisplayText = systemDosingParameter.getDisplayText(false, "", dateFormatter);

                if (!admin.getMedication().getIsLoadingDoseEnteredInThePast() || systemDosingParameter.getType() != DosingParameterType.LoadingDose) {
                    if (!TextUtils.isEmpty(systemDosingDisplayText)) {
                        addFlaggedMeasurableRow(content, getContext().getString(MarStrings.dosing_parameter_at_time, DosingAlertHelper.formatAdministrationTime(admin.getInstantAdministered(), dateFormatter) + ":"), systemDosingParameter.getMeasurable(), false);
                    } else {
                        addFlaggedMeasurableRow(content, getContext().getString(MarStrings.no_dosing_parameter_at_time, DosingAlertHelper.formatAdministrationTime(admin.getInstantAdministered(), dateFormatter)), null, false);
                    }
                }
                // An empty latest amount shows a fixed text row instead of a described measurable.
                if (TextUtils.isEmpty(latestDosingParameter.getAmount())) {
                    addResourceTextRow(content, MarStrings.latest_dosing_parameter_empty, "", false);
                } else {
                    addRowFromResource(content, MarStrings.latest_dosing_parameter, latestDosingParameter.getMeasurable(), false);
                }
            }
            if (!newDosingParameter) {
                // An empty ordered amount switches the label to no_value, which makes
                // addRowFromResource skip describing the measurable.
                if (TextUtils.isEmpty(currentMeasurable.getAmount())) {
                    fieldLabelResource = MarStrings.no_value;
                }
                // A loading dose entered in the past shows a fixed text row instead of the ordered
                // value.
                if (fieldType == AdminFieldType.LoadingDose && admin.getMedication().getIsLoadingDoseEnteredInThePast()) {
                    addResourceTextRow(content, MarStrings.loading_dose_entered_in_past, "", false);
                } else {
                    addRowFromResource(content, fieldLabelResource, currentMeasurable, false);
                }
            }
            // Set once, on the first field that adds rows, because the content area was hidden
            // during the reset.
            if (!anyFieldShown) {
                content.setVisibility(View.VISIBLE);
                anyFieldShown = true;
            }
        }

        // show recommended and required list

        final TextView fieldsRecommended = (TextView) view.findViewById(MarIds.recommended_fields);
        final TextView fieldsRequired = (TextView) view.findViewById(MarIds.required_fields);
        // Both lists are hidden first, because showMissingFields only ever makes them visible.
        fieldsRecommended.setVisibility(View.GONE);
        fieldsRequired.setVisibility(View.GONE);

        final View divider = view.findViewById(MarIds.missing_fields_divider);

        boolean fieldsRecommendedShown = showMissingFields(admin, fieldsRecommended, DataRequirement.Recommended, requirementSettings);
        boolean fieldsRequiredShown = showMissingFields(admin, fieldsRequired, DataRequirement.Required, requirementSettings);

        // The divider is shown when any missing-field list is shown, and hidden otherwise.
        divider.setVisibility(fieldsRecommendedShown || fieldsRequiredShown ? View.VISIBLE : View.GONE);

        return view;
    }



    /**
     * The order IDs of the selected rows (edit mode).
     */
    public List<String> getSelectedItems() {
        List<String> orderIDs = new java.util.ArrayList<>();
        for (Integer position : getSelectedPositions()) {
            Object item = getItem(position);
            if (item instanceof ListItem) {
                orderIDs.add(((ListItem) item).getOrderID());
            }
        }
        return orderIDs;
    }
}
