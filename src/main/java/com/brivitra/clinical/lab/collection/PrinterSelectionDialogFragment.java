/*
 * Dialog that lets the user keep or change the printer. newArguments packs the printer names, an
 * override printer and a worklist flag, and onCreateDialog reads them back. It builds a title
 * whose leading text is warning-colored and a button labeled with the selected printer. Tapping
 * the button opens either a child search fragment or the shared selection fragment. Their
 * callbacks update selectedPrinter and then remove or hide that picker. Confirming dismisses the
 * dialog and reports the printer to the listener, which is the target fragment and also supplies
 * the session. Pausing always dismisses.
 */
package com.brivitra.clinical.lab.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.rover.printerselection.MarPrinterSearchFragment;
import com.brivitra.rover.printerselection.MarPrinterSelectionListener;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;

import app.shared.lab.ui.R;

import app.core.graphics.ColorUtils;

public class PrinterSelectionDialogFragment extends NavigationAwareDialog implements MarPrinterSelectionListener {
    private static final String PRINTER_NAMES_ARG = "printer_names";
    private static final String OVERRIDE_PRINTER_ARG = "override_printer";
    private static final String FROM_IP_WORKLIST_ARG = "from_ip_work_list";

    private Button button;
    private boolean fromIpWorkList;
    private PrinterSelectionDialogFragment.PrinterSelectionListener listener;
    private LabRecord selectedPrinter;

    /**
     * Removes the child search fragment when fromIpWorkList is set, and otherwise hides the
     * selection fragment. It runs after a pick or a refresh request.
     */
    private void launchPrinterPicker() {
        if (fromIpWorkList) {
            MarPrinterSearchFragment.removeFromFragment(this);
        } else {
            PrinterSelectionFragment2.hideFromFragment(this);
        }
    }

    /**
     * onCreateDialog throws when arguments are missing, so callers must set this bundle before the
     * dialog is shown.
     */
    public static Bundle newArguments(String printerNames, LabRecord overridePrinter, boolean fromIpWorkList) {
        Bundle bundle = new Bundle();
        bundle.putString(PRINTER_NAMES_ARG, printerNames);
        bundle.putSerializable(OVERRIDE_PRINTER_ARG, overridePrinter);
        bundle.putBoolean(FROM_IP_WORKLIST_ARG, fromIpWorkList);

        return bundle;
    }

    private void onSelectPrinterClicked(View ignore) {
        if (fromIpWorkList) {
            // Passes this fragment as the callback and the current selection, so the search
            // fragment reports back through onPrinterSelected.
            Bundle args = MarPrinterSearchFragment.createMarArguments(this, this.selectedPrinter, false, null, false, true);
            MarPrinterSearchFragment printerSearchFragment = new MarPrinterSearchFragment();
            printerSearchFragment.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The search fragment is added without a container, tagged with its class name.
            transaction.add(printerSearchFragment, MarPrinterSearchFragment.class.getName());
            transaction.commit();
        } else {
            PrinterSelectionFragment2.showFromFragment(this, null, true, false);
        }
    }

    /**
     * The listener gets onPrinterOverridden here, and onDialogDismissed from onDismiss as well.
     */
    private void onPrinterConfirmed(DialogInterface ignore1, int ignore2) {
        dismiss();
        listener.onPrinterOverridden(selectedPrinter);
    }

    private void updateSelectedPrinterText() {
        // A printer with an empty ID counts as no selection. For example, a record with a name but
        // an empty ID still shows no_printer_selected.
        String printerName = selectedPrinter != null && !TextUtils.isEmpty(selectedPrinter.getID())
                ? selectedPrinter.getName() : getString(R.string.no_printer_selected);
        button.setText(printerName);
    }

    @Override
    public void onPrinterSelected(LabRecord printer) {
        // The new choice is shown on the button before the picker is removed or hidden.
        selectedPrinter = printer;
        updateSelectedPrinterText();
        launchPrinterPicker();
    }

    @Override
    public void onSelectionStopped(boolean showDialog) {
        launchPrinterPicker();
    }

    @Override
    public com.brivitra.clinical.model.mar.MARSession getMarSession() {
        return listener.getMarSession();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is set only when the target fragment implements PrinterSelectionListener.
        // Otherwise it stays null, and onDismiss checks for that.
        if (getTargetFragment() != null && getTargetFragment() instanceof PrinterSelectionDialogFragment.PrinterSelectionListener) {
            listener = (PrinterSelectionDialogFragment.PrinterSelectionListener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Required arguments were not passed to " + PrinterSelectionDialogFragment.class.getName());
        }

        final String printerNames = args.getString(PRINTER_NAMES_ARG);
        selectedPrinter = (LabRecord) args.getSerializable(OVERRIDE_PRINTER_ARG);
        fromIpWorkList = args.getBoolean(FROM_IP_WORKLIST_ARG, false);

        @SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.printer_override_mar, null);
        TextView titleText = view.findViewById(R.id.printer_override_title_text);
        button = view.findViewById(R.id.printer_override_change_printer_button);
        button.setOnClickListener(this::onSelectPrinterClicked);
        // The color span covers the title minus the last printerNames.length characters. For
        // example, a 40-character title with 6-character names colors characters 0 to 33 and
        // leaves the last 6 in the default color. With no names, the whole title is colored.
        int ipOffset = 0;
        String titleText1;
        if (TextUtils.isEmpty(printerNames)) {
            titleText1 = getString(R.string.printer_override_dialog_no_printer_title);
        } else {
            titleText1 = getString(R.string.printer_override_dialog_title, printerNames);
            ipOffset = printerNames.length();
        }

        SpannableString titleSpan = new SpannableString(titleText1);
        titleSpan.setSpan(new ForegroundColorSpan(ColorUtils.getThemeColor(getContext(), R.attr.ac2_warning_font_color))
                , 0, titleText1.length() - ipOffset, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleText.setText(titleSpan);
        // Runs after selectedPrinter is read from the arguments and the button is assigned, so the
        // button starts with the override printer's name.
        updateSelectedPrinterText();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(R.string.printing_same_printer_button, this::onPrinterConfirmed);
        // Cancel has no handler; it just closes the dialog, and onDismiss still notifies the
        // listener.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(R.string.printer_override_dialog_title_text);
        builder.setCancelable(true);
        setCancelable(true);

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here means a dismiss after detach calls nothing.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog does not survive backgrounding, so its selection is discarded when the host
        // pauses.
        dismiss();
    }

    /**
     * Implemented by the target fragment: it receives the confirmed printer and the dismissal, and
     * supplies the session the search fragment requests.
     */
    public interface PrinterSelectionListener {
        void onPrinterOverridden(LabRecord selectedPrinter);

        void onDialogDismissed();

        com.brivitra.clinical.model.mar.MARSession getMarSession();
    }
}
