/*
 * Asks how the patient takes the medication: as prescribed, or as reported (with who reported it,
 * when, the informant, the reason for the variance and both sigs). The choice goes to the
 * Callbacks, the parent.
 */
package com.brivitra.clinical.orders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.orders.model.PatientReportedSigInformation;
import com.brivitra.haiku.android.infrastructure.content.ContentStateHandler;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PatientSigSelectionFragment extends BaseFragment {
    /**
     * The parent fragment implements this. The click handlers below call onTakingAsPrescribed and
     * onTakingAsReported on it, and those two methods come through the ContentStateHandler
     * supertype.
     */
    public interface Callbacks extends ContentStateHandler {
        String getReportedSigEntryDetails();

        String getReportedSigInformant();

        String getReasonForVariance();

        PatientReportedSigInformation.SigInformation getReportedSigInformation();

        PatientReportedSigInformation.SigInformation getPrescribedSigInformation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(OrderLayouts.sig_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent fragment is cast without a check, so a parent that does not implement
        // Callbacks throws ClassCastException here, as the view is created.
        final Callbacks callbacks = (Callbacks) getParentFragment();
        ((TextView) view.findViewById(OrderViewIds.sig_prescribed)).setText(sigText(callbacks.getPrescribedSigInformation()));
        // The reported side is built as a list of lines. Any of the four entries may be null or
        // empty.
        List<String> reported = new ArrayList<>();
        reported.add(sigText(callbacks.getReportedSigInformation()));
        reported.add(callbacks.getReportedSigEntryDetails());
        reported.add(callbacks.getReportedSigInformant());
        reported.add(callbacks.getReasonForVariance());
        // Null and empty entries are dropped so the text has no blank lines. For example, a sig
        // "Take 1 daily", empty details, informant "Spouse" and a null reason join to "Take 1
        // daily\nSpouse".
        reported.removeIf(TextUtils::isEmpty);
        ((TextView) view.findViewById(OrderViewIds.sig_reported)).setText(TextUtils.join("\n", reported));
        // The fragment keeps no choice of its own; each button hands the choice straight to the
        // parent.
        view.findViewById(OrderViewIds.sig_as_prescribed).setOnClickListener(v -> callbacks.onTakingAsPrescribed());
        view.findViewById(OrderViewIds.sig_as_reported).setOnClickListener(v -> callbacks.onTakingAsReported());
    }

    /**
     * A null sig gives "", which the reported list then drops. A sig with a non-empty free-text
     * sig shows that text; otherwise its instructions are shown.
     */
    private static String sigText(PatientReportedSigInformation.SigInformation sig) {
        if (sig == null) {
            return "";
        }
        return !TextUtils.isEmpty(sig.getFreeTextSig()) ? sig.getFreeTextSig() : sig.getInstructions();
    }
}
