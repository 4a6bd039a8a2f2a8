/*
 * Scan-entry screen for one BloodUnit configuration, nested two fragment levels below a ScanHost.
 * The host delivers scanned codes to scanListener, which is registered on resume and again after
 * an error is acknowledged. Codes the parser recognizes are rejected with an error; other codes go
 * to the host for lookup behind a progress dialog. A manual-entry button opens a dialog listing
 * the configuration's alternates, and in hidden mode a text box whose trimmed text is submitted as
 * a barcode. Lookup results come back through onLookupResult, which either ends the scan via
 * proceedWithOption or shows an error. manualEntryUsed and selectedOption carry context between
 * these steps.
 */
package app.barcode.scan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.adi.view.BlankableSpinner;
import com.brivitra.clinical.adi.view.LookupItemAdapter;

import app.res.scan.BarcodeParser;
import app.donation.model.BarcodeType;
import app.donation.model.BarcodingMode;
import app.donation.model.BloodTypeItem;
import app.donation.model.BloodUnit;

import java.util.ArrayList;

public class BarcodeEntryFragment extends Fragment {
    /**
     * Bundle key for the BloodUnit argument; the static block builds it by prefixing the class
     * name.
     */
    private static final String INITIAL_CONFIG_ARG;
    /**
     * Read from the arguments in onCreate. Every later callback dereferences it, so instances must
     * come from newInstance.
     */
    private BloodUnit config;
    private Button submitButton;
    /**
     * Option picked in the manual dialog; it is only used when a lookup succeeds while
     * manualEntryUsed is false.
     */
    private BloodTypeItem selectedOption;
    private Dialog manualDialog;
    /**
     * True after a scanned code is submitted, false after a hidden manual entry is submitted. It
     * decides whether a successful lookup proceeds with no option or with selectedOption, and
     * whether acknowledging an error reopens the manual dialog.
     */
    private boolean manualEntryUsed;
    private AlertDialog alertDialog;
    /**
     * Created once by showProgress and reused afterwards.
     */
    private ProgressDialog progressDialog;
    private final BarcodeListener scanListener = new BarcodeListener() {
        @Override
        public void onLookupResult(boolean success, String title, String message) {
            // Both outcomes first re-enable the manual-entry button and close the progress dialog.
            BarcodeEntryFragment.this.submitButton.setEnabled(true);
            BarcodeEntryFragment.this.dismissProgress();
            if (success) {
                if (BarcodeEntryFragment.this.manualEntryUsed) {
                    BarcodeEntryFragment.this.proceedWithoutOption();
                } else {
                    BarcodeEntryFragment.this.proceed(BarcodeEntryFragment.this.selectedOption);
                }
            } else {
                // A manual dialog that is still open is closed so the error dialog is the only one
                // showing; the error dialog's OK button can reopen it.
                if (BarcodeEntryFragment.this.manualDialog != null && BarcodeEntryFragment.this.manualDialog.isShowing()) {
                    BarcodeEntryFragment.this.manualDialog.dismiss();
                    BarcodeEntryFragment.this.submitButton.setEnabled(true);
                }

                BarcodeEntryFragment.this.showErrorDialog(title, message);
            }

        }

        @Override
        public void barcodeReceived(String barcode) {
            BarcodeEntryFragment.this.submitButton.setEnabled(false);
            BarcodeEntryFragment.this.dismissDialogs();
            // A code whose parse type is not Unknown is rejected here. The error text depends on
            // whether barcoding is switched off for this unit, and the message is empty so only
            // the title shows.
            if (BarcodeEntryFragment.this.isUnknownBarcode(barcode)) {
                if (BarcodeEntryFragment.this.config.getBarcoding() == BarcodingMode.NoBarcoding) {
                    BarcodeEntryFragment.this.showErrorDialog(BarcodeEntryFragment.this.getString(StringIds.barcodingDisabledError), "");
                } else {
                    BarcodeEntryFragment.this.showErrorDialog(BarcodeEntryFragment.this.getString(StringIds.unexpectedBarcodeError), "");
                }

                BarcodeEntryFragment.this.submitButton.setEnabled(true);
            } else {
                // Marks the scan path so that a successful lookup proceeds with a null option.
                BarcodeEntryFragment.this.manualEntryUsed = true;
                BarcodeEntryFragment.this.showProgress();
                BarcodeEntryFragment.this.getScanHost().submitBarcode(barcode);
            }

        }
    };

