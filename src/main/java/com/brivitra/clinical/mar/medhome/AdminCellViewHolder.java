/*
 * Binds one cell of the administration tab list: a label naming the tab, a short summary text and
 * an icon for data requirements. bind clears the recycled cell, then switches on the tab to set
 * the label and build the summary from the admin through a helper per tab. It then overlays
 * requirement styling and wires a click that reports the cell's tab to the listener. Dose warnings
 * and requirement styling only apply when the admin is one of the session cart's admins; other
 * admins get plain text.
 */
package com.brivitra.clinical.mar.medhome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.AdminTimeColors;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AdminFormMode;
import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.Cart;
import com.brivitra.clinical.model.mar.FiledFSValue;
import com.brivitra.clinical.model.mar.LDALink;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TextHelper;

import app.core.graphics.ColorUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public final class AdminCellViewHolder extends AdministrationTabsAdapter.ItemViewHolder<AdministrationTabsAdapter.AdminTabItem> {

    /**
     * The views are looked up once in the constructor and reused on every bind.
     */
    private final TextView labelView;
    private final TextView textView ;
    private final ImageView missingIndicator;

    public AdminCellViewHolder(View view) {
        super(view);
        labelView = view.findViewById(MarIds.cellLabel);
        textView = view.findViewById(MarIds.cellText);
        missingIndicator = view.findViewById(MarIds.missingIndicator);
    }

    /**
     * A recycled holder keeps the previous item's text, compound drawable and icon, so these are
     * reset. Indicator visibility and label style are left to bindRequirement.
     */
    private void clearCell()
    {
        labelView.setText("");
        textView.setText("");
        setTextDrawable(textView, null);
        missingIndicator.setImageDrawable(null);
    }

    /**
     * A warning applies only to cart admins whose action is non-null and does not disable dose,
     * rate and duration. For patient-controlled analgesia the test is missing valid dosing
     * parameters; for other medications it is a dose-rate discrepancy.
     */
    private boolean isDoseRateInvalid(AdministrationTabsAdapter.AdminTabItem model)
    {
        Admin admin = model.getAdmin();
        Cart cart = model.getSession().getCart();
        if (cart.getAdmins().containsValue(admin)) {
        if (admin.getMedication().getIsPatientControlledAnalgesia())
        {
            return  admin.getAction() != null && !admin.getAction().disablesDoseRateDuration() && !admin.hasValidDosingParameters();
        }
        return admin.getAction() != null && !admin.getAction().disablesDoseRateDuration() && admin.hasDoseRateDiscrepancy();
        }
        return false;
    }
    /**
     * Builds "<dose or rate> - <name>". Dose wins over rate, and patient-controlled analgesia uses
     * neither, so only the name shows. Example: dose "5 mg" with name "Drug A" gives "5 mg - Drug
     * A"; no dose and rate "10 mL/hr" gives "10 mL/hr - Drug A". An empty name returns just the
     * dose or rate, which may be "".
     */
    private String buildDoseText(AdministrationTabsAdapter.AdminTabItem model)
    {
        Admin admin = model.getAdmin();

        String dose = null;
        String rate = null;
        String admDisplayName = model.getPresenter().describeAction(false, true);
        if (!admin.getMedication().getIsPatientControlledAnalgesia())
        {
            dose = admin.getDisplayTextForAdminFieldType(AdminFieldType.Dose, model.getLocalizer());
            rate = admin.getDisplayTextForAdminFieldType(AdminFieldType.Rate, model.getLocalizer());
        }

        // After this block, rate holds the dose if present, else the rate, else "", so it is never
        // null below.
        if(!TextUtils.isEmpty(dose))
            rate = dose;
        else if (TextUtils.isEmpty(rate)) rate = "";

        if(!TextUtils.isEmpty(rate) && !TextUtils.isEmpty(admDisplayName)) {
            String format = "%s - %s";
            admDisplayName = String.format(format,rate, admDisplayName);
        }
        else if(TextUtils.isEmpty(admDisplayName)) admDisplayName = rate;

        return admDisplayName;
    }
    /**
     * Returns text only in AdminMode; every other mode gives "". A blank formatted external unit
     * number yields the not-assigned string. Otherwise that number is shown when the unit number,
     * product code or registration field is populated. Failing that, the medication's unit number
     * is used when the admin has a unit number.
     */
    private String getUnitNumberText(AdministrationTabsAdapter.AdminTabItem model, Context context)
    {
        Admin admin = model.getAdmin();
        String preText = "";
        if (model.getFormMode() == AdminFormMode.AdminMode) {
            // getBloodState() may be null; the ternary turns that into a null string so the
            // not-assigned branch is taken before the later branches dereference it.
            if (TextHelper.isNullOrEmpty(admin.getBloodState() != null ? admin.getBloodState().getExternalUnitNumberFormatted() : null, true)) {
                preText = context.getString(MarStrings.admin_tab_not_assigned);
            } else if (! TextHelper.isNullOrEmpty(admin.getBloodState() != null ? admin.getBloodState().getExternalUnitNumberFormatted() : null, true) &&
                    (admin.getBloodState().getUnitNumberFieldData().isPopulated()||admin.getBloodState().getProductCodeFieldData().isPopulated()||
                    admin.getBloodState().getRegistrationFieldData().isPopulated())) {
                preText = admin.getBloodState().getExternalUnitNumberFormatted();
            } else if (!TextHelper.isNullOrEmpty(admin.getUnitNumber(), true)) {
                preText = admin.getMedication().getUnitNumber();
            } else {
                preText = "";
            }
        }
        return  preText;
    }
    /**
     * Empty unless the medication has mini flowsheet rows. The priority is the admin's flowsheet
     * column date, then the time of the last filed value, then a row count. Example: no column
     * date, no filed values and 3 rows gives the plural rows string formatted with "3"; 1 row uses
     * the singular string.
     */
    private String buildFlowsheetText(AdministrationTabsAdapter.AdminTabItem model,Context context)
    {
        Admin admin = model.getAdmin();
        DateFormatter epicLocalizer = model.getLocalizer();
        String preText = "";

        if (admin.getMedication().getMiniFSRows() != null && !admin.getMedication().getMiniFSRows().isEmpty())
        {
            Date fsDate = null;
            if (admin.getFsColumnEntity() != null)
            {
                fsDate = admin.getFsColumnEntity().date;
            }
            ArrayList<FiledFSValue> filedFSValues = admin.getFiledFloValues();

            if (fsDate != null)
            {
                String format = context.getString(MarStrings.admin_tab_fs_at);
                preText = String.format(format,epicLocalizer.formatDateTime(fsDate));
            }
            else if (filedFSValues != null && !filedFSValues.isEmpty())
            {
                // The last list entry is taken as the latest filing. A null time leaves the text
                // empty rather than falling back to the row count.
                Date lastFiledTime = filedFSValues.get(filedFSValues.size() - 1).getTime();
                if (lastFiledTime != null)
                {
                    String format = context.getString(MarStrings.admin_tab_fs_at);
                    preText = String.format(format,epicLocalizer.formatDateTime(lastFiledTime));
                }
            }
            else
            {
                // The count is localized through the formatter for display, while the raw size
                // chooses singular or plural.
                String numberText = epicLocalizer.formatNumber(admin.getMedication().getMiniFSRows().size());
                int numRows = admin.getMedication().getMiniFSRows().size();

                if (numRows == 1)
                {
                    String format = context.getString(MarStrings.admin_tab_fs_one_row);
                    preText = String.format(format,numberText);
                }
                else
                {
                    String format = context.getString(MarStrings.admin_tab_fs_rows);
                    preText = String.format(format,numberText);
                }
            }
        }

        return preText;
    }
    /**
     * Empty when there is no link or its line name is empty. A port name is appended in
     * parentheses, e.g. line "Line A" with port "Port 1" gives "Line A (Port 1)".
     */
    private String buildLinkedLineText(AdministrationTabsAdapter.AdminTabItem model)
    {
        Admin admin = model.getAdmin();
        LDALink link = admin.getLdaLink();
        if (link == null) return "";
        if (TextUtils.isEmpty(link.getLineName())) return "";
        if (!TextUtils.isEmpty(link.getPortName()))
        {
            String format = "%s (%s)";
            return String.format(format,link.getLineName(),link.getPortName());
        }
        else
        {
            return link.getLineName();
        }
    }
    /**
     * Puts the drawable at the left of the text at its intrinsic size; passing null removes it.
     */
    private void setTextDrawable(TextView view, Drawable drawable)
    {
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Any value other than Recommended or Required hides the indicator and uses the normal label
     * appearance. Required only recolours the label text and keeps the rest of its current
     * appearance.
     */
    private void applyRequirement(DataRequirement requirement)
    {
        switch (requirement)
        {
            default:
                missingIndicator.setVisibility(View.GONE);
                labelView.setTextAppearance(labelView.getContext(), AdminTimeColors.cell_label_text);
                break;
            case Recommended:
                missingIndicator.setVisibility(View.VISIBLE);
                missingIndicator.setImageResource(AdminIconIds.ic_recommended);
                labelView.setTextAppearance(labelView.getContext(), AdminTimeColors.cell_label_text);
                break;
            case Required:
                missingIndicator.setVisibility(View.VISIBLE);
                missingIndicator.setImageResource(AdminIconIds.ic_required);
                labelView.setTextColor(ColorUtils.getColor(labelView.getContext(), MarColorIds.required_label));
                break;
        }
    }

    /**
     * Requirement styling runs only for admins held in the cart; for any other admin the indicator
     * is hidden and the label gets the normal appearance.
     */
    private void bindRequirement(AdministrationTabsAdapter.AdminTabItem model)
    {
        Admin admin = model.getAdmin();
        Cart cart = model.getSession().getCart();
        if(cart.getAdmins().containsValue(admin)) {
            // The requirement depends on the tab and on settings built from the session, the
            // admin's route and the quick-doc fields.
            DataRequirement dataRequirement = admin.getRequirementState(model.getAdminTab(), new MarRequirementSettings(model.getSession(), admin.getRoute(), model.getQuickDocFields()));
            applyRequirement(dataRequirement);
        } else {
            applyRequirement(DataRequirement.None);
        }
    }


    /**
     * Every tab sets its label, but text is set only where the tab has a summary, otherwise it
     * stays "" from clearCell. Order Details and Immunization Questions show a label only.
     */
    private void bindTab(AdministrationTabsAdapter.AdminTabItem model) {
        AdministrationTab tab = model.getAdminTab();
        switch (tab) {
            case AdministrationDetails:
                labelView.setText(MarStrings.admin_tab_admin_details);
                textView.setText(buildDoseText(model));
                // The warning icon sits beside the dose text until the next clearCell removes it.
                if (isDoseRateInvalid(model)) {
                    setTextDrawable(textView, ResourcesCompat.getDrawable(textView.getResources(), AdminIconIds.ic_dose_warning, null));
                }
                break;
            case BloodDetails:
                labelView.setText(MarStrings.admin_tab_blood_details);
                Context blodDtContext = textView.getContext();
                String text = getUnitNumberText(model,blodDtContext);
                if(!TextUtils.isEmpty(text))
                    textView.setText(text);
                break;
            case Flowsheets:
                labelView.setText(MarStrings.admin_tab_flowsheets);
                Context fiContext = textView.getContext();
                String fltext = buildFlowsheetText(model,fiContext);
                if(!TextUtils.isEmpty(fltext))
                    textView.setText(fltext);
                break;
            case OrderDetails:
                labelView.setText(MarStrings.admin_tab_order_details);
                break;
            case Immunizations:
                labelView.setText(MarStrings.admin_tab_immunizations);
                if (!TextUtils.isEmpty(model.getAdmin().getLotNumber())) {
                    textView.setText(textView.getContext().getString(MarStrings.admin_tab_lot_number, model.getAdmin().getLotNumber()));
                }
                break;
            case ImmunizationQuestions:
                labelView.setText(MarStrings.admin_tab_immunization_questions);
                break;
            case AdministrationInstructions:
                labelView.setText(MarStrings.admin_tab_admin_instructions);
                // A summary appears only in AdminMode while required instructions remain unviewed;
                // once viewed, the cell's text stays blank.
                if (model.getFormMode() ==  AdminFormMode.AdminMode) {
                    if (model.getAdmin().areRequiredAdminInstructionsUnviewed()) {
                        textView.setText(MarStrings.admin_tab_instructions_unviewed);
                    }
                }
                break;
            case LinkedLines:
                labelView.setText(MarStrings.admin_tab_linked_lines);
                textView.setText(buildLinkedLineText(model));
                break;
        }
    }

    @Override
    public void bind(AdministrationTabsAdapter.AdminTabItem model, AdministrationTabsAdapter.QuickDocListener listener) {
        // Clearing comes first so nothing from a recycled item survives. Requirement styling comes
        // last so its label appearance is the one that shows.
        clearCell();
        bindTab(model);
        bindRequirement(model);

        // The lambda captures this bind's model, so a recycled cell always reports the tab of the
        // item it currently shows.
        itemView.setOnClickListener(view -> listener.onTabSelected(model.getAdminTab()));
    }
}
