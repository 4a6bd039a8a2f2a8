/*
 * Collects a document type and a description for a captured image, then hands them to the host
 * through DocumentTypeFragmentHost. A headless DocumentTypeWorkerFragment, found by the tag
 * AllowedTypesWorkerFragment, loads a ClinicalMediaItemProfile. When the profile is ready,
 * applyProfile fills allowedDocumentTypes, may pick a type on its own, and sets the spinner,
 * placeholder and save buttons. The allowedDocumentTypes list is shared by reference with
 * DocumentTypeAdapter and the picker dialog, so it is cleared and refilled in place. Views are
 * bound in onViewCreated, and methods that touch them check for null first, because the profile
 * can arrive before or after the view exists.
 */
package com.brivitra.haiku.android.mediacapture;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.android.CommonStrings;
import com.brivitra.haiku.android.AttrIds;
import com.brivitra.haiku.android.ColorIds;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.mediacapture.model.ClinicalMediaItemProfile;
import com.brivitra.haiku.android.mediacapture.model.DocumentType;
import com.brivitra.haiku.android.mediacapture.model.DocumentTypeTitleComparator;
import com.brivitra.haiku.android.mediacapture.model.LevelLimit;
import com.brivitra.haiku.android.mediacapture.model.MCSettings;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import androidx.appcompat.widget.ThemeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements DocumentTypeWorkerFragment.Host so the worker can push the loaded profile, an initial
 * selection or a load error back into this fragment.
 */