    /**
     * Closes only this fragment's alert and manual dialogs, not the progress dialog. The button is
     * re-enabled only when the manual dialog was open, because opening that dialog disabled it.
     */
    private void dismissDialogs() {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }

        if (this.manualDialog != null && this.manualDialog.isShowing()) {
            this.submitButton.setEnabled(true);
            this.manualDialog.dismiss();
        }

    }

    /**
     * Requires the grandparent fragment to implement ScanHost; any other nesting fails at the cast
     * or the dereference.
     */
    private ScanHost getScanHost() {
        return (ScanHost)this.getParentFragment().getParentFragment();
    }

    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    // True when the scanned code parses as a recognized barcode type.
    private boolean isUnknownBarcode(String barcode) {
        BarcodeParser parser = new BarcodeParser();
        parser.setOptions(this.config.getCodeLookup());
        // The parser is configured from the unit's code lookup, and the parse uses the unit's
        // editable flag.
        return parser.parse(barcode, this.config.isEditable()).getType() != BarcodeType.Unknown;
    }

    public static BarcodeEntryFragment newInstance(BloodUnit unit) {
        Bundle arguments = new Bundle();
        // Serialized into the arguments so onCreate can read it back, including after the fragment
        // is recreated.
        arguments.putSerializable(INITIAL_CONFIG_ARG, unit);
        BarcodeEntryFragment fragment = new BarcodeEntryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showManualEntryDialog() {
        // Does nothing when there are no alternates. The button stays disabled while the dialog is
        // open; cancel, a non-hidden confirm, dismissDialogs or a lookup result re-enables it.
        if (this.config.getAlternates() != null && !this.config.getAlternates().isEmpty()) {
            this.submitButton.setEnabled(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            View dialogView = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.manualEntryDialog, null);
            // Hidden mode shows the text-entry container (VISIBLE) with its own
            // title; otherwise the container is GONE.
            if (this.config.isHidden()) {
                ((TextView)dialogView.findViewById(ViewIds.dialogTitle)).setText(this.getString(StringIds.manualEntryHiddenTitle));
                dialogView.findViewById(ViewIds.hiddenEntryContainer).setVisibility(View.VISIBLE);
            } else {
                ((TextView)dialogView.findViewById(ViewIds.dialogTitle)).setText(this.getString(StringIds.manualEntryTitle));
                dialogView.findViewById(ViewIds.hiddenEntryContainer).setVisibility(View.GONE);
            }

            builder.setView(dialogView);
            this.manualDialog = builder.create();
            ((Button)dialogView.findViewById(ViewIds.cancelButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BarcodeEntryFragment.this.submitButton.setEnabled(true);
                    BarcodeEntryFragment.this.manualDialog.dismiss();
                }
            });
            final Button confirmButton = (Button)dialogView.findViewById(ViewIds.confirmButton);
            final EditText entryText = (EditText)dialogView.findViewById(ViewIds.entryText);
            final ImageView hintIcon = (ImageView)dialogView.findViewById(ViewIds.entryHintIcon);
            final BlankableSpinner optionSpinner = (BlankableSpinner)dialogView.findViewById(ViewIds.optionSpinner);
            // In hidden mode, confirm needs both text and a selected option. The hint icon shows
            // only while the box is empty.
            if (this.config.isHidden()) {
                confirmButton.setEnabled(false);
                entryText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        boolean hasText = !TextUtils.isEmpty(entryText.getText());
                        if (hasText) {
                            hintIcon.setVisibility(View.INVISIBLE);
                        } else {
                            hintIcon.setVisibility(View.VISIBLE);
                        }

                        if (optionSpinner != null && BarcodeEntryFragment.this.config.getAlternates() != null && !BarcodeEntryFragment.this.config.getAlternates().isEmpty()) {
                            confirmButton.setEnabled(hasText && optionSpinner.getSelectedItem() != null);
                        } else {
                            confirmButton.setEnabled(hasText);
                        }

                    }
                });
            }

            // Confirm starts disabled in both modes until the spinner reports a selection.
            confirmButton.setEnabled(false);
            // The alternates are copied into a new list for the adapter.
            optionSpinner.setAdapter(new LookupItemAdapter(this.getActivity(), new ArrayList<>(this.config.getAlternates())));
            optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                    // Same rule as the text watcher: hidden mode also requires text, and otherwise
                    // a non-null item is enough.
                    if (BarcodeEntryFragment.this.config.isHidden()) {
                        boolean hasText = !TextUtils.isEmpty(entryText.getText());
                        confirmButton.setEnabled(hasText && optionSpinner.getItemAtPosition(position) != null);
                    } else {
                        confirmButton.setEnabled(optionSpinner.getItemAtPosition(position) != null);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hidden mode submits the trimmed text as a barcode and leaves the dialog open
                    // until the result arrives. Otherwise the scan ends at once with the chosen
                    // option and no lookup.
                    BarcodeEntryFragment.this.selectedOption = (BloodTypeItem)optionSpinner.getSelectedItem();
                    if (BarcodeEntryFragment.this.config.isHidden()) {
                        BarcodeEntryFragment.this.manualEntryUsed = false;
                        BarcodeEntryFragment.this.getScanHost().submitBarcode(entryText.getText().toString().trim());
                    } else {
                        BarcodeEntryFragment.this.manualDialog.dismiss();
                        BarcodeEntryFragment.this.submitButton.setEnabled(true);
                        BarcodeEntryFragment.this.proceed(BarcodeEntryFragment.this.selectedOption);
                    }

                }
            });
            // Touch and back cannot cancel it, so only its buttons close it and the submit
            // button's state stays in step.
            this.manualDialog.setCanceledOnTouchOutside(false);
            this.manualDialog.setCancelable(false);
            this.manualDialog.show();
        }

    }

    /**
     * Declines the scan: accepted is false and there is no option.
     */
    private void cancelScan() {
        this.getScanHost().dismissDialogs();
        this.getScanHost().proceedWithOption(false, null);
    }

    private void proceedWithoutOption() {
        this.proceed(null);
    }

    /**
     * Ends the scan as accepted; a null option comes from the scanned-code path.
     */
    private void proceed(BloodTypeItem option) {
        this.getScanHost().dismissDialogs();
        this.getScanHost().proceedWithOption(true, option);
    }

    private void showErrorDialog(String title, String message) {
        this.getScanHost().dismissDialogs();
        // OK re-registers scanListener with the host. When the last submission was not a scan, it
        // also reopens the manual dialog so the entry can be corrected.
        AlertDialog.Builder builder = (new AlertDialog.Builder(this.getActivity())).setTitle(title).setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BarcodeEntryFragment.this.getScanHost().registerListener(BarcodeEntryFragment.this.scanListener);
                if (!BarcodeEntryFragment.this.manualEntryUsed && BarcodeEntryFragment.this.manualDialog != null) {
                    BarcodeEntryFragment.this.manualDialog.show();
                }

            }
        });
        // An empty message leaves a title-only dialog, as used for rejected scans.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        this.alertDialog = builder.create();
        // Not cancellable, so OK is the user's only way out and its re-registration step runs.
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.setCancelable(false);
        this.alertDialog.show();
    }

    private void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.getActivity());
            this.progressDialog.setMessage(this.getString(StringIds.loadingMessage));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
        }

        this.progressDialog.show();
    }

    /**
     * Consumes back: closes this fragment's dialogs and declines the scan through the host,
     * returning true every time.
     */
    public boolean handleBackPressed() {
        this.dismissDialogs();
        this.cancelScan();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; a fragment built without them fails here.
        this.config = (BloodUnit)this.getArguments().getSerializable(INITIAL_CONFIG_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.barcodeEntryFragment, container, false);
        // Background and scan-icon colors come from the unit's settings.
        view.setBackgroundColor(this.config.getSettings().getLowerLimit());
        ((ImageView)view.findViewById(ViewIds.scanIcon)).setColorFilter(this.config.getSettings().getMiddleLimit());
        this.submitButton = (Button)view.findViewById(ViewIds.manualEntryButton);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                BarcodeEntryFragment.this.showManualEntryDialog();
            }
        });
        this.submitButton.setEnabled(true);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the dialogs here and in the host and turns side navigation
        // back on; the progress dialog is left as it is.
        this.dismissDialogs();
        this.getScanHost().setSideNavigationEnabled(true);
        this.getScanHost().dismissDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getScanHost().onScanResumed();
        // Side navigation stays off while the scan screen is in front.
        this.getScanHost().setSideNavigationEnabled(false);
        if (this.isResumed()) {
            this.getScanHost().registerListener(this.scanListener);
        }

        // With no alternates, the manual-entry button is removed (GONE), since its dialog would do
        // nothing.
        if (this.config.getAlternates().isEmpty()) {
            this.submitButton.setVisibility(View.GONE);
        }

    }

    static {
        INITIAL_CONFIG_ARG = BarcodeEntryFragment.class.getName() + ".initial_config";
    }
}
