/*
 * Lets the user reprint labels for a list of specimens. The user picks a label type from a
 * single-choice list, a copy count with a stepper, a context by tapping through the configured
 * contexts, and optionally a printer. Pressing print copies the specimen IDs into a queue and
 * sends one print request at a time; each successful response triggers the next request, and an
 * empty queue hides the progress dialog and reports back. The target fragment supplies workflow
 * and session data through PrintLabelsCallbacks, which is set in onAttach and cleared in onDetach,
 * and the selections and pending queue survive recreation through the saved state.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alerts.core.LabDialogs;
import app.alerts.core.LabHelper;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import app.resource.ids.AppColors;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.controls.DeepLinkNavigationHandler;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.services.PrintLabels;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.model.CategoryValue;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.rover.printerselection.MarPrinterSearchFragment;
import com.brivitra.rover.printerselection.MarPrinterSelectionListener;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;
import com.brivitra.rover.printerselection.PrinterSelectionListener;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintLabelsFragment extends DeepLinkNavigationHandler implements BackPressHandler, LabRecordAdapter.OnSelectionChangedListener,
        PrintLabelStepper.ChangeListener, Animation.AnimationListener, PrinterSelectionListener, MarPrinterSelectionListener {

    /**
     * The target fragment implements this: onPrintingFinished ends the screen, onPrinterSelected
     * reports the printer after a completed run, and the getters supply request and session data.
     */
    public interface PrintLabelsCallbacks {
        void onPrintingFinished();

        void onPrinterSelected(LabRecord printer);

        WorkflowActivity getWorkflowActivity();

        MARSession getMarSession();
    }

    private PrintLabelsCallbacks callbacks;

    /**
     * Specimens from the arguments, used as the source of IDs every time printing starts.
     */
    private ArrayList<LabSpecimen> reprintSpecimens;
    /**
     * Queue of specimen IDs still to send, taken from the front by printNextSpecimen and saved
     * with the instance state.
     */
    private ArrayList<String> specimensToPrint;

    private TextView quantityText;
    private PrintLabelStepper labelStepper;

    private TextView contextText;
    private CategoryValue labelContext;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    /**
     * Selects which of the two printer pickers is used, and whether a chosen printer is saved
     * here.
     */
    private boolean fromIpWorkList;

    private TextView printerText;

    private PrintLabelButton printButton;
    private LabRecordAdapter adapter;

    /**
     * Side navigation state of the host activity, captured in onResume and restored in onPause.
     */
    private boolean sideNavWasEnabled;


    /**
     * Advances to the next configured context and wraps after the last one. With three contexts
     * and the current one at index 2, the index becomes 3, equals the size and resets to 0. A
     * value that is not in the list gives indexOf -1, so the first entry is chosen.
     */
    private void cycleLabelContext() {
        List<CategoryValue> labelContexts = LabHelper.getSettings(this).getLabelContexts().getList();

        int index =  labelContexts.indexOf(labelContext) + 1;
        if (index == labelContexts.size()) {
            index = 0;
        }

        labelContext = labelContexts.get(index);

        updateContextLabel(true);
    }

    /**
     * Dismisses the picker that showPrinterPicker opened, using the same fromIpWorkList choice.
     */
    private void showPrinterSelection() {
        if (fromIpWorkList) {
            MarPrinterSearchFragment.removeFromOuterFragment(this);
        } else {
            PrinterSelectionFragment2.hideFromOuterFragment(this);
        }
    }

    public static Bundle createArguments(ArrayList<LabSpecimen> specimens) {
        return createArgumentsWithSource(specimens, false);
    }

    /**
     * The keys written here must match those read in onCreate.
     */
    public static Bundle createArgumentsWithSource(ArrayList<LabSpecimen> specimens, boolean fromIpWorkList) {
        Bundle args = new Bundle();
        args.putSerializable("ReprintSpecimens", specimens);
        args.putBoolean("FromIPWorkList", fromIpWorkList);
        return args;
    }

    private String getUserId() {
        return getEpicSettings().getUserID();
    }

    /**
     * Rebuilds the queue from all specimens on every press. With no specimens, printNextSpecimen
     * hides the dialog and returns false, and the host is told at once that printing finished.
     */
    private void printLabels() {
        // Reset the specimens
        showProgressDialog(getString(AppStrings.printingLabels), false);
        specimensToPrint.clear();

        for (LabSpecimen specimen : reprintSpecimens) {
            specimensToPrint.add(specimen.getID());
        }

        if (!printNextSpecimen() && callbacks != null) {
            callbacks.onPrintingFinished();
        }
    }

    /**
     * On the work-list path the search fragment is added as a child with no container and tagged
     * with its class name. Otherwise the shared selection fragment is shown from this outer
     * fragment.
     */
    private void showPrinterPicker() {
        if (fromIpWorkList) {
            Bundle printerSearchArgs = MarPrinterSearchFragment.createMarArguments(
                    this,
                    LabHelper.getPrinterRecord(this),
                    false, null, true,
                    true
            );

            MarPrinterSearchFragment searchFragment = new MarPrinterSearchFragment();
            searchFragment.setArguments(printerSearchArgs);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(searchFragment, MarPrinterSearchFragment.class.getName());
            ft.commit();
        } else {
            PrinterSelectionFragment2.showFromOuterFragment(this, null, false, true);
        }
    }

    /**
     * Runs once per specimen, after the server's message has been shown. A failed result empties
     * the queue so no further specimens are sent. A success moves on to the next ID, and once the
     * queue is empty the current printer is reported to the host.
     */
    private void onPrintResponse(PrintLabels.Response response)
    {

        //Show message from server regarding printing result
        LabDialogs.showMessage(response, getString(AppStrings.printLabels), getContext());

        if (!response.isResult()) {
            hideProgressDialog();
            specimensToPrint.clear();

            LabDialogs.showSimpleMessage(getString(AppStrings.printLabelsFailed), getString(AppStrings.printLabels), getContext());
        } else {
            if (!printNextSpecimen() && callbacks != null) {
                callbacks.onPrinterSelected(LabHelper.getPrinterRecord(this));
            }
        }
    }

    /**
     * Returns false only when nothing was left to send. Otherwise it removes the front ID, builds
     * one request, starts it asynchronously and returns true. The callback chains the next call
     * through onPrintResponse, so requests go out strictly one after another.
     */
    private boolean printNextSpecimen() {
        if (specimensToPrint.isEmpty()) {
            hideProgressDialog();
            return false;
        } else {

            String ovsId = specimensToPrint.remove(0);

            // Reads the live selection at send time, so changing the label or count mid-run
            // affects the specimens still queued.
            LabRecord labelRecord = adapter.getSelectedRecord();
            int labelQuantity = labelStepper.getValue();
            LabRecord printerRecord = LabHelper.getPrinterRecord(this);

            Command<PrintLabels.Request, PrintLabels.Response> command = new LegacyServerCommand<>();
            command.setConnection(getEpicConnection());
            command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Lab.PrintLabels");
            command.setRequestClass(PrintLabels.Request.class);
            command.setResponseClass(PrintLabels.Response.class);

            PrintLabels.Request request = command.getRequest();
            // With no stored printer the override stays unset.
            if (printerRecord != null) {
                request.setOverridePrinter(printerRecord.getID());
            }
            request.setOvsID(ovsId);
            request.setLabelID(labelRecord.getID());
            request.setCopies(labelQuantity);
            request.setOption(labelContext.getValue());
            request.setDeviceID(LabHelper.getDeviceIdentifier(getContext()));
            if (callbacks != null) {
                request.setWorkflowActivity(callbacks.getWorkflowActivity());
            }

            ServiceRequestTracker.forCommand(command).track("LabPrintLabelsRequest");

            command.beginExecute(this, new ServiceCallback<PrintLabels.Request, PrintLabels.Response, PrintLabelsFragment>() {
                @Override
                public void didFinish(PrintLabelsFragment caller, Command<PrintLabels.Request, PrintLabels.Response> command) {
                    // On a command error only the dialog is hidden; the queue is not touched and
                    // no further request is sent.
                    if (!command.hasError()) {
                        caller.onPrintResponse(command.getResponse());
                    } else {
                        caller.hideProgressDialog();
                    }
                }
            });

        }

        return true;
    }

    /**
     * Without animation the title is set immediately. With animation only the slide-out starts
     * here; onAnimationEnd swaps the text and slides it back in. The label stays unclickable until
     * the slide-in ends, so taps cannot overlap a cycle.
     */
    private void updateContextLabel(boolean animate) {
        if (animate) {
            contextText.setClickable(false);

            // Moves the text right by its own width, fully out of view.
            slideOutAnimation = new TranslateAnimation(0, contextText.getWidth(), 0, 0);
            slideOutAnimation.setDuration(150);
            slideOutAnimation.setAnimationListener(this);

            contextText.clearAnimation();
            contextText.startAnimation(slideOutAnimation);
        } else {
            contextText.setText(labelContext.getTitle());
        }
    }

    private void updatePrinterText() {
        String printerName = LabHelper.getPrinterName(this);
        printerText.setText(printerName);
    }

    @Override
    public boolean onBackPressed() {
        if (callbacks != null) {
            callbacks.onPrintingFinished();
            return true;
        }

        return false;
    }

    @Override
    public void onPrinterSelected(LabRecord printer) {
        // Only the work-list path saves the chosen printer here, together with the environment and
        // user IDs.
        if (fromIpWorkList) {
            PrinterSelectionFragment2.savePrinter(getContext(), printer, getEnvironmentGuid(), getUserId());
        }

        updatePrinterText();
        showPrinterSelection();
    }

    @Override
    public MARSession getMarSession() {
        return this.callbacks.getMarSession();
    }

    @Override
    public void onSelectionStopped(boolean isDismissed) {
        showPrinterSelection();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Compared by identity with the two animations created here, so any other animation ending
        // on the view is ignored.
        if (animation == slideOutAnimation) {
            contextText.setText(labelContext.getTitle());

            // Starts one width to the left, so the new text enters from the side opposite to where
            // the old text left.
            slideInAnimation = new TranslateAnimation(contextText.getWidth() * -1, 0, 0, 0);
            slideInAnimation.setDuration(150);
            slideInAnimation.setAnimationListener(this);

            contextText.startAnimation(slideInAnimation);
        } else if (animation == slideInAnimation) {
            contextText.setClickable(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Callbacks come only from a target fragment that implements the interface; otherwise they
        // stay null and back presses are not consumed.
        if (getTargetFragment() != null && getTargetFragment() instanceof PrintLabelsCallbacks) {
            callbacks = (PrintLabelsCallbacks) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the keys written by createArgumentsWithSource.
        reprintSpecimens = (ArrayList<LabSpecimen>) getArguments().getSerializable("ReprintSpecimens");
        fromIpWorkList = getArguments().getBoolean("FromIPWorkList", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayouts.printLabelsFragment, container, false);

        LabSettings settings = LabHelper.getSettings(this);

        int quantity;
        int labelKey;
        CategoryValue context;

        // A saved state restores quantity, context, label index and the pending queue. A fresh
        // start uses one copy, the first configured context and the default label.
        if (savedInstanceState != null) {
            quantity = savedInstanceState.getInt("LabelQuantity");
            context = (CategoryValue) savedInstanceState.getSerializable("LabelContext");
            labelKey = savedInstanceState.getInt("LabelIndex");
            specimensToPrint = (ArrayList<String>) savedInstanceState.getSerializable("SpecimensToPrint");
        } else {
            quantity = 1;
            context = settings.getLabelContexts().getList().get(0);
            labelKey = settings.getDefaultSpecimenLabel();
            specimensToPrint = new ArrayList<>();
        }

        printButton = (PrintLabelButton) view.findViewById(AppIds.printButton);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printLabels();
            }
        });

        quantityText = (TextView) view.findViewById(AppIds.labelQuantity);
        // onValueChanged keeps this text in step with the stepper afterwards.
        quantityText.setText(String.format("%d", quantity));
        labelStepper = (PrintLabelStepper) view.findViewById(AppIds.labelStepper);
        labelStepper.setDelegate(this);
        labelStepper.setValue(quantity);
        adapter = new LabRecordAdapter(settings.getAvailableLabels(), labelKey, this);
        // A negative default means no label is selected, so printing stays off until
        // onSelectionChanged enables it.
        if (labelKey < 0) {
            printButton.setEnabled(false);
        }

        // Label Context
        contextText = (TextView) view.findViewById(AppIds.labelContext);
        contextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cycleLabelContext();
            }
        });
        labelContext = context;
        updateContextLabel(false);


        printerText = (TextView) view.findViewById(AppIds.printerName);
        // Printer choice is offered to users with the printer selection security point, and always
        // on the work-list path. Otherwise the text's drawables are removed and it only displays
        // the name.
        if (HaikuSecurityUtils.hasSecurityPoint(getEpicSettings(), HaikuSecurityPoint.PrinterSelection) || fromIpWorkList) {
            printerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrinterPicker();
                }
            });
        } else {
            printerText.setCompoundDrawables(null, null, null, null);
        }
        updatePrinterText();


        // List of Labels
        StickyHeaderLayout labelLayout = (StickyHeaderLayout) view.findViewById(AppIds.labelListLayout);
        labelLayout.setHeaderHeight(22);
        RecyclerView labelView = (RecyclerView) view.findViewById(AppIds.labelList);
        labelView.setHasFixedSize(false);

        final LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        labelView.setLayoutManager(llm);

        labelLayout.setAdapter(adapter);
        labelView.addItemDecoration(new DividerItemDecoration(getContext(), llm.getOrientation()));

        labelView.setBackgroundColor(ColorUtils.getColor(getContext(), AppColors.listBackground));

        setTitle(AppStrings.printLabels);
        setSubtitle(CommonStrings.defaultSubtitle);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a host after detachment.
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Puts back the side navigation state saved in onResume.
        if (getActivity() instanceof RoverPatientActivity) {
            ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(sideNavWasEnabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof RoverPatientActivity) {
            // Records the current state before disabling it, so onPause can restore it.
            sideNavWasEnabled = ((RoverPatientActivity) getActivity()).isSideNavigationEnabled();
            ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onCreateView.
        outState.putInt("LabelQuantity", labelStepper.getValue());
        outState.putSerializable("LabelContext", labelContext);
        outState.putInt("LabelIndex", adapter.getSelectedPosition());
        outState.putSerializable("SpecimensToPrint", specimensToPrint);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSelectionChanged() {
        // Any row tap selects a valid label, so printing becomes available.
        printButton.setEnabled(true);
    }

    @Override
    public void onValueChanged() {
        quantityText.setText(String.format("%d", labelStepper.getValue()));
    }
}