public class DocumentTypeFragment extends ImagePreviewFragmentBase<DocumentTypeFragment.DocumentTypeFragmentHost>
        implements DocumentTypeWorkerFragment.Host {
    private EditText descriptionField;
    private Button docTypeButton;
    private ProgressBar progressBar;
    private ImageView clearDescriptionIcon, placeholderIcon;
    private AppCompatButton primaryActionButton, secondaryActionButton, cancelButton, retakeButton;

    private DocumentTypeAdapter typeAdapter;
    /**
     * Shared by reference with typeAdapter and the picker dialog. It is never reassigned, only
     * cleared, refilled and sorted by title in loadAllowedTypes.
     */
    final List<DocumentType> allowedDocumentTypes = new ArrayList<>();

    /**
     * Read from the DefaultTypeIfNoneAvailable argument. It is appended to the allowed list when
     * no entry has its ID, and it is selected when the profile offers no single obvious type.
     */
    private DocumentType defaultDocumentType;
    /**
     * Set to true in onCreate unless an argument overrides it. When false and there is no
     * encounter, loadAllowedTypes keeps only types that support LevelLimit.PatientLevel.
     */
    private boolean showUnavailableTypes;

    private MediaCaptureActivity.DocumentTypeOptions documentTypeOption;
    private DocumentType selectedDocumentType;
    /**
     * Initial description text, taken from saved state after recreation and otherwise from the
     * RoverDescription argument. It is copied into the field only if the field is empty.
     */
    private String description;

    /**
     * Adds this screen's options on top of the base patient, encounter and source arguments.
     * onCreate and onViewCreated read them back by the same keys, and onCreate also honours
     * DefaultTypeIfNoneAvailable and ShowUnabiliableDocumentTypes when present.
     */
    public static Bundle createArguments(Patient patient, Encounter encounter, OpenPatientSource source, String description,
            MediaCaptureActivity.DocumentTypeOptions docTypeOpts, boolean showSaveAndClose, boolean showCancelHideRetake, String saveButtonText) {
        Bundle arguments = ImagePreviewFragmentBase.createArguments(patient, encounter, source);
        arguments.putString("RoverDescription", description);
        arguments.putSerializable("DocTypeOptions", docTypeOpts);
        arguments.putBoolean("ShowSaveAndClose", showSaveAndClose);
        arguments.putBoolean("ShowCancelHideRetake", showCancelHideRetake);
        arguments.putString("SaveButtonText", saveButtonText);
        return arguments;
    }

    private final TextWatcher descriptionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so input of only whitespace counts as empty, matching getDescriptionText.
            final String descriptionValue = s.toString().trim();
            // The icon is shown only while the trimmed text is empty.
            if (descriptionValue.length() == 0)
                clearDescriptionIcon.setVisibility(View.VISIBLE);
            else
                clearDescriptionIcon.setVisibility(View.GONE);
            // Re-evaluated on every edit so the save buttons follow canSubmit as the user types.
            updateSaveButtons();
        }
    };

    /**
     * A type must be chosen, and if the loaded profile requires a description, the trimmed text
     * must be non-empty. getProfile() is dereferenced here, so this expects a loaded profile.
     */
    private boolean canSubmit() {
        if (selectedDocumentType == null)
            return false;

        if (getProfile().isDescriptionRequired() && TextUtils.isEmpty(getDescriptionText()))
            return false;

        return true;
    }

    /**
     * Snapshot of the current selection and the trimmed description, handed to the host on save.
     */
    private TypeAndDescription buildResult() {
        return new TypeAndDescription(selectedDocumentType, getDescriptionText());
    }

    /**
     * Picker dialog that reads the list, adapter and current selection directly from the fragment
     * set as its target in showDocumentTypePicker.
     */
    public static class DocumentTypeDialogFragment extends BaseDialogFragment {
        ListView list;

        private List<DocumentType> getDocumentTypes() {
            return getHostFragment().allowedDocumentTypes;
        }

        private int findSelectedIndex() {
            return getDocumentTypes().indexOf(getSelectedType());
        }

        private DocumentType getSelectedType() {
            return getHostFragment().selectedDocumentType;
        }

        private DocumentTypeFragment getHostFragment() {
            return (DocumentTypeFragment) getTargetFragment();
        }

        /**
         * Single-choice mode has already moved the check to the tapped row, so the previously
         * selected index is checked again.
         */
        private void restoreSelection() {
            int index = findSelectedIndex();
            if (findSelectedIndex() >= 0)
                list.setItemChecked(index, true);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            list = new ListView(getActivity());
            list.setFastScrollEnabled(true);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Enabled rows select their type and close the dialog. Blocked rows show their
                    // blocking message in a long toast and leave the dialog open.
                    if (view instanceof DocumentTypeAdapter.DocumentTypeItemView) {
                        DocumentTypeAdapter.DocumentTypeItemView item = (DocumentTypeAdapter.DocumentTypeItemView) view;
                        if (item.isItemEnabled()) {
                            getHostFragment().trySelectDocumentType((DocumentType) list.getAdapter().getItem(position));
                            dismiss();
                        } else {
                            String msg = item.getNotEnabledDescriptionText();
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            restoreSelection();
                        }
                    }
                }
            });

            // show() both builds and displays the dialog. The list has no adapter yet;
            // onActivityCreated sets it.
            return new AlertDialog.Builder(getActivity()).setTitle(StringIds.select_document_type).setView(list).show();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Each time the dialog starts, it checks and scrolls to the current selection. With no
            // selection, indexOf gives -1 and any stale check is cleared.
            int position = findSelectedIndex();
            if (position >= 0) {
                list.setItemChecked(position, true);
                list.setSelection(position);
            } else {
                list.clearChoices();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Reuses the fragment's own adapter, so the dialog shows exactly allowedDocumentTypes
            // in sorted order.
            list.setAdapter(getHostFragment().typeAdapter);
        }
    }

    @Override public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setTitle(CommonStrings.EMPTY);
        setSubtitle(CommonStrings.EMPTY);
        showUnavailableTypes = true;

        Bundle args = getArguments();
        // Saved state takes priority over arguments, so a selection and an edited description
        // survive recreation.
        if (savedState != null) {
            selectedDocumentType = (DocumentType) savedState.getSerializable("docType");
            description = savedState.getString("description");
        } else {
            description = args.getString("RoverDescription", "");
        }

        documentTypeOption = (MediaCaptureActivity.DocumentTypeOptions) args.getSerializable("DocTypeOptions");

        if (args.containsKey("DefaultTypeIfNoneAvailable"))
            defaultDocumentType = (DocumentType) args.getSerializable("DefaultTypeIfNoneAvailable");

        if (args.containsKey("ShowUnabiliableDocumentTypes"))
            showUnavailableTypes = args.getBoolean("ShowUnabiliableDocumentTypes");

        // The adapter wraps the same list instance, so later refills by loadAllowedTypes are seen
        // through it.
        typeAdapter = new DocumentTypeAdapter(getContext(), allowedDocumentTypes, getEncounter());
        // Views do not exist yet, so if the worker already holds a profile, applyProfile returns
        // early here and runs again from setupViews.
        ensureWorkerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.document_type_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called again so the worker is added once a connection is available, or its profile is
        // reapplied when the fragment resumes.
        ensureWorkerFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the runtime DocumentType to be Serializable. onCreate reads it back
        // under the same key.
        outState.putSerializable("docType", (Serializable) selectedDocumentType);
        outState.putString("description", getDescriptionText());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        docTypeButton = (Button) view.findViewById(ViewIds.doc_type_button);
        progressBar = (ProgressBar) view.findViewById(ViewIds.doc_type_progress);
        placeholderIcon = (ImageView) view.findViewById(ViewIds.doc_type_placeholder_icon);

        descriptionField = (EditText) view.findViewById(ViewIds.description_edit_text);
        clearDescriptionIcon = (ImageView) view.findViewById(ViewIds.description_required_icon);

        primaryActionButton = (AppCompatButton) view.findViewById(ViewIds.save_button);
        secondaryActionButton = (AppCompatButton) view.findViewById(ViewIds.save_and_close_button);
        cancelButton = (AppCompatButton) view.findViewById(ViewIds.cancel_button);
        retakeButton = (AppCompatButton) view.findViewById(ViewIds.retake_button);

        Bundle args = getArguments();
        // When the key is absent, Save and Close is shown on phones and hidden on tablets.
        boolean showSaveAndClose = args.getBoolean("ShowSaveAndClose", !DeviceTypes.isTablet());
        boolean showCancelHideRetake = args.getBoolean("ShowCancelHideRetake", false);
        String saveButtonText = args.getString("SaveButtonText");
        // Buttons are bound before setupViews because setupViews can select a type, and selecting
        // a type updates the save buttons.
        setupButtons(view, showSaveAndClose, showCancelHideRetake, saveButtonText);
        setupViews(view);
    }

    private boolean isWorkerBusy() {
        // Returns false when no worker exists yet, so a missing worker is treated as not loading.
        DocumentTypeWorkerFragment worker = (DocumentTypeWorkerFragment) getChildFragmentManager().findFragmentByTag("AllowedTypesWorkerFragment");
        return worker != null && worker.isLoading();
    }

    /**
     * Adds the worker only once, and only when a connection exists; otherwise nothing happens and
     * onResume tries again. If a worker already exists, its profile, which may still be null, is
     * applied straight away.
     */
    private void ensureWorkerFragment() {
        DocumentTypeWorkerFragment worker = (DocumentTypeWorkerFragment) getChildFragmentManager().findFragmentByTag("AllowedTypesWorkerFragment");
        if (worker == null) {
            if (getEpicConnection() != null) {
                FragmentTransaction tx = getChildFragmentManager().beginTransaction();
                // Added without a container, under the tag that every lookup in this class uses.
                tx.add(DocumentTypeWorkerFragment.newInstance(documentTypeOption), "AllowedTypesWorkerFragment");
                tx.commit();
            }
        } else {
            applyProfile(worker.getLoadedProfile());
        }
    }

    private String getDescriptionText() {
        // Returns null before the view is bound. Otherwise the text is trimmed, so "  " becomes
        // empty.
        return descriptionField == null ? null : descriptionField.getText().toString().trim();
    }

    private void onRetakeClick() {
        DocumentTypeFragmentHost host = getFragmentHost();
        if (null != host) {
            host.onRetake(this);
        }
    }

    private void onCancelClick() {
        DocumentTypeFragmentHost host = getFragmentHost();
        if (null != host) {
            host.onCancel(this);
        }
    }

    /**
     * Handler for save_and_close_button. It calls onSaveAndClose, and does nothing unless a host
     * exists and canSubmit passes.
     */
    private void onSecondarySaveClick() {
        DocumentTypeFragmentHost host = getFragmentHost();
        if (host != null && canSubmit())
            host.onSaveAndClose(this, buildResult());
    }

    /**
     * Handler for save_button. It calls onSave under the same conditions.
     */
    private void onPrimarySaveClick() {
        DocumentTypeFragmentHost host = getFragmentHost();
        if (host != null && canSubmit())
            host.onSave(this, buildResult());
    }

    private void updateButtonsForWorker(boolean hasDocumentTypes) {
        boolean workerLoading = isWorkerBusy();
        updateLoadingState(hasDocumentTypes, workerLoading);
    }

    /**
     * With types available, the picker button is shown and the placeholder marks a missing
     * selection. Without types, the spinner shows while loading and the placeholder shows
     * otherwise; for example, (false, true) shows the spinner, hides the placeholder and removes
     * the button.
     */
    private void updateLoadingState(boolean hasDocumentTypes, boolean workerLoading) {
        if (docTypeButton == null)
            return;

        if (hasDocumentTypes) {
            if (selectedDocumentType == null)
                placeholderIcon.setVisibility(View.VISIBLE);
            else
                placeholderIcon.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
            docTypeButton.setEnabled(true);
            docTypeButton.setVisibility(View.VISIBLE);
        } else {
            if (workerLoading) {
                progressBar.setVisibility(View.VISIBLE);
                placeholderIcon.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                placeholderIcon.setVisibility(View.VISIBLE);
            }
            docTypeButton.setEnabled(false);
            docTypeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when DocumentEligibility refuses the type, and throws when the type is null or
     * not in allowedDocumentTypes, so callers must pass a member of the current list. On success
     * it updates the button title, the placeholder and the save buttons.
     */
    private boolean trySelectDocumentType(DocumentType docType) {
        if (!DocumentEligibility.isAllowed(docType, getEncounter(), getContext())) {
            return false;
        } else if (docType == null) {
            throw new IllegalArgumentException("Document type cannot be null");
        } else if (!allowedDocumentTypes.contains(docType)) {
            throw new IllegalArgumentException("Cannot select document type that is not allowed");
        }

        selectedDocumentType = docType;

        if (docTypeButton != null) {
            docTypeButton.setText(docType.getTitle());
        }

        if (placeholderIcon != null) {
            placeholderIcon.setVisibility(View.GONE);
        }

        updateSaveButtons();
        return true;
    }

    /**
     * When the retake flag is true, cancel is hidden and retake shown; otherwise the reverse. Both
     * save buttons get text colours that depend on their enabled state, and single-click
     * listeners.
     */
    private void setupButtons(View rootView, boolean showSaveAndClose, boolean hideCancelAndShowRetake, String saveButtonString) {
        if (!showSaveAndClose) {
            secondaryActionButton.setVisibility(View.GONE);
        } else {
            secondaryActionButton.setVisibility(View.VISIBLE);
        }

        if (hideCancelAndShowRetake) {
            cancelButton.setVisibility(View.GONE);
            retakeButton.setVisibility(View.VISIBLE);
        } else {
            retakeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }

        // Enabled buttons use the themed text color, disabled ones a fixed color.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_enabled},
        };

        // Each entry pairs with the states row at the same index.
        int[] colors = new int[] {
                ThemeUtils.getThemeAttrColor(getContext(), AttrIds.enabled_button_text),
                getResources().getColor(ColorIds.disabled_button_text),
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        primaryActionButton.setTextColor(colorStateList);
        if (!TextUtils.isEmpty(saveButtonString)) {
            // Only non-empty text replaces the label set in the layout.
            primaryActionButton.setText(saveButtonString);
        }

        if (secondaryActionButton != null) {
            secondaryActionButton.setTextColor(colorStateList);
        }

        primaryActionButton.setOnClickListener(new com.brivitra.haiku.android.text.ClickListeners.SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onPrimarySaveClick();
            }
        });

        secondaryActionButton.setOnClickListener(new com.brivitra.haiku.android.text.ClickListeners.SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onSecondarySaveClick();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });

        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetakeClick();
            }
        });
    }

    /**
     * Restores the chosen title, applies wound wording and wires the picker row. It ends by
     * applying whatever profile the worker already holds.
     */
    private void setupViews(View view) {
        if (selectedDocumentType != null) {
            docTypeButton.setText(selectedDocumentType.getTitle());
        }
        if (documentTypeOption == MediaCaptureActivity.DocumentTypeOptions.MCWoundDocumentTypes) {
            TextView headerTextView = (TextView) view.findViewById(ViewIds.doc_type_header);
            headerTextView.setText(StringIds.wound_type_header);
        }

        // Until types load, the picker and the description field stay disabled.
        updateButtonsForWorker(!allowedDocumentTypes.isEmpty());
        descriptionField.setEnabled(!allowedDocumentTypes.isEmpty());

        if (getProfile() != null && getProfile().isDescriptionRequired()) descriptionField.addTextChangedListener(descriptionWatcher);

        // Text that Android restored into the EditText is kept; the stored description fills the
        // field only when it is empty.
        if (descriptionField.getText().toString().equals("")) {
            descriptionField.setText(description);
        }

        // While no types are loaded, touching the row restarts the worker's load, shows the
        // spinner and consumes the event. Once types exist it returns false, so the button handles
        // the tap.
        view.findViewById(ViewIds.doc_type_row).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (allowedDocumentTypes.isEmpty()) {
                    DocumentTypeWorkerFragment worker = (DocumentTypeWorkerFragment) getChildFragmentManager().findFragmentByTag("AllowedTypesWorkerFragment");
                    if (null != worker) {
                        worker.startLoad();
                        updateLoadingState(false, true);
                    }
                    return true;
                }

                return false;
            }
        });

        docTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showDocumentTypePicker();
            }
        });

        // A long press opens the same picker and consumes the event.
        docTypeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                showDocumentTypePicker();
                return true;
            }
        });

        applyProfile(getProfile());

        // If the profile is already loaded and a document type was restored, select it again against the profile.
        if (selectedDocumentType != null && getProfile() != null)
            trySelectDocumentType(selectedDocumentType);
    }

    /**
     * Called from setupViews, ensureWorkerFragment and onProfileLoaded, so it returns early until
     * both views are bound. A null profile disables the description and the picker.
     */
    private void applyProfile(ClinicalMediaItemProfile profile) {
        if (descriptionField == null || docTypeButton == null) {
            return;
        }

        if (profile == null) {
            updateButtonsForWorker(false);
            descriptionField.setEnabled(false);
            clearDescriptionIcon.setVisibility(View.GONE);
            return;
        } else if (descriptionField != null) {
            descriptionField.setEnabled(true);

            View descriptionRequiredIndicator = getView().findViewById(ViewIds.description_required_icon);
            boolean required = profile.isDescriptionRequired();
            boolean isDescriptionEmpty = TextUtils.isEmpty(getDescriptionText());
            // The required marker shows only while a required description is still empty; the
            // watcher hides it once text is typed.
            descriptionRequiredIndicator.setVisibility(required && isDescriptionEmpty ? View.VISIBLE : View.GONE);

            if (profile.isDescriptionRequired())
                descriptionField.addTextChangedListener(descriptionWatcher);
        }

        // Refills the shared list before choosing a type automatically, because
        // trySelectDocumentType rejects types that are not in it.
        loadAllowedTypes(profile);

        // A type is chosen automatically only when none is selected. A single allowed type is
        // picked first; failing that, a single eligible type; failing that, the default. For
        // example, allowed [A, B, C] with B and C blocked selects A, while all three eligible with
        // no default selects nothing.
        if (selectedDocumentType == null) {
            if (allowedDocumentTypes.size() == 1) {
                trySelectDocumentType(allowedDocumentTypes.get(0));
            } else {
                List<? extends DocumentType> supportedTypes = filterSupportedTypes(allowedDocumentTypes);
                if (supportedTypes.size() == 1) {
                    trySelectDocumentType(supportedTypes.get(0));
                } else if (defaultDocumentType != null) {
                    trySelectDocumentType(defaultDocumentType);
                }
            }
        }

        if (docTypeButton == null) {
            return;
        } else if (profile.getAllowedDocumentTypes() != null) {
            updateButtonsForWorker(true);
            getView().findViewById(ViewIds.doc_type_progress).setVisibility(View.GONE);
        } else {
            updateButtonsForWorker(false);
        }
    }

    /**
     * Both save buttons stay disabled until a profile exists, and after that they follow
     * canSubmit.
     */
    private void updateSaveButtons() {
        if (getProfile() == null) {
            if (primaryActionButton != null) {
                primaryActionButton.setEnabled(false);
            }
            if (secondaryActionButton != null) {
                secondaryActionButton.setEnabled(false);
            }
            return;
        }

        Boolean enabled = canSubmit();

        if (primaryActionButton != null) {
            primaryActionButton.setEnabled(enabled);
        }
        if (secondaryActionButton != null) {
            secondaryActionButton.setEnabled(enabled);
        }
    }

    /**
     * Keeps only the types for which DocumentEligibility gives no blocking message for the current
     * encounter.
     */
    private List<? extends DocumentType> filterSupportedTypes(List<? extends DocumentType> allowedTypes) {
        List<DocumentType> supportedTypes = new ArrayList<>();
        for (DocumentType type : allowedTypes)
            if (DocumentEligibility.getBlockingMessage(type, getEncounter(), getContext()) == null)
                supportedTypes.add(type);
        return supportedTypes;
    }

    private void loadAllowedTypes(ClinicalMediaItemProfile profile) {
        this.allowedDocumentTypes.clear();
        List<? extends DocumentType> unfilteredTypes;
        // Wound capture draws from the profile's wound list; every other option uses the allowed
        // list.
        if (documentTypeOption == MediaCaptureActivity.DocumentTypeOptions.MCWoundDocumentTypes) {
            unfilteredTypes = profile.getWoundDocumentTypes();
        } else {
            unfilteredTypes = profile.getAllowedDocumentTypes();
        }

        // Without an encounter and with unavailable types hidden, only types usable at patient
        // level remain.
        if (!showUnavailableTypes && getEncounter() == null) {
            for (DocumentType type : unfilteredTypes)
                if (type.supportsLevelLimit(LevelLimit.PatientLevel))
                    this.allowedDocumentTypes.add(type);
        } else {
            this.allowedDocumentTypes.addAll(unfilteredTypes);
        }

        // The default is matched by ID, so it is appended only when no listed type has the same
        // ID. A default with a null ID is never appended.
        if (defaultDocumentType != null && defaultDocumentType.getID() != null) {
            boolean matchFound = false;
            for (DocumentType allowedType : this.allowedDocumentTypes) {
                if (defaultDocumentType.getID().equals(allowedType.getID())) {
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) {
                this.allowedDocumentTypes.add(defaultDocumentType);
            }
        }

        // Sorting last also puts an appended default in title order, using the application's
        // locale.
        DocumentTypeTitleComparator titleComparator = new DocumentTypeTitleComparator(
                ((HaikuApplication) getActivity().getApplication()).getLocaleSettings().getLocale());
        Collections.sort(this.allowedDocumentTypes, titleComparator);
    }

    @Override
    protected byte[] getImageBytes() {
        DocumentTypeFragmentHost host = getFragmentHost();
        if (null != host) {
            return host.saveState(this);
        }
        return null;
    }

    @Override
    protected void onImageUnavailable() {
        // The error is shown before the host is told the fragment is finished.
        showImageLoadError();

        DocumentTypeFragmentHost host = getFragmentHost();
        if (null != host) {
            host.onFinished(this);
        }
    }

    @Override
    public boolean selectDocumentType(DocumentType type) {
        return selectedDocumentType == null && trySelectDocumentType(type);
    }

    @Override
    public void showLoadError() {
        // Stops the spinner, shows the placeholder and hides the picker button.
        updateLoadingState(false, false);
    }

    @Override
    public List<DocumentType> getDocumentTypes() {
        return this.allowedDocumentTypes;
    }

    /**
     * Returns null until the worker exists and has loaded a profile; the null checks throughout
     * this class depend on that.
     */
    protected ClinicalMediaItemProfile getProfile() {
        DocumentTypeWorkerFragment worker = (DocumentTypeWorkerFragment) getChildFragmentManager().findFragmentByTag("AllowedTypesWorkerFragment");

        if (worker == null || worker.getLoadedProfile() == null)
            return null;

        return worker.getLoadedProfile();
    }

    @Override
    public void onProfileLoaded(ClinicalMediaItemProfile profile) {
        applyProfile(profile);
    }

    @Override
    protected double getWidthFraction() {
        return 0.6;
    }

    @Override
    public String getSelectedIdentifier() {
        // Reads the configured default identifier from MCSettings: the wound default for wound
        // capture, the media default otherwise.
        if (documentTypeOption == MediaCaptureActivity.DocumentTypeOptions.MCWoundDocumentTypes) {
            return getEpicSettings().sharedObject(MCSettings.class).getDefaultWoundType();
        } else {
            return getEpicSettings().sharedObject(MCSettings.class).getDefaultMediaType();
        }
    }

    @Override
    public DocumentTypeAdapter getAdapter() {
        return this.typeAdapter;
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), descriptionField);
    }

    /**
     * If the worker helper reports no allowed types, shows a toast worded for wound or document
     * types. Otherwise opens the dialog with this fragment as its target, so the dialog can reach
     * the list and selection.
     */
    protected void showDocumentTypePicker() {
        if (DocumentTypeWorkerFragment.hasNoAllowedDocumentTypes(getChildFragmentManager(), documentTypeOption, "AllowedTypesWorkerFragment")) {
            if (documentTypeOption == MediaCaptureActivity.DocumentTypeOptions.MCWoundDocumentTypes) {
                Toast.makeText(getContext(), StringIds.no_wound_types_available, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), StringIds.no_document_types_available, Toast.LENGTH_SHORT).show();
            }
        } else {
            DocumentTypeDialogFragment dialog = new DocumentTypeDialogFragment();
            dialog.setTargetFragment(this, 1);
            dialog.show(getFragmentManager(), "DocumentTypeSelectDialogFragment");
        }
    }

    @Override public boolean isActive() {
        return true;
    }

    /**
     * Callbacks the host implements. The two save callbacks receive a TypeAndDescription, and
     * saveState supplies the image bytes.
     */
    public interface DocumentTypeFragmentHost {
        public void onCancel(DocumentTypeFragment fragment);
        public void onSave(DocumentTypeFragment fragment, TypeAndDescription result);
        public void onFinished(DocumentTypeFragment fragment);
        public void onRetake(DocumentTypeFragment fragment);
        public byte[] saveState(DocumentTypeFragment fragment);
        public void onSaveAndClose(DocumentTypeFragment fragment, TypeAndDescription result);
    }

    /**
     * Non-static, so each result also holds a reference to the enclosing fragment. Its fields are
     * final once built.
     */
    public class TypeAndDescription {
        public final DocumentType documentType;
        public final String description;

        TypeAndDescription(DocumentType documentType, String description) {
            this.documentType = documentType;
            this.description = description;
        }
    }
}
