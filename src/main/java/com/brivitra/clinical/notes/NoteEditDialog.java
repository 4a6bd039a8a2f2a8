/*
 * Edits a note's date of service, note type, service, sensitivity and default note type in an
 * alert dialog, then hands the edited note back to the target fragment through its
 * onActivityResult. onCreate sets up the working state, either from the arguments or from saved
 * state. onCreateDialog builds the views and wires their listeners, and the positive button leads
 * into returnResult, which writes the working values into the note entity. When the settings carry
 * no service list, one is fetched asynchronously and populateServices refills the serviceList
 * shared with the spinner's adapter. Choosing a future date opens a nested FutureDateDialog, which
 * reports the user's choice back through onDateChosen.
 */
package com.brivitra.clinical.notes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.clinical.notes.adapters.NoteTypeAdapter;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.solberen.command.SaveDefaults;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.command.SearchCategories;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DateTimePickerDialog;
import com.brivitra.haiku.android.infrastructure.view.ServiceListAdapter;
import com.brivitra.haiku.android.text.ViewUtils;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.note.NoteAction;
import com.brivitra.haiku.resources.note.NoteType;
import com.brivitra.haiku.resources.note.entity.Note;
import com.brivitra.haiku.resources.note.entity.NoteEntity;

import app.messages.ServiceRequestTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Displays date, type, service, and sensitivity.
 * Provides the ability to change these values and
 * notify user of future date entry.
 */
