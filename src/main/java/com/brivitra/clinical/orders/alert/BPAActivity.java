/*
 * Hosts the BPA fragment for one patient and encounter, and turns the user's final choice into an
 * activity result. Callers build the launch intent with createBpaIntent or
 * createBpaIntentWithSave. The BPAExternalSave extra then decides, on every lookup, whether
 * ExternalSaveAlertFragment or SaveBpaAlertFragment is used. onContentReady checks the patient
 * context and shows that fragment, which calls back through BpaCallbacks and ActionHandler. Dx
 * steps run in a DxWizardStepsFragment added on top, and the DxRequirementListener outcome goes
 * back to the alert fragment as an accept or a cancel.
 */
package com.brivitra.clinical.orders.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.components.browser.BrowserFragment;
import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.command.FileDx;
import com.brivitra.clinical.orders.dxwizard.DxWizardStepsFragment;
import com.brivitra.haiku.android.solberen.BasePatientActivity;
import com.brivitra.haiku.android.solberen.EncounterHolder;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.ScreenTransaction;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowserFragment;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.clinical.diagnosis.Problem;

import app.bpa.AlertGroupDataModel;
import app.bpa.BpaCallbacks;
import app.bpa.BpaFragment;
import app.bpa.DialogResult;

import shared.clinical.dxwizard.DxRequirementFragment;
import shared.clinical.dxwizard.DxRequirementListener;

import java.util.List;

public class BPAActivity extends BasePatientActivity
        implements EncounterHolder, BpaCallbacks, BpaFragment.ActionHandler,
        DxRequirementListener
{
    /**
     * Same as createBpaIntentWithSave with externalSave false, so the screen saves through
     * SaveBpaAlertFragment.
     */
    public static Intent createBpaIntent(Context context, Patient patient, Encounter encounter,
                                         OpenPatientSource originalOpenPatientSource, AlertGroupDataModel dataModel,
                                         String orderSession)
    {
        return createBpaIntentWithSave(context, patient, encounter, originalOpenPatientSource,
                dataModel, orderSession, false);
    }

    public static Intent createBpaIntentWithSave(Context context, Patient patient, Encounter encounter,
                                                 OpenPatientSource originalOpenPatientSource, AlertGroupDataModel dataModel,
                                                 String orderSession, boolean externalSave)
    {
        Intent intent = createIntent(context, BPAActivity.class, patient, encounter, originalOpenPatientSource);
        // The fragment's arguments travel as one nested bundle, which showBpaFragment reads back
        // only when the fragment is first launched.
        intent.putExtra("BPAFragmentArguments", BaseAlertFragment.createArguments(dataModel, orderSession));
        // isExternalSave reads this on every lookup, so it decides both which fragment class is
        // launched and which one getBpaFragment looks for.
        intent.putExtra("BPAExternalSave", externalSave);
        return intent;
    }

    private BaseAlertFragment getBpaFragment()
    {
        // The key passed in is the name of the same class that getFragmentClass hands to
        // launchFragment. The cast holds because both candidate classes extend BaseAlertFragment.
        return (BaseAlertFragment) getSupportFragmentManager().findFragmentByTag(getFragmentClass().getName());
    }

    private Class<? extends BaseAlertFragment> getFragmentClass()
    {
        return isExternalSave() ? ExternalSaveAlertFragment.class : SaveBpaAlertFragment.class;
    }

    private boolean isExternalSave()
    {
        // Defaults to false when the extra is absent, as with an intent not built by the factories
        // above.
        return getIntent().getBooleanExtra("BPAExternalSave", false);
    }

    private void showBpaFragment()
    {
        BaseAlertFragment fragment = getBpaFragment();
        // When the fragment already exists it is reused in a transaction, so no second copy is
        // launched with the arguments again.
        if (fragment == null)
        {
            launchFragment(getFragmentClass(), getIntent().getBundleExtra("BPAFragmentArguments"));
        }
        else    // Fragment already exists
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commit();
        }
    }

    @Override
    public void onRequirementResult(DxRequirementFragment fragment, boolean canceled)
    {
        // The Dx requirement fragment is handled in its own transaction before the alert fragment
        // hears the outcome.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();

        // A filed diagnosis lets the pending accept go ahead through confirmAccept; a cancel backs
        // out of adding the diagnosis.
        if (!canceled)
        {
            getBpaFragment().confirmAccept();
        }
        else
        {
            getBpaFragment().cancelAddingDiagnosis();
        }
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState)
    {
        super.onContentReady(savedInstanceState);

        // A patient and an existing encounter are preconditions, and the fragment is never shown
        // without both.
        if (getPatient() == null || !Encounter.exists(getEncounter()))
        {
            throw new IllegalStateException("Patient and encounter are required for showing BPAs");
        }

        showBpaFragment();
    }

    @Override
    public void onManualAction(BpaFragment.ManualAction action)
    {
        Intent intent = new Intent();
        // BPAsAccepted is true only for AcceptManualActions. BPAsForcedScroll carries whatever
        // isActionAllowed reports for this same action.
        intent.putExtra("BPAsAccepted", action == BpaFragment.ManualAction.AcceptManualActions);
        intent.putExtra("BPAsForcedScroll", getBpaFragment().isActionAllowed(action));
        switch (action)
        {
            case AcceptManualActions:
                setResult(RESULT_OK, intent);
                break;
            case IgnoreManualActions:
                // Ignoring still reports RESULT_OK unless the fragment's action mode is
                // DialogResult.Cancel. For example, an ignore while the mode is Cancel gives
                // RESULT_CANCELED with the same extras.
                setResult(getBpaFragment().getActionMode() != DialogResult.Cancel ? RESULT_OK : RESULT_CANCELED, intent);
                break;
            default:
                // Any other action throws before finish, so no result is set and the activity is
                // not finished here.
                throw new IllegalArgumentException();
        }
        finish();
    }

    @Override
    public void presentActionableItems(List<EncounterDiagnosis> dxList, List<Problem> problems)
    {
        // The wizard's arguments come from this activity's patient, encounter and open source,
        // with the BPAs workflow and the given diagnoses and problems.
        Bundle args = DxWizardStepsFragment.createArguments(
                getPatient(),
                getEncounter(),
                getOriginalOpenPatientSource(),
                "",
                FileDx.Workflow.BPAs,
                dxList,
                problems,
                null,
                true);

        Fragment fragment = new DxWizardStepsFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, DxWizardStepsFragment.class.getName());
        transaction.commit();
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event)
    {
        boolean result;
        switch (event.getEntry().getKind())
        {
            // A deep link is performed with this activity as context and confirmed with a long
            // toast. Returning true marks the request as handled, so the base class never sees it.
            case DeepLink:
                event.perform(this);
                Toast.makeText(this, OrderStrings.bpaDeepLinkToast, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                result = super.onNavigationChangeRequested(event);
                break;
        }
        return result;
    }

    @Override
    public void openWebLink(String link, String title)
    {
        // Built once and captured as a final local by the anonymous action below, which applies it
        // as the browser fragment's content.
        final Bundle arguments = WebViewBrowserFragment.createArguments(link, true, title);
        pushFragmentOfClass(BrowserFragment.class, new ScreenTransaction.Action<BrowserFragment>()
        {
            @Override
            public void apply(ScreenTransaction<BrowserFragment> transaction)
            {
                transaction.setContent(arguments);
                transaction.setTag(BrowserFragment.class.getName());
            }
        });
    }
}
