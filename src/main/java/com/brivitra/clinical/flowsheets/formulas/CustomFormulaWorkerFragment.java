/*
 * Runs one server-side custom formula calculation in a fragment that has no view. show() turns a
 * FormulaCalculationState into a CustomFormulasIdentifier stored in the fragment arguments.
 * onCreate connects a resource client for that identifier through the application, and the
 * fragment takes results only between onResume and onPause. The first non-null result, or a
 * non-retryable error, goes to the parent fragment, after which the fragment stops listening and
 * removes itself.
 */
package com.brivitra.clinical.flowsheets.formulas;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.DefaultResponderStrategy;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasEntity;
import com.brivitra.haiku.resources.flowsheets.CustomFormulasIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

import java.util.ArrayList;
import java.util.List;

public class CustomFormulaWorkerFragment extends BaseFragment implements ResourceClientDelegate<CustomFormulasEntity>, ResourceErrorResponder {

    //region Inner Classes

    public interface CustomFormulaWorkerListener {
        /**
         * Called when a custom formula calculation is updated (value added, changed, or values aborted)
         *
         * @param identifier The current identifier containing all the tracking parameters
         * @param response   The response from the server
         */
        void onCustomFormulaUpdated(CustomFormulasIdentifier identifier, CustomFormulasEntity response);

        /**
         * Called when an error is returned for a formula calculation
         *
         * @param identifier The current identifier containing all the tracking parameters
         * @param error      The error returned from the server
         */
        void onCustomFormulaError(CustomFormulasIdentifier identifier, ResourceError error);
    }

    //endregion

    //region Class Fields

    private static final String KEY_IDENTIFIER = "InstantCustomFormulaWorkerFragment.args_key";

    /**
     * Created in onCreate, so the later lifecycle methods and dismiss depend on onCreate having
     * run.
     */
    private ResourceClient<CustomFormulasEntity> resourceClient;
    /**
     * This is the parent fragment, set in onAttach and cleared in onDetach.
     */
    private CustomFormulaWorkerListener listener;

    //endregion

    //region Show Fragment

    /**
     * Adds a CustomFormulaWorkerFragment to the given fragment manager.
     *
     * @param fragmentManager The fragment manager.
     * @param tag             The tag to use to show the fragment.
     * @param state           The state to calculate values off of.
     */
    public static void show(FragmentManager fragmentManager, String tag, FormulaCalculationState state) {
        CustomFormulaWorkerFragment fragment = createInstance(state);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, tag);
        transaction.commit();
    }

    private static CustomFormulaWorkerFragment createInstance(FormulaCalculationState state) {
        // values is built in the same order as rows, so index i of values belongs to row i. A row
        // missing from the custom values contributes null.
        List<String> rows = state.getRowsWithValues();
        List<String> values = new ArrayList<>();
        // The rows resolved in the state are sent as the formula rows to compute.
        String[] formulaRows = state.getResolvedRows().toArray(new String[0]);

        for (String row : rows) {
            String val = state.getCustomValues().get(row);
            values.add(val);
        }

        Bundle bundle = new Bundle();

        CustomFormulasIdentifier identifier;
        // The encounter's getInpID() is used when it is non-empty, otherwise the patient's
        // getINPId() is used.
        bundle.putSerializable(KEY_IDENTIFIER, identifier = new CustomFormulasIdentifier(state.getPatient().getID(),
                !TextUtils.isEmpty(state.getEncounter().getInpID()) ? state.getEncounter().getInpID() : state.getPatient().getINPId(),
                state.getEncounter().getDAT(),
                state.getDate(), rows, values, formulaRows, state.getColumnKey(), state.getFormulaId()));

        CustomFormulaWorkerFragment fragment = new CustomFormulaWorkerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Dismisses the fragment, detaching the client session.
     */
    public void dismiss() {
        // Detaching the delegate first stops results from reaching a fragment that is being
        // removed.
        resourceClient.setDelegate(null);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.remove(this);
        trans.detach(this);
        trans.commit();
    }

    //endregion

    //region View Stuff

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No view is created; the fragment only holds the resource client across its lifecycle.
        return null;
    }

    //endregion

    //region Connectivity

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement CustomFormulaWorkerListener, or this cast throws
        // ClassCastException.
        listener = (CustomFormulaWorkerListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomFormulasIdentifier identifier = (CustomFormulasIdentifier) getArguments().getSerializable(KEY_IDENTIFIER);
        // The client is connected for the identifier stored by createInstance, with a
        // DefaultResponderStrategy.
        resourceClient = ((HaikuApplication) getActivity().getApplication()).connectClient(identifier, new DefaultResponderStrategy());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The delegate is set only while the fragment is resumed, and onResume sets it again each
        // time.
        resourceClient.setDelegate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        resourceClient.setDelegate(this);
    }

    //endregion

    //region Resource Responder

    @Override
    public void updated(CustomFormulasEntity entity, ResourceStatus resourceStatus) {
        // Null entities are ignored, so the fragment keeps waiting for a real result.
        if (entity != null) {
            // Detach so that no further updates are received
            resourceClient.setDelegate(null);
            // The listener receives the identifier stored in the arguments together with the
            // result.
            listener.onCustomFormulaUpdated((CustomFormulasIdentifier) getArguments().getSerializable(KEY_IDENTIFIER), entity);
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(this);
            trans.detach(this);
            trans.commit();
        }
    }

    @Override
    public void resourceErrorUpdate(Identifier identifier, ResourceError error) {
        // Every error is reported. A retryable one leaves the delegate attached and the fragment
        // in place, so a later update can still arrive.
        if (error != null) {
            listener.onCustomFormulaError((CustomFormulasIdentifier) getArguments().getSerializable(KEY_IDENTIFIER), error);
            if (!error.isRetryable()) {
                // Detach so that no further updates are received
                resourceClient.setDelegate(null);
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.remove(this);
                trans.detach(this);
                trans.commit();
            }
        }
    }

    //endregion
}