public class NoteEditDialog extends BaseDialogFragment implements DateSelectionListener,
        CompoundButton.OnCheckedChangeListener
{
    /**
     * The note and its settings; the dialog mutates this object in place, returns it on OK and
     * saves it across recreation.
     */
    private NoteEntity noteEntity;
    /**
     * Note type captured when the default checkbox is checked; it stays null until then, and
     * returnResult saves a default only when it is non-null.
     */
    private NoteType defaultNoteType = null;
    /**
     * Working sensitivity, changed by the switch and by note type selections; it is copied into
     * the note only in returnResult.
     */
    private boolean sensitive;
    /**
     * True only on a fresh start, so the first note type selection keeps the note's own
     * sensitivity instead of applying the type's default.
     */
    private boolean firstSelection;
    /**
     * Set when a future date arrives while this fragment is not resumed, so that onResume can show
     * the warning instead.
     */
    private boolean pendingFutureWarning;
    private NoteAction noteAction;
    /**
     * Working date of service; null means none is set, and the display then falls back to the note
     * type's default date.
     */
    private Date selectedDate;
    private Spinner noteTypeSpinner;
    private ArrayAdapter<NoteType> noteTypeAdapter;
    private Switch sensitivitySwitch;
    private TextView dateView;
    private String encounterTitle;
    private Spinner serviceSpinner;
    /**
     * Chosen service; null stands for the adapter's empty placeholder item.
     */
    private GenericCategoryEntity selectedService;
    /**
     * Backing list handed to serviceAdapter; populateServices changes it in place with clear and
     * addAll, so the adapter keeps seeing the same list.
     */
    private List<GenericCategoryEntity> serviceList;
    private ServiceListAdapter serviceAdapter;

    /**
     * Returns only an argument Bundle; its keys must match the ones onCreate reads, and
     * returnResult reads NOTEACTION from it again.
     */
    public static Bundle newInstance(NoteEntity entity, String title, NoteAction noteAction)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("NOTE", entity);
        bundle.putSerializable("NOTEACTION", noteAction);
        bundle.putSerializable("ENCOUNTER", title);
        return bundle;
    }

    /**
     * Marks results from the date-time picker in onActivityResult; any other request code is
     * passed to super.
     */
    private static final int REQUEST_DATE_TIME = 369459428;

    /**
     * Starts an asynchronous category search; the response is handled by
     * processGetServicesResponse, whose annotation carries the same service name.
     */
    private void loadServices()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        GenericCategoryEntity service = noteEntity.settings.DefaultService;
        if (service != null)
        {
            // The current default service's value is sent only when the settings have one.
            params.put("DefaultService", service.Value);
        }
        SearchCategories.Request searchCategoriesRequest = new SearchCategories.Request("", 2002, params);
        getEpicConnection().createCommand("Epic.Mobile.Core.SearchCategories", searchCategoriesRequest, SearchCategories.Response.class)
                .beginExecuteWithEvents(this);
    }

    @ServiceName(name = "Epic.Mobile.Core.SearchCategories")
    private void processGetServicesResponse(Command<SearchCategories.Request, SearchCategories.Response> command)
    {
        // On error the list is left as onCreateDialog seeded it, with only the default service and
        // the note's existing service.
        if (command.getError() != null)
        {
            populateServices();
            return;
        }

        // This local list shadows the field and is used only to build the array stored in the
        // settings.
        List<GenericCategoryEntity> serviceList = new ArrayList<GenericCategoryEntity>();
        for (GenericCategory category : command.getResponse().getCategories())
        {
            GenericCategoryEntity entity = new GenericCategoryEntity();
            entity.Title = category.getTitle();
            entity.Value = category.getValue();
            entity.Abbreviation = category.getAbbreviation();
            serviceList.add(entity);
        }

        // Caching the result in the settings means a recreated dialog, which restores the settings
        // with the note, calls populateServices instead of searching again.
        noteEntity.settings.AvailableServices = new GenericCategoryEntity[serviceList.size()];
        noteEntity.settings.AvailableServices = serviceList.toArray(noteEntity.settings.AvailableServices);

        populateServices();
    }

    /**
     * Sends the note type the user marked as their default to be saved,
     * if the settings allow editing the default note type.
     */
    private void saveDefaultNoteType(String noteTypeValue)
    {
        // Nothing is sent when the settings don't allow editing the default note type.
        if (noteEntity.settings.CanEditDefaultNoteType)
        {
            SaveDefaults.Request saveDefaultsRequest = new SaveDefaults.Request(noteTypeValue);
            Command<SaveDefaults.Request, SaveDefaults.Response> command = ((HaikuApplication) getActivity().getApplication()).getEpicConnection().createCommand("Epic.Mobile.NotesEntry.SaveDefaults", saveDefaultsRequest, SaveDefaults.Response.class);
            ServiceRequestTracker tracker = ServiceRequestTracker.from(command);
            tracker.setServiceNamespace("urn:epicsystems-com:EpicOnHand.2014-10.Services.Notes");
            tracker.setRequiredCapability(HaikuCapability.CAPABILITY_SAVE_DEFAULT_NOTE_INFO_LEGACY.getValue());
            command.beginExecute(this, new ServiceCallback<SaveDefaults.Request, SaveDefaults.Response, NoteEditDialog>()
            {
                @Override
                public void didFinish(NoteEditDialog dialog, Command<SaveDefaults.Request, SaveDefaults.Response> command)
                {
                    // Command errors are dropped silently, while an error message carried in the
                    // response is shown as a long toast.
                    if (command.hasError())
                    {
                        return;
                    }
                    if (command.getResponse().getErrorMessage() != null)
                    {
                        Toast.makeText(dialog.getActivity(), command.getResponse().getErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void populateServices()
    {
        // Rebuilds the list from the available services, when the settings have any, and appends
        // the note's own service when it isn't among them, so an existing note's service stays
        // selectable.
        if (noteEntity.settings.AvailableServices != null)
        {
            serviceList.clear();
            serviceList.addAll(Arrays.asList(noteEntity.settings.AvailableServices));
        }

        if (noteEntity.note.Service != null && !serviceList.contains(noteEntity.note.Service))
        {
            serviceList.add(noteEntity.note.Service);
        }

        serviceAdapter.notifyDataSetChanged();

        // indexOf returns -1 for a null or unlisted selectedService, and the spinner then falls
        // back to the placeholder; for example, with services [A, B] and selectedService C, the
        // placeholder is selected.
        int selectedServicePosition = serviceList.indexOf(selectedService);
        serviceSpinner.setSelection(selectedServicePosition == -1 ? serviceAdapter.getEmptyItemPosition() : selectedServicePosition);

        // Every service choice updates selectedService and then rechecks whether OK is allowed,
        // because a required service decides the button's state.
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
            {
                // The placeholder maps to null, which keeps OK disabled when a service is
                // required.
                if (serviceAdapter.isEmptyItem(pos))
                {
                    selectedService = null;
                }
                else
                {
                    selectedService = serviceAdapter.getItem(pos);
                }

                NoteType noteType;
                // The note type spinner's selection is read only when more than one type is
                // available; otherwise the note's own type is used.
                if (noteEntity.settings.AvailableNoteTypes.length > 1)
                {
                    noteType = noteTypeAdapter.getItem(noteTypeSpinner.getSelectedItemPosition());
                }
                else
                {
                    noteType = noteEntity.note.NoteType;
                }
                updateOkButton(noteType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
    }

    /**
     * Formats and shows the date view.
     */
    private void showDate(TextView dateView, Date date)
    {
        // A null date shows the "no date selected" text instead of a formatted value.
        if (date == null)
        {
            dateView.setText(getActivity().getResources().getString(StringResources.no_date_selected));
        }
        else
        {
            dateView.setText(((HaikuApplication) getActivity().getApplication()).getLocaleSettings()
                    .formatDateTime(date, "MM/dd/yyyy", "h:mm tt", null, null));
        }
    }


    /**
     * Copies the dialog's working values into the note entity and calls the target fragment's
     * onActivityResult directly with RESULT_OK, instead of going through an Activity.
     */
    private void returnResult(NoteType noteType, boolean isApplyToDefaults)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        noteEntity.note.NoteType = noteType;
        // A null selectedDate leaves the note's existing date untouched, including after the "41"
        // type cleared it.
        if (selectedDate != null)
        {
            noteEntity.note.DateOfServiceUTCInstant = selectedDate;
        }

        // The default is saved only when the box was checked, a type was captured and it differs
        // from the stored default; only then are the updated settings returned under NOTESETTINGS.
        if (isApplyToDefaults && defaultNoteType != null && !noteEntity.settings.DefaultNoteType.equals(defaultNoteType.Type.Value))
        {
            noteEntity.settings.DefaultNoteType = defaultNoteType.Type.Value;
            bundle.putSerializable("NOTESETTINGS", noteEntity.settings);
            saveDefaultNoteType(defaultNoteType.Type.Value);
        }
        noteEntity.note.Sensitive = sensitive;
        // The service is written only when the field is enabled and the note is not a letter;
        // otherwise the note keeps its current service.
        if (noteEntity.settings.IsServiceFieldEnabled && !Note.isLetter(noteEntity.note))
        {
            noteEntity.note.Service = selectedService;
        }
        bundle.putSerializable("NOTE", noteEntity);
        // The action is read from the original arguments, not from the noteAction field.
        bundle.putSerializable("NOTEACTION", this.getArguments().getSerializable("NOTEACTION"));
        intent.putExtras(bundle);

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }


    private void updateOkButton(NoteType noteType)
    {
        // The dialog must already be created as an AlertDialog for the button lookup to return the
        // positive button.
        final Button okButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        // OK is enabled for the "41" type, when no service is required, or when a service is
        // chosen; with a required service, another type and the placeholder selected, it is
        // disabled.
        if (noteType.Type.Value.equals("41") || !noteEntity.settings.IsServiceFieldRequired || selectedService != null)
        {
            okButton.setEnabled(true);
        }
        else
        {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void onDateChosen(Date date)
    {
        // Called by FutureDateDialog with either the type's default date or the current time.
        selectedDate = date;
        showDate(dateView, date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_DATE_TIME)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();

                Date now = new Date();
                Date chosenDateTime = (Date) extras.getSerializable("DATETIMEKEY");
                // For a future date, a type with a default date gets the FutureDateDialog offer,
                // and selectedDate changes only when onDateChosen is called; without a default
                // date, the date is reset to now.
                if (chosenDateTime.after(now))
                {
                    NoteType selectedNoteType = noteTypeAdapter.getItem(noteTypeSpinner.getSelectedItemPosition());
                    Date maxDate = selectedNoteType.DefaultDateOfService;
                    if (maxDate != null)
                    {
                        // The child dialog is shown only while resumed; otherwise
                        // pendingFutureWarning defers it to onResume.
                        if (isResumed())
                        {
                            FutureDateDialog futureFragment = new FutureDateDialog();
                            futureFragment.setArguments(FutureDateDialog.newArguments(maxDate));
                            futureFragment.show(getChildFragmentManager(), "FUTURE");
                        }
                        else
                        {
                            pendingFutureWarning = true;
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), StringResources.future_date_not_allowed, Toast.LENGTH_LONG).show();
                        selectedDate = new Date();
                        showDate(dateView, selectedDate);
                    }
                }
                else
                {
                    selectedDate = chosenDateTime;
                    showDate(dateView, chosenDateTime);
                }
            }
            // The date view's click handler hid this dialog before opening the picker, so it is
            // shown again whatever the result code.
            getDialog().show();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked)
    {
        // Only the field changes here; the note itself is updated in returnResult.
        sensitive = isChecked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // A null savedInstanceState means a fresh start from the arguments; otherwise the working
        // state saved in onSaveInstanceState is restored.
        if (savedInstanceState == null)
        {
            noteEntity = (NoteEntity) arguments.getSerializable("NOTE");
            noteAction = (NoteAction) arguments.getSerializable("NOTEACTION");
            selectedService = noteEntity.note.Service;
            // The settings' default service is used only when the service field is enabled and the
            // note has none.
            if (noteEntity.settings.IsServiceFieldEnabled && selectedService == null)
            {
                selectedService = noteEntity.settings.DefaultService;
            }
            selectedDate = noteEntity.note.DateOfServiceUTCInstant;
            sensitive = noteEntity.note.Sensitive;
            firstSelection = true;
        }
        else
        {
            noteEntity = (NoteEntity) savedInstanceState.getSerializable("NOTE");
            noteAction = (NoteAction) savedInstanceState.getSerializable("NOTEACTION");
            defaultNoteType = (NoteType) savedInstanceState.getSerializable("NOTETYPEDEFAULT");
            selectedService = (GenericCategoryEntity) savedInstanceState.getSerializable("SERVICE");
            selectedDate = (Date) savedInstanceState.getSerializable("SELECTEDDATETIME");
            sensitive = savedInstanceState.getBoolean("SENSITIVITYKEY");
        }

        // The encounter title is not put in saved state, so it is always read from the arguments.
        this.encounterTitle = arguments.getString("ENCOUNTER");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View root = inflater.inflate(LayoutResources.note_details_dialog, null);

        TextView encounterView = (TextView) root.findViewById(ViewIds.encounter_title);
        if (encounterTitle == null)
        {
            encounterView.setText(getString(StringResources.no_encounter_title));
        }
        else
        {
            encounterView.setText(encounterTitle);
        }

        noteTypeSpinner = (Spinner) root.findViewById(ViewIds.note_type_spinner);
        // The note type spinner always lists every type from the settings, even when it is
        // disabled further down.
        noteTypeAdapter = new NoteTypeAdapter(getContext(),
                android.R.layout.simple_spinner_item, android.R.id.text1, noteEntity.settings.AvailableNoteTypes);
        noteTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        noteTypeSpinner.setAdapter(noteTypeAdapter);

        // This checkbox's state is passed to returnResult as isApplyToDefaults and sets
        // defaultNoteType; it does not change the sensitive flag.
        final CheckBox sensitiveBox = (CheckBox) root.findViewById(ViewIds.default_note_type_checkbox);
        serviceSpinner = (Spinner) root.findViewById(ViewIds.service_spinner);
        // The list is seeded with the default service and the note's service so the spinner has
        // entries before any search response arrives.
        this.serviceList = new ArrayList<GenericCategoryEntity>();

        // the default service is always listed
        GenericCategoryEntity defaultService = noteEntity.settings.DefaultService;
        if (defaultService != null)
        {
            serviceList.add(defaultService);
        }

        // if editing an existing note, add its existing service
        GenericCategoryEntity service = noteEntity.note.Service;
        if (service != null)
        {
            serviceList.add(service);
        }
        // The adapter gets the required flag and the placeholder text and supplies the empty
        // item's position.
        this.serviceAdapter = new ServiceListAdapter(getActivity(), serviceList, noteEntity.settings.IsServiceFieldRequired, getString(StringResources.service_placeholder));
        serviceSpinner.setAdapter(serviceAdapter);

        sensitivitySwitch = (Switch) root.findViewById(ViewIds.sensitivity_switch);
        dateView = (TextView) root.findViewById(ViewIds.date_of_service);
        // Falling back to the type's default date affects only the display; selectedDate stays
        // null.
        Date dateToShow = selectedDate != null ? selectedDate : noteEntity.note.NoteType.DefaultDateOfService;
        showDate(dateView, dateToShow);

        // attach the appropriate ok button listener
        builder.setTitle(getString(StringResources.note_details_title));

        // The button label follows the action: SignCloseEnc and Sign get their own labels, while
        // null or any other action shows OK.
        int okButton;
        if (noteAction == null)
        {
            okButton = StringResources.button_ok;
        }
        else
        {
            switch (noteAction)
            {
                case SignCloseEnc:
                    okButton = StringResources.button_sign_close_encounter;
                    break;

                case Sign:
                    okButton = StringResources.button_sign;
                    break;

                default:
                    okButton = StringResources.button_ok;
                    break;
            }
        }
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                NoteType noteType;
                // A position of -1 means nothing is selected, so the note's current type is used.
                if (noteTypeSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
                {
                    noteType = noteEntity.note.NoteType;
                }
                else
                {
                    noteType = noteTypeAdapter.getItem(noteTypeSpinner.getSelectedItemPosition());
                }
                returnResult(noteType, sensitiveBox.isChecked());
            }
        });

        // we always call the target fragment's onActivityResult with a null intent to cancel the operation
        builder.setNegativeButton(StringResources.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel always reports RESULT_CANCELED with a null intent.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });

        builder.setView(root);

        final AlertDialog dialog = builder.create();

        // The default row is shown and the spinner enabled only when types exist and the note has
        // no HnoID; the two checks after this can hide the row again.
        if (noteEntity.settings.AvailableNoteTypes.length > 0 && noteEntity.note.HnoID == null)
        {
            ViewUtils.setVisibility(root, View.VISIBLE, ViewIds.default_note_type_row);
            noteTypeSpinner.setEnabled(true);
        }
        else
        {
            ViewUtils.setVisibility(root, View.GONE, ViewIds.default_note_type_row);
            noteTypeSpinner.setEnabled(false);
        }

        if (!noteEntity.settings.CanEditDefaultNoteType)
        {
            ViewUtils.setVisibility(root, View.GONE, ViewIds.default_note_type_row);
        }

        // With any action set, the type is fixed and the default option is hidden, whatever the
        // earlier checks decided.
        if (noteAction != null)
        {
            noteTypeSpinner.setEnabled(false);
            ViewUtils.setVisibility(root, View.GONE, ViewIds.default_note_type_row);
        }

        noteTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The box is checked when this type equals the captured default, or when nothing
                // is captured yet and its value matches the stored default; checking it also
                // triggers the box's listener, which records the current type.
                NoteType selectedNoteType = NoteEditDialog.this.noteTypeAdapter.getItem(position);
                if (selectedNoteType.equals(defaultNoteType)
                        || (defaultNoteType == null && selectedNoteType.Type.Value
                        .equals(noteEntity.settings.DefaultNoteType)))
                {
                    sensitiveBox.setChecked(true);
                }
                else
                {
                    sensitiveBox.setChecked(false);
                }

                // Selecting the "41" type clears the date, disables the date view and hides the
                // service row; other types re-enable the date and, when allowed, show the service
                // row again.
                if (selectedNoteType.Type.Value.equals("41"))
                {
                    selectedDate = null;
                    dateView.setEnabled(false);
                    ViewUtils.setVisibility(root, View.GONE, ViewIds.service_row);
                }
                else
                {
                    dateView.setEnabled(true);
                    if (noteEntity.settings.IsServiceFieldEnabled)
                    {
                        ViewUtils.setVisibility(root, View.VISIBLE, ViewIds.service_row);
                    }
                }
                updateOkButton(selectedNoteType);

                // The type's default date is shown only while no date is chosen.
                showDate(dateView, selectedDate != null ? selectedDate : selectedNoteType.DefaultDateOfService);

                if (selectedNoteType.SensitivityEnabled)
                {
                    ViewUtils.setVisibility(root, View.VISIBLE, ViewIds.sensitivity_row);
                }
                else
                {
                    ViewUtils.setVisibility(root, View.GONE, ViewIds.sensitivity_row);
                }

                // Only the switch's enabled state and checked state change here; the row
                // visibility is set just above.
                sensitivitySwitch.setEnabled(!selectedNoteType.SensitivityLocked);
                // The first selection keeps the sensitivity from the note; every later selection
                // resets both the switch and the flag to the type's SensitiveByDefault.
                if (firstSelection)
                {
                    firstSelection = false;
                }
                else
                {
                    sensitivitySwitch.setChecked(selectedNoteType.SensitiveByDefault);
                    sensitive = selectedNoteType.SensitiveByDefault;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Only checking the box records a type; unchecking leaves defaultNoteType as it was, and
        // returnResult relies on the box state passed to it.
        sensitiveBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                if (isChecked)
                {
                    defaultNoteType = noteTypeAdapter.getItem(noteTypeSpinner.getSelectedItemPosition());
                }
            }
        });

        // Selecting the note's current type makes the type listener apply its checkbox, date,
        // service row and sensitivity state.
        noteTypeSpinner.setSelection(noteTypeAdapter.getPosition(noteEntity.note.NoteType));

        if (noteEntity.settings.IsServiceFieldEnabled)
        {
            // Services are fetched only when the settings have none yet; otherwise the cached
            // array fills the list at once.
            if (noteEntity.settings.AvailableServices == null)
            {
                loadServices();
            }
            else
            {
                populateServices();
            }

            // After filling the list, the spinner is set to the chosen service, or to the
            // placeholder when none is chosen.
            GenericCategoryEntity noteService = selectedService;
            if (noteService == null)
            {
                serviceSpinner.setSelection(serviceAdapter.getEmptyItemPosition());
            }
            else
            {
                int selectedServicePosition = serviceList.indexOf(noteService);
                serviceSpinner.setSelection(selectedServicePosition);
            }
        }
        else
        {
            ViewUtils.setVisibility(root, View.GONE, ViewIds.service_row);
        }

        // The switch's listener is always attached, since a later type selection can enable
        // sensitivity.
        sensitivitySwitch.setOnCheckedChangeListener(this);
        if (noteEntity.note.NoteType.SensitivityEnabled)
        {
            ViewUtils.setVisibility(root, View.VISIBLE, ViewIds.sensitivity_row);
            sensitivitySwitch.setChecked(sensitive);
            sensitivitySwitch.setEnabled(!noteEntity.note.NoteType.SensitivityLocked);
        }
        else
        {
            ViewUtils.setVisibility(root, View.GONE, ViewIds.sensitivity_row);
        }

        // Clicking the date hides this dialog and opens the picker, starting from the chosen date,
        // then the type's default date, then the current time.
        if (noteEntity.settings.IsDatePickerEnabled)
        {
            dateView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    getDialog().hide();
                    DateTimePickerDialog dateDialog = new DateTimePickerDialog();
                    NoteType noteType = noteTypeAdapter.getItem(noteTypeSpinner.getSelectedItemPosition());
                    Date date = selectedDate != null ? selectedDate : (noteType.DefaultDateOfService != null ? noteType.DefaultDateOfService
                            : new Date());
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    dateDialog.setArguments(DateTimePickerDialog.createArguments(getString(StringResources.date_of_service_picker_title), false, c));
                    // Targeting this fragment with REQUEST_DATE_TIME sends the picker's result to
                    // onActivityResult above.
                    dateDialog.setTargetFragment(NoteEditDialog.this, REQUEST_DATE_TIME);
                    dateDialog.show(getFragmentManager(), "DATETIMEKEY");
                }
            });
        }
        else
        {
            ViewUtils.setVisibility(root, View.GONE, ViewIds.date_picker_indicator);
        }

        // Letters always start with the date view disabled.
        if (Note.isLetter(noteEntity.note))
        {
            dateView.setEnabled(false);
        }
        else
        {
            dateView.setEnabled(true);
        }

        return dialog;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The dialog is dismissed on every pause without sending any result to the target
        // fragment.
        dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Shows the future date warning that onActivityResult deferred, using the selected type's
        // default date.
        if (pendingFutureWarning)
        {
            FutureDateDialog futureFragment = new FutureDateDialog();
            futureFragment.setArguments(FutureDateDialog.newArguments(noteTypeAdapter.getItem(
                    noteTypeSpinner.getSelectedItemPosition()).DefaultDateOfService));
            futureFragment.show(getChildFragmentManager(), "FUTURE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads when savedInstanceState is present.
        outState.putSerializable("NOTE", noteEntity);
        outState.putSerializable("NOTEACTION", noteAction);
        outState.putSerializable("NOTETYPEDEFAULT", defaultNoteType);
        outState.putSerializable("SERVICE", selectedService);
        outState.putInt("NOTETYPEINDEX", noteTypeSpinner.getSelectedItemPosition());
        outState.putSerializable("SELECTEDDATETIME", selectedDate);
        outState.putBoolean("SENSITIVITYKEY", sensitive);
    }


    /**
     * A dialog that is shown when the user chooses a future date
     * in the DateTimePickerDialog and the note type has a default date of service.
     */
    public static class FutureDateDialog extends AlertDialogFragment
    {
        /**
         * Offers either the note type's default date of service or the current time in place of a
         * future date, and passes the choice to the parent fragment.
         */
        private static String DATE_KEY = "EncounterDate";

        /**
         * The default date of service read from the arguments in onCreate.
         */
        private Date date;

        /**
         * @param date the note type's default date of service, offered
         * in place of the chosen future date
         */
        static Bundle newArguments(Date date)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable(DATE_KEY, date);
            return bundle;
        }

        /**
         * The parent must implement DateSelectionListener; NoteEditDialog does, and it shows this
         * dialog with its child fragment manager.
         */
        private void notifyParent(Date date)
        {
            ((DateSelectionListener) getParentFragment()).onDateChosen(date);
        }

        @Override
        protected void buildDialog(AlertDialog.Builder builder)
        {
            builder.setTitle(StringResources.future_date_title);
            builder.setMessage(StringResources.future_date_message);

            builder.setPositiveButton(StringResources.use_default_date, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Sends the default date of service read from the arguments.
                    notifyParent(date);
                }
            });

            builder.setNegativeButton(StringResources.use_current_date, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Sends the current time.
                    notifyParent(new Date());
                }
            });

            // Cancel only closes the dialog, so the parent's selectedDate stays as it was.
            builder.setNeutralButton(StringResources.button_cancel, null);
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The date is read from the arguments on every creation, so it survives recreation
            // without saved state.
            date = (Date) getArguments().getSerializable(DATE_KEY);
        }
    }
}
