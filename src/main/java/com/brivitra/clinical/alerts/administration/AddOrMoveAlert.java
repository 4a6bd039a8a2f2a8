/*
 * OK/Cancel-style alert that asks whether to add an activity for a medication order or move it,
 * and carries a third Move choice.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.OkCancelAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class AddOrMoveAlert extends OkCancelAlert {

    protected AlertButtonType moveButton;
    protected AlertResult moveResult;

    public AddOrMoveAlert(Context context, String medOrder, String activity) {
        super(context, context.getString(ResourceIds.addOrMoveText, medOrder, activity), context.getString(ResourceIds.addOrMoveTitle), AlertSeverity.VeryImportant);

        initButtons();
    }

    /**
     * Overwrites the inherited default button and result with Add and stores Move as a second
     * choice. addButtons then appends Move after whatever the base class adds.
     */
    private void initButtons() {
        defaultButtonType = AlertButtonType.Add;
        defaultResult = AlertResult.Add;
        moveButton = AlertButtonType.Move;
        moveResult = AlertResult.Move;
    }

    @Override
    protected void addButtons() {
        super.addButtons();
        addButton(moveButton, moveResult);
    }

}
