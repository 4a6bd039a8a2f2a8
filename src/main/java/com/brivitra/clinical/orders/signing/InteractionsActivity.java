/*
 * Shows the interactions an order session raised (as override alerts) with Accept and Quit; back
 * cancels. The choice returns under "result_key_resolution" as an InteractionResolution.
 */
package com.brivitra.clinical.orders.signing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.alert.OverrideAlertListRenderView;
import com.brivitra.clinical.orders.command.GetInteractions;
import com.brivitra.clinical.orders.model.Alert;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.BasePatientActivity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

/**
 * Every way of leaving this activity goes through finishWith. Callers get RESULT_OK with an
 * InteractionResolution extra, not a cancelled result code.
 */
public class InteractionsActivity extends BasePatientActivity {
    /**
     * A null response counts as having no interactions. A non-null response must return a non-null
     * array, or this throws.
     */
    public static boolean hasInteractions(GetInteractions.Response response) {
        return response != null && response.getInteractions().length > 0;
    }

    /**
     * Gives the same answer as hasInteractions. Callers use it to decide whether to start this
     * activity at all.
     */
    public static boolean shouldShowInteractions(GetInteractions.Response response) {
        return hasInteractions(response);
    }

    /**
     * Adds the session, interactions response and diagnoses flag as extras on top of the patient
     * context set by the base createIntent. onContentReady reads the "Interactions" extra back.
     */
    public static Intent createIntent(Context context, String orderSession, GetInteractions.Response response,
                                      Patient patient, Encounter encounter, OpenPatientSource openPatientSource,
                                      boolean fromDiagnoses) {
        Intent intent = createIntent(context, InteractionsActivity.class, patient, encounter, openPatientSource);
        intent.putExtra("OrderSession", orderSession);
        intent.putExtra("Interactions", response);
        intent.putExtra("FromDiagnoses", fromDiagnoses);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        setContentView(OrderLayouts.interactions);
        // The response must be in the intent under "Interactions". Without it, the next line
        // throws a NullPointerException.
        GetInteractions.Response response = (GetInteractions.Response) getIntent().getSerializableExtra("Interactions");
        ((OverrideAlertListRenderView<Alert>) findViewById(OrderViewIds.interaction_list)).setAlerts(response.getInteractions());
        findViewById(OrderViewIds.interactions_accept).setOnClickListener(v -> finishWith(InteractionResolution.AcceptAlerts));
        findViewById(OrderViewIds.interactions_quit).setOnClickListener(v -> finishWith(InteractionResolution.QuitAlerts));
    }

    /**
     * Back is turned into CancelAlerts so the caller can tell it apart from Accept and Quit. The
     * default back behaviour would have returned RESULT_CANCELED with no data.
     */
    @Override
    public void onBackPressed() {
        finishWith(InteractionResolution.CancelAlerts);
    }

    private void finishWith(InteractionResolution resolution) {
        // The enum itself is the extra, since enums are Serializable. The caller reads it back
        // with getSerializableExtra("result_key_resolution").
        setResult(Activity.RESULT_OK, new Intent().putExtra("result_key_resolution", resolution));
        finish();
    }
}
