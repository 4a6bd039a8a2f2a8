/*
 * Ingredient alert built on ManualEditAlert, with comments that name the ingredient's display name
 * and ErxID.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.ManualEditAlert;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;

public class IngredientAlert extends ManualEditAlert {

    private Ingredient ingredient;

    public IngredientAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Admin admin, Ingredient ingredient) {
        // No dose amount or unit is passed, so ManualEditAlert receives null for both.
        super(context, patientSettings, systemSettings, admin, (String) null, null);

        this.ingredient = ingredient;
    }

    @Override
    protected String getCommentText() {
        // Returned as the override comment; getOverrideText below supplies the cancel comment.
        return context.getString(ResourceIds.ingredientOverrideComment, ingredient.getDisplayName(), ingredient.getErxID());
    }

    @Override
    protected String getOverrideText() {
        return context.getString(ResourceIds.ingredientCancelComment, ingredient.getDisplayName(), ingredient.getErxID());
    }

    @Override
    protected String getTitle() {
        // The reason variant is used only when the base class reports reasons.
        if (hasReasons())
            return getContext().getString(ResourceIds.ingredientReasonMessage);
        else
            return getContext().getString(ResourceIds.ingredientMessage);
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.ingredientHeader);
    }
}
