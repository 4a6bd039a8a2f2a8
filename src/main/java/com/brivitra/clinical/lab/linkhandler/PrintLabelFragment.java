/*
 * Lets the user print generic patient labels for the current patient and encounter. The user sets
 * a copy count with a stepper that starts at 1, and a printer when the PrinterSelection security
 * point allows it. The print button sends a PrintGenericPatientLabel request. The outcome is
 * reported to the target fragment through PrintLabelCallback, which is set in onAttach and cleared
 * in onDetach. While resumed, the screen turns off the activity's side navigation and shows a
 * tooltip, then restores the earlier side navigation state on pause.
 */
package com.brivitra.clinical.lab.linkhandler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.lab.orderinquiry.PrintLabelButton;
import com.brivitra.clinical.lab.orderinquiry.PrintLabelStepper;
import com.brivitra.clinical.lab.services.PrintGenericPatientLabel$Request;
import com.brivitra.clinical.lab.services.PrintGenericPatientLabel$Response;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.solberen.PatientHolderActivity;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;
import com.brivitra.rover.printerselection.PrinterSelectionListener;

import app.alerts.core.LabDialogs;
import app.alerts.core.LabHelper;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;

public class PrintLabelFragment extends BaseFragment implements BackPressHandler, PrinterSelectionListener, PrintLabelStepper.ChangeListener {
    private TextView numCopiesView;
    private PrintLabelStepper copiesStepper;
    private TextView printerView;
    /**
     * Null unless the target fragment implements PrintLabelCallback, and reset to null on detach.
     */
    private PrintLabelCallback callback;
    /**
     * Holds the side navigation state seen in onResume, so onPause can restore exactly that.
     */
    private boolean sideNavEnabled;

    private void handlePrintResponse(PrintGenericPatientLabel$Response response) {
        // A non-empty error message keeps the screen open so the user can retry. Only a success
        // tells the callback, which ends the flow.
        if (!TextUtils.isEmpty(response.getErrorMessage())) {
            LabDialogs.showSimpleMessage(response.getErrorMessage(), getString(AppStrings.print_patient_label), getContext());
            hideProgressDialog();
        } else {
            callback.onPrintFinished();
        }
    }

    private void startPrint() {
        showProgressDialog(getString(AppStrings.printing), false);
        sendPrintRequest();
    }

    private void openPrinterSelection() {
        PrinterSelectionFragment2.showFromOuterFragment(this, null, false, false);
    }

    private void refreshPrinterName() {
        // The name is read back from LabHelper, so it reflects whatever printer is stored there,
        // not just the last one picked.
        String name = LabHelper.getPrinterName(this);
        printerView.setText(name);
    }

