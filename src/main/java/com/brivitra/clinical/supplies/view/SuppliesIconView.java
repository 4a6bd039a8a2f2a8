/*
 * A horizontal strip of four status icons for a supply row: latex, latex allergy, manual entry and
 * scanned. All four are created and added in that order when the view is built, each with its
 * tooltip string as content description and a tooltip attached; later calls only toggle their
 * visibility. updateLatexIndicators shows at most one latex icon and hides both entry icons.
 * updateForItem runs it first and then shows exactly one of manual or scanned, so that order must
 * stay.
 */
package com.brivitra.clinical.supplies.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.clinical.supplies.SupplyDrawables;
import com.brivitra.clinical.supplies.SupplyStrings;
import com.brivitra.clinical.supplies.command.LoadSettings;
import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.haiku.android.infrastructure.command.Supply;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;

public class SuppliesIconView extends LinearLayout
{
    public SuppliesIconView(Context context, AttributeSet newAttrs)
    {
        super(context, newAttrs);
        initIcons();
    }

    private ImageView createIcon(int iconResId, int toolTipResId)
    {
        ImageView icon;
        icon = new ImageView(getContext());
        icon.setImageDrawable(getResources().getDrawable(iconResId));
        icon.setContentDescription(getContext().getString(toolTipResId));
        RoverToolTipViewGroup.attachToolTip(icon);
        addView(icon);
        return icon;
    }

    private void initIcons()
    {
        setOrientation(HORIZONTAL);

        latexIcon = createIcon(SupplyDrawables.ic_supply_latex, SupplyStrings.supply_latex_description);
        latexAllergyIcon = createIcon(SupplyDrawables.ic_supply_latex_allergy, SupplyStrings.supply_latex_allergy_description);
        manualIcon = createIcon(SupplyDrawables.ic_supply_manual_entry, SupplyStrings.supply_manual_entry_description);
        scannedIcon = createIcon(SupplyDrawables.ic_supply_scanned, SupplyStrings.supply_scanned_description);
    }

    public void updateForItem(LoadSettings.Response settings, PickListItem item)
    {
        updateLatexIndicators(settings, item.getSupply());
        if(item.getScanned())
        {
            manualIcon.setVisibility(GONE);
            scannedIcon.setVisibility(VISIBLE);
        }
        else
        {
            manualIcon.setVisibility(VISIBLE);
            scannedIcon.setVisibility(GONE);
        }
    }

    public void updateLatexIndicators(LoadSettings.Response settings, Supply supply)
    {
        // A latex product shows the allergy variant when the patient is allergic and the plain
        // icon otherwise. If settings hide indicators or the product has no latex, both icons stay
        // gone.
        if(!settings.hideLatexIndicators() && supply.getIsLatexProduct())
        {
            if(settings.patientHasLatexAllergy())
            {
                latexIcon.setVisibility(GONE);
                latexAllergyIcon.setVisibility(VISIBLE);
            }
            else
            {
                latexIcon.setVisibility(VISIBLE);
                latexAllergyIcon.setVisibility(GONE);
            }
        }
        else
        {
            latexIcon.setVisibility(GONE);
            latexAllergyIcon.setVisibility(GONE);
        }
        // Both entry icons are cleared here, and updateForItem makes one visible again afterward.
        scannedIcon.setVisibility(GONE);
        manualIcon.setVisibility(GONE);
    }


    private ImageView latexIcon;
    private ImageView latexAllergyIcon;
    private ImageView scannedIcon;
    private ImageView manualIcon;
}