    /**
     * Sends the print request to the server using the lab service.  This method
     * assumes that the value of the number of copies is the value set in this fragment's
     * copy stepper.
     */
    private void sendPrintRequest() {
        Command<PrintGenericPatientLabel$Request, PrintGenericPatientLabel$Response> printCommand = new LegacyServerCommand<PrintGenericPatientLabel$Request, PrintGenericPatientLabel$Response>();
        printCommand.setConnection(getEpicConnection());
        printCommand.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Printing.PrintGenericPatientLabel");  //NON-NLS
        printCommand.setRequestClass(PrintGenericPatientLabel$Request.class);
        printCommand.setResponseClass(PrintGenericPatientLabel$Response.class);

        PatientHolderActivity activity = (RoverPatientActivity) getContext();
        Patient patient = activity.getPatient();
        Encounter encounter = activity.getEncounter();

        LabRecord printerRecord = LabHelper.getPrinterRecord(this);
        // With no stored printer record, an empty printer id is sent.
        String printerId = printerRecord != null ? printerRecord.getID() : "";
        // The stepper value is sent as a string. For example, three taps up from the initial 1
        // send "4" if the stepper steps by one.
        String numCopies = String.valueOf(copiesStepper.getValue());

        PrintGenericPatientLabel$Request printRequest = printCommand.getRequest();
        printRequest.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
        printRequest.setNumCopies(numCopies);
        printRequest.setOverridePrinter(printerId);
        printRequest.setPatientID(patient.getID());
        printRequest.setPatientDAT(encounter.getDAT());
        // The callback must be non-null here, since sendPrintRequest uses it without a check.
        printRequest.setWorkflowActivity(callback.getWorkflowActivity());

        ServiceRequestTracker.forCommand(printCommand).track("LabGenericPatientLabelRequest");
        printCommand.beginExecute(this, new ServiceCallback<PrintGenericPatientLabel$Request, PrintGenericPatientLabel$Response, PrintLabelFragment>() {
            @Override
            public void didFinish(PrintLabelFragment instance, Command<PrintGenericPatientLabel$Request, PrintGenericPatientLabel$Response> command) {
                if (!command.hasError()) {
                    instance.handlePrintResponse(command.getResponse());
                } else {
                    // A transport error only hides the progress dialog. No message is shown and
                    // the screen stays open.
                    instance.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // With a callback, back cancels the whole lab command. Without one, false leaves back
        // handling to the caller.
        if (callback != null) {
            callback.onCancelled();
            return true;
        }
        return false;
    }

    @Override
    public void onPrinterSelected(LabRecord record) {
        // The picked record is not used directly. The name is refreshed from LabHelper before the
        // picker closes.
        refreshPrinterName();
        PrinterSelectionFragment2.hideFromOuterFragment(this);
    }

    @Override
    public void onSelectionStopped(boolean cancelled) {
        PrinterSelectionFragment2.hideFromOuterFragment(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a target fragment that implements PrintLabelCallback is kept. Otherwise callback
        // stays null.
        if (getTargetFragment() != null) {
            if (getTargetFragment() instanceof PrintLabelCallback) {
                callback = (PrintLabelCallback) getTargetFragment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppLayouts.print_patient_label_fragment, container, false);
        setContentView(root);
        PrintLabelButton printLabelButton = root.findViewById(AppIds.print_button);
        printLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPrint();
            }
        });
        numCopiesView = root.findViewById(AppIds.copies_text);
        // The label and the stepper both start at 1, and onValueChanged keeps them in step after
        // that.
        numCopiesView.setText(String.format("%d", 1));

        copiesStepper = root.findViewById(AppIds.copies_stepper);
        copiesStepper.setDelegate(this);
        copiesStepper.setValue(1);

        printerView = root.findViewById(AppIds.printer_text);
        // Without the PrinterSelection security point the printer row is not clickable, and its
        // compound drawables are removed.
        if (HaikuSecurityUtils.hasSecurityPoint(getEpicSettings(), HaikuSecurityPoint.PrinterSelection)) {
            printerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrinterSelection();
                }
            });
        } else {
            printerView.setCompoundDrawables(null, null, null, null);
        }
        refreshPrinterName();
        setTitle(AppStrings.print_patient_label);
        // The inflated root is handed over through setContentView, so the view returned is the one
        // from the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts back the side navigation state captured in onResume.
        if (getActivity() instanceof RoverPatientActivity) {
            ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(sideNavEnabled);
        }
        LabDialogs.hideTooltip(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof RoverPatientActivity) {
            // Records the current state before turning side navigation off, so the pause can
            // restore it.
            sideNavEnabled = ((RoverPatientActivity) getActivity()).isSideNavigationEnabled();
            ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(false);
        }
        LabDialogs.showTooltip(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        showContent();
    }

    @Override
    public void onValueChanged() {
        // Mirrors each stepper change in the copies label.
        numCopiesView.setText(String.valueOf(copiesStepper.getValue()));
    }

    /**
     * LabCommandFragment implements this interface. Both onPrintFinished and onCancelled unwind
     * the pushed screen and remove that worker.
     */
    public interface PrintLabelCallback {
        void onPrintFinished();
        WorkflowActivity getWorkflowActivity();
        void onCancelled();
    }
}
