/*
 * Hosts the screen where a clinician types a note body and then signs, pends, shares or discards
 * it. In onCreate the fragment picks its note source: restored saved state, an existing note id, a
 * resource Identifier, or a new note built from settings that a headless child
 * NewNoteSettingsFragment delivers later through onNewNoteSettingsLoaded. Loaded and created
 * entities both pass through loadNote, which validates them and keeps the live entity in the
 * shared `entity` field. The menu handlers, back press, navigation and onPause all read that
 * field. Saves always send a modified copy through saveResource, and onResourceSaved either
 * finishes getActivity() or reloads the returned entity. Clearing `entity` to null is how every discard or
 * error path stops the autosave that onPause would otherwise run.
 */
package com.brivitra.clinical.notes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.MenuEntry.MenuEntryKind;
import com.brivitra.haiku.android.solberen.EncounterHolder;
import com.brivitra.haiku.android.solberen.SharedPatientHolder;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.DateUtils2;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.ResourceFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.haiku.resources.note.NoteAction;
import com.brivitra.haiku.resources.note.NoteSettings;
import com.brivitra.haiku.resources.note.NoteType;
import com.brivitra.haiku.resources.note.command.SaveNoteError;
import com.brivitra.haiku.resources.note.entity.Note;
import com.brivitra.haiku.resources.note.entity.NoteEntity;
import com.brivitra.haiku.resources.note.identifier.NewNoteSettingsIdentifier;
import com.brivitra.haiku.resources.note.identifier.NoteIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.util.Preconditions;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * NoteEntryFragment extends resource fragment which is wrapper on switchboard framework
 * This fragment is the actual fragment where you type the note
 */


public class NoteEntryFragment extends ResourceFragment<NoteEntity> implements BackPressHandler, NewNoteSettingsFragment.NewNoteSettingsListener {
    protected EditText bodyEditText; //Text box, which contains that body while typing a note
    /**
     * onPause sets this to false just before its autosave and restores it if no autosave starts,
     * and onResourceSaved sets it back to true after each save, so only a background save leaves
     * the screen open.
     */
    protected boolean shouldFinish = true; //Whether to finish the activity after a successful save

    private Identifier identifier; //Identifier of the note resource, if passed as argument
    private String patientId; // Patient ID
    private String encounterDate; //Encounter DAT
    /**
     * Set only on the path where there are no arguments, from the holder's encounter, and passed
     * to NoteEntity.entityForNewNote when settings arrive.
     */
    private String caseId; //Encounter case ID (used for creating new note)
    private String hnoId; // NoteID (Only if note is pre-existing like opened a note from longitudinal)
    private String hnoDate; // Note DAT (Only if note is pre-existing like opened a note from longitudinal)

    private View loadingView;//View showing load when data is being fetched from data class
    private View editorView; //Contains rest of the view except for loadingView
    private TextView descriptionView; // Shows the description of the note
    private View sensitiveView; // Shown when the note is marked sensitive
    private TextView sensitiveText; // Message saying that the note is a sensitive note

    private String noteTypeName; //Type of the note if passed as argument
    private String toastText; //Toast text to display when the note is opened
    /**
     * Null until a note loads, and again after any discard, unrecoverable error or finishing save;
     * the body watcher, menus, back press and onPause all skip their work while it is null.
     */
    private NoteEntity entity; //The note entity being edited
    /**
     * Kept so that onPause can dismiss a dialog that is still open.
     */
    private Dialog alertDialog; //Dialog Box showing errors



    // Listens for text change in EditText and Makes changes to the note "Body"
    private void watchBodyChanges(final TextView bodyEditText) {
        // Keeps the entity's Body in step with the editor on every edit, so saves and menu state
        // never read the EditText directly except in onPrepareOptionsMenu.
        bodyEditText.addTextChangedListener(new TextWatcher() {
            // Do nothing on before and on text change
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If there is no entity available yet, there is nothing else to do
                if (entity == null) return;

                // Update the note body when the text is changed
                getNote().Body = s.toString();
                // The sign, sign-and-close and share items are enabled only for a non-empty body,
                // so the menu must be rebuilt after each edit.
                ActivityCompat.invalidateOptionsMenu(getActivity()); // refreshes the options menu
            }
        });
    }

    /**
     * Creates arguments to open the note with the given identifier for the given patient and encounter
     */
    public static Bundle identifierArguments(Identifier identifier, String patientIFL, String encounterIFL) {
        // The keys match the ones onCreate reads; with an Identifier present and no HNOID,
        // createResourceClient loads through that identifier.
        Bundle args = new Bundle();
        args.putSerializable("Identifier", (Serializable) identifier.copy());
        args.putString("EPTID", patientIFL);
        args.putString("EPTDAT", encounterIFL);
        return args;
    }

    /**
     * Creates arguments to open an existing note for the given patient and encounter
     */
    public static Bundle existingNoteArguments(String noteId, String noteDate, String patientId, String encounterDate) {
        // Because HNOID is set here, onCreate skips the new-note settings fragment, and
        // createResourceClient builds a NoteIdentifier from these four values.
        Bundle args = new Bundle();
        args.putString("HNOID", noteId);
        args.putString("HNODAT", noteDate);
        args.putString("EPTID", patientId);
        args.putString("EPTDAT", encounterDate);
        return args;
    }

    /**
     * Joins the description and the formatted date with " ", or returns the description alone if there is no date
     */
    private static String formatEncounterLabel(String description, String dat, DateFormatter dateFormatter) {
        // With description "Visit" and a non-empty DAT, the result is "Visit", one space, then the
        // parsed date formatted as MM/dd/yyyy.
        return TextUtils.isEmpty(dat) ? description : TextUtils.join(" ", new String[]{description,
                dateFormatter.format(DateUtils2.parseDate(dat), "MM/dd/yyyy", null)});
    }

    /**
     * Creates arguments to create a new Note and attach it to the specific encounter specified(patient id,encounterID)
     */
    public static Bundle newNoteArguments(String patientId, String encounterDate, String noteType, String toastText) {
        // With no HNOID and no Identifier, onCreate takes the new-note path and passes NOTETYPE on
        // to the settings lookup; TOASTTEXT is shown once the view exists.
        Bundle args = new Bundle();
        args.putString("EPTID", patientId);
        args.putString("EPTDAT", encounterDate);
        args.putString("NOTETYPE", noteType);
        args.putString("TOASTTEXT", toastText);
        return args;
    }

    // Returns pre-existing encounter description else it returns description from "CreatedEncounter" and if that doesn't exist returns original encounter
    private static String getEncounterDescription(NoteSettings settings, DateFormatter formatter, Encounter originalEncounter) {
        // Precedence runs from an explicit description, to a label built from the created
        // encounter, to a label built from the holder's encounter. For example, if a
        // CreatedEncounter exists but EncounterDescription is null, the label comes from the
        // created encounter.
        if (settings.EncounterDescription != null) {
            return settings.EncounterDescription;
        } else if (settings.CreatedEncounter != null) {
            return formatEncounterLabel(settings.CreatedEncounter.Description, settings.CreatedEncounter.DAT, formatter);
        }

        return formatEncounterLabel(originalEncounter.getDescription(), originalEncounter.getDAT(), formatter);
    }

    // Validates the received entity and shows it in the editor, or shows an error
    private void loadNote(NoteEntity newEntity) {
        // Check to see weather or not there is a note, if there isn't display error
        if (newEntity.note == null) {
            // No note came back, so the settings' ErrorReason is shown and pressing OK closes the
            // screen with RESULT_CANCELED.
            showError(newEntity.settings.ErrorReason, true);
            return;
        }

        // Check to see weather or not there is a note type, if not display error
        NoteType noteType = newEntity.note.NoteType;
        if (noteType == null) {
            showError(getString(StringResources.note_type_missing), true);
            return;
        }

        // Check to see weather or not there is a autosave action/ actions, if not display error
        if (noteType.AutosaveAction == null || noteType.Actions == null || noteType.Actions.length == 0) {
            // The menu and autosave both depend on AutosaveAction and a non-empty Actions array,
            // so a note without them cannot be edited.
            showError(getString(StringResources.note_actions_missing), true);
            return;
        }

        // If an encounter was created for the note, load it into the patient context
        if (newEntity.settings.CreatedEncounter != null) {
            // Later saves, the saved instance state and new-note lookups use the created
            // encounter's DAT from here on.
            encounterDate = newEntity.settings.CreatedEncounter.DAT;
            Patient patient = ((EncounterHolder) getActivity()).getPatient();
            OpenPatientSource source = ((EncounterHolder) getActivity()).getOriginalOpenPatientSource();
            // Publishes the created encounter alongside the holder's current patient and original
            // open source, so that shared patient context now points at the new encounter.
            getEpicContext().sharedObject(SharedPatientHolder.class).onPatientLoaded(patient, new Encounter(newEntity.settings.CreatedEncounter),
                    source);
        }

        // Keep the loaded entity
        this.entity = newEntity;

        // entity is assigned first so that the text watcher, fired by setText, sees a non-null
        // entity and writes the same Body back instead of ignoring the change.
        bodyEditText.setText(getNote().Body);
        // Places the cursor after the last character so typing continues the existing text.
        bodyEditText.setSelection(bodyEditText.getText().length());
        updateViews();
        ActivityCompat.invalidateOptionsMenu(getActivity()); //Refresh the options menu
    }

    /**
     * creates and displays a error message
     */
    private void showErrorDialog(String title, String message, final boolean finishOnOk) {
        // Builds a single-button dialog; the title is omitted when null.
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        if (title != null) b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing entity before finishing stops onPause from autosaving a note that
                // failed to load or save.
                if (finishOnOk) {
                    entity = null;
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            }
        });

        // Set not to be canceled
        b.setCancelable(false);

        alertDialog = b.create();
        alertDialog.show();
    }

    /**
     * shows dialog with heading/title as Error with detailed content displayed as message
     */
    private void showError(String message, boolean finishOnOk) {
        showErrorDialog(getString(StringResources.error_title), message, finishOnOk);
    }

    /**
     * shows the note settings dialog; the action is passed on when it is shown for a save
     */
    private void showNoteSettings(NoteAction noteAction) {
        NoteEditDialog noteEditDialog = new NoteEditDialog();

        // The dialog edits a copy; onActivityResult later copies only the chosen fields back, so
        // cancelling leaves the live note untouched.
        NoteEntity copyEntity = (NoteEntity) entity.copy();

        Bundle args = NoteEditDialog.newInstance(copyEntity, getEncounterDescription(copyEntity.settings, getHaikuApplication().getDateFormatter(), ((EncounterHolder) getActivity()).getEncounter()), noteAction);
        noteEditDialog.setArguments(args);
        // The request code is a bit mask read by onActivityResult: 1 (bit 1) means apply the
        // settings only, and 3 (bits 1 and 2) means apply them and then save with the returned
        // action.
        noteEditDialog.setTargetFragment(this, noteAction == null ? 1 : 3);
        noteEditDialog.show(getFragmentManager(), "NoteSettings");
    }

    /**
     * Auto saving of note, using the timeout action on timeout and the autosave action otherwise
     */
    protected boolean autosave(boolean timeout) {
        // If there is a body, autosave
        if ((entity.note.Body != null && !entity.note.Body.isEmpty())) {
            // If patient is being closed, don't save
            if (getEpicSettings().sharedObject(SharedPatientHolder.class).shouldClosePatient()) {
                return false;
            }

            // onPause passes true, so it uses the TimeoutAction, and back press passes false, so
            // it uses the AutosaveAction.
            NoteAction saveAction = timeout ? entity.note.NoteType.TimeoutAction : entity.note.NoteType.AutosaveAction;

            // Pend instead of signing if a required service is missing
            if ((saveAction == NoteAction.Sign || saveAction == NoteAction.SignCloseEnc) && getSettings().IsServiceFieldRequired && getNote().Service == null) {
                saveAction = NoteAction.Pend;
            }

            saveNote(saveAction);

            return true;
        }

        return false;
    }

    /**
     * Confirms discarding a note before an offline application switch is allowed to go ahead; it
     * is shown as a child of the note fragment under the tag "Discard".
     */
    public static final class DiscardNoteDialog extends AlertDialogFragment {

        private NoteEntryFragment noteFragment;

        private NavigationEvent navigationEvent;


        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            //Fragment that the parent is associated with is unusable if it is not a NoteEntryFragment
            if (!(getParentFragment() instanceof NoteEntryFragment)) {
                throw new UnsupportedOperationException("Only usable within a NotesEntryFragment");
            }

            noteFragment = (NoteEntryFragment) getParentFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            // The arguments must come from eventArguments, otherwise the event is null.
            navigationEvent = (NavigationEvent) args.getSerializable("event");
        }

        public static Bundle eventArguments(NavigationEvent event) {
            Bundle args = new Bundle();
            args.putSerializable("event", event);

            return args;
        }

        @Override
        protected void buildDialog(AlertDialog.Builder builder) {
            builder.setTitle(StringResources.discard_title);
            builder.setMessage(StringResources.discard_changes_message);

            // Choosing discard clears the parent's entity and then lets the held navigation
            // continue.
            builder.setPositiveButton(StringResources.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nulling the entity keeps us from autosaving
                    noteFragment.entity = null;
                    navigationEvent.proceed(noteFragment.getActivity());
                }
            });

            // Cancel only closes the dialog; the navigation that onNavigationChangeRequested held
            // stays blocked.
            builder.setNegativeButton(StringResources.cancel, null);
        }
    }

    @Override
    protected ResourceClient<NoteEntity> createResourceClient() {
        // An explicit note id takes priority over an Identifier; with neither, the client is only
        // resolved by type, and the note arrives later through onNewNoteSettingsLoaded instead.
        if (hnoId != null) {
            NoteIdentifier id = new NoteIdentifier(hnoId, hnoDate, patientId, encounterDate, null);
            return getHaikuApplication().getClientFor(id);
        } else if (identifier != null) {
            return getHaikuApplication().getClientFor(identifier);
        }

        // No note info, start finding new note resource
        return getHaikuApplication().createClientFor(NoteIdentifier.class);
    }

    /**
     * This is for just accessing the note(doesnt need to be in form of note entity
     */
    protected Note getNote() {
        // Requires a loaded entity; there is no null check here.
        return entity.note;
    }

    /**
     * This is for additional information like created type etc
     */
    protected NoteSettings getSettings() {
        // Requires a loaded entity, as with getNote.
        return entity.settings;
    }

    @Override
    protected void onInitialEntity(NoteEntity entity) {
        loadNote(entity);
    }

    @Override
    protected void onEntitySaved(NoteEntity entity, ResourceError error) {
        // Dismissed first because saveNote showed it whatever the outcome.
        BusyIndicator.dismiss(this);

        if (error == null) {
            // Finish after a successful save unless the save came from onPause; then show the saved note
            if (shouldFinish) {
                this.entity = null;
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                // Reloads the entity the server returned so the editor shows the saved state.
                loadNote(entity);
            }
        } else if (error instanceof SaveNoteError) {
            String message;
            switch (((SaveNoteError) error).errorType) {
                case SigningError:
                    message = getString(StringResources.signing_error_title);
                    break;
                case LockingError:
                    message = getString(StringResources.locking_error_title);
                    break;
                default:
                    message = getString(StringResources.save_error_title);
                    break;
            }

            // The error type chooses the title and the error's message is the body; only an
            // UnrecoverableError closes the screen when OK is pressed.
            showErrorDialog(message, ((SaveNoteError) error).message, ((SaveNoteError) error).errorType == SaveNoteError.ErrorType.UnrecoverableError);
        } else {
            // Errors that are not SaveNoteError get a generic long toast with no detail.
            Toast.makeText(getContext(), StringResources.save_error_title, Toast.LENGTH_LONG).show();
        }

        // Reset so that the next save the user requests closes the screen again.
        shouldFinish = true;

        // Saving may change the entity, so the menu's enabled states are rebuilt.
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    /**
     * method that implements actual save of the note
     */
    protected void saveNote(NoteAction action) {
        // A missing service is filled from the settings' default before the required-service check
        // below, so a default can satisfy that check.
        if (getSettings().IsServiceFieldEnabled && getNote().Service == null) {
            // Fall back to the default service
            getNote().Service = getSettings().DefaultService;
        }

        // Signing still lacks a required service, so the settings dialog opens with request code
        // 3, and its result calls saveNote again with the action chosen there.
        if ((action == NoteAction.Sign || action == NoteAction.SignCloseEnc) && getSettings().IsServiceFieldRequired && getNote().Service == null) {
            showNoteSettings(action);
        } else {
                // Only the copy carries the save action and defaults; the live entity stays as
                // typed until the saved result is reloaded.
                NoteEntity copyEntity = (NoteEntity) entity.copy();
                copyEntity.note.SaveAction = action.signType;
                copyEntity.noteUniqueKey = getSettings().NoteUniqueKey;
                // The request offers only the note's current type, not the full list from the
                // settings.
                copyEntity.settings.AvailableNoteTypes = new NoteType[] { copyEntity.note.NoteType };

                // When no date of service is set, the type's default is used, or the current time
                // if the type has no default.
                if (copyEntity.note.DateOfServiceUTCInstant == null) {
                    NoteType noteType = copyEntity.note.NoteType;
                    if (noteType.DefaultDateOfService != null) {
                        copyEntity.note.DateOfServiceUTCInstant = noteType.DefaultDateOfService;
                    } else {
                        copyEntity.note.DateOfServiceUTCInstant = new Date();
                    }
                }

                // Checked so that repeated saves do not stack busy indicators; onResourceSaved
                // dismisses it.
                if (!BusyIndicator.isShowing(getActivity())) {
                    BusyIndicator.show(getActivity());
                }

                saveEntity(copyEntity);
            }
    }

    /**
     * Requires a loaded entity and created views; it swaps the loading view for the editor and
     * refreshes the title, encounter label and sensitive banner.
     */
    protected void updateViews() {
        loadingView.setVisibility(View.GONE);
        editorView.setVisibility(View.VISIBLE);

        //Always editable once the note is loaded
        bodyEditText.setEnabled(true);

        setTitle(getNote().NoteType.Type.Title); //title of this particular note
        descriptionView.setText(getEncounterDescription(getSettings(), getHaikuApplication().getDateFormatter(), ((EncounterHolder) getActivity()).getEncounter()));

        //Updating sensitive view if necessary
        if (getNote().Sensitive) {
            sensitiveView.setVisibility(View.VISIBLE);
            sensitiveText.setText(getString(StringResources.sensitive_note_message));
        } else {
            sensitiveView.setVisibility(View.GONE);
        }
    }

    /**
     * Autosaves the note on back press
     */
    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press because an autosave is in progress; false lets
        // normal back handling run.
        if (entity != null && isEditable(entity)) {
            return autosave(false);
        }
        return false;
    }

    @Override
    public void onNewNoteSettingsLoaded(NoteSettings newSettings) {
        // Null settings mean a new note cannot be built, so the error closes the screen on OK.
        if (newSettings == null) {
            showError(getString(StringResources.note_settings_missing), true);
        } else {
            // If the note type was passed in and is the only one available, it can't be changed
            if (!TextUtils.isEmpty(noteTypeName) && newSettings.AvailableNoteTypes != null && newSettings.AvailableNoteTypes.length == 1) {
                newSettings.CanEditDefaultNoteType = false;
            }

            // New notes enter the same validation and display path as loaded ones.
            loadNote(NoteEntity.entityForNewNote(patientId, encounterDate, caseId, newSettings));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result leaves the note untouched.
        if (resultCode == Activity.RESULT_OK) {
            // Set for both request codes 1 and 3 from showNoteSettings.
            if ((requestCode & 1) != 0) {
                // If we have new note data, pull in the values we need
                if (data != null) {
                    // The returned entity is the dialog's copy; only type, date of service,
                    // service, default type and sensitivity are copied back, and the body is left
                    // as it is in the editor.
                    NoteEntity tempEntity = (NoteEntity) data.getExtras().getSerializable("NOTE");

                    if (tempEntity != null) {
                        entity.note.NoteType = tempEntity.note.NoteType;
                        entity.note.DateOfServiceUTCInstant = tempEntity.note.DateOfServiceUTCInstant;
                        entity.note.Service = tempEntity.note.Service;
                        entity.settings.DefaultNoteType = tempEntity.settings.DefaultNoteType;
                        entity.note.Sensitive = tempEntity.note.Sensitive;
                    }
                    // The title, encounter label and sensitive banner may change with the new type
                    // or sensitivity.
                    updateViews();
                }
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }

            // Set only for request code 3, where the dialog was opened by a sign that lacked a
            // required service.
            if ((requestCode & 2) != 0) {
                if (data != null) {
                    // Save with the action chosen in the settings dialog
                    NoteAction saveAction = (NoteAction) data.getExtras().getSerializable("NOTEACTION");
                    saveNote(saveAction);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails early because many methods cast getActivity() to EncounterHolder.
        Preconditions.check(activity instanceof EncounterHolder, activity.getClass().getSimpleName() + " must implement " + EncounterHolder.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.note_entry_title);
        setHasOptionsMenu(true);

        //Read the optional note type and toast text
        Bundle args = getArguments();
        // Read on every creation, including recreation, because these values are not kept in saved
        // state.
        if (args != null) {
            noteTypeName = args.getString("NOTETYPE");
            toastText = args.getString("TOASTTEXT");
        }

        // Restored state takes priority over arguments, and no settings fragment is added because
        // the entity, or the ids to load it, are already known.
        if (savedInstanceState != null) {
            // Pull our values back from saved instance state
            entity = (NoteEntity) savedInstanceState.getSerializable("Local Note");
            patientId = savedInstanceState.getString("EPTID");
            encounterDate = savedInstanceState.getString("EPTDAT");
            hnoId = savedInstanceState.getString("HNOID");
            hnoDate = savedInstanceState.getString("HNODAT");
            identifier = (Identifier) savedInstanceState.getSerializable("Identifier");

            shouldFinish = savedInstanceState.getBoolean("ShouldFinish");
        } else {
            // With arguments present, at most one of the HNOID or Identifier paths applies;
            // newNoteArguments supplies neither.
            if (args != null) {
                // Do we have a note already to look at?
                hnoId = args.getString("HNOID");
                hnoDate = args.getString("HNODAT");
                encounterDate = args.getString("EPTDAT");
                patientId = args.getString("EPTID");
                identifier = (Identifier) args.getSerializable("Identifier");
            } else {
                // In this case we are creating a new note for the holder's patient and encounter
                EncounterHolder encounterHolder = ((EncounterHolder) getActivity());
                patientId = encounterHolder.getPatient().getID();
                encounterDate = Encounter.getDAT(encounterHolder.getEncounter());
                caseId = Encounter.getCaseID(encounterHolder.getEncounter());
            }

            // We need to setup our new Note Settings stuff here, that will call us when it is done because that can take a while
            if (hnoId == null && identifier == null) {
                args =
                        NewNoteSettingsFragment.newArguments(NewNoteSettingsIdentifier.newInstance(patientId, encounterDate, noteTypeName));
                NewNoteSettingsFragment noteSettingsFragment = new NewNoteSettingsFragment();
                noteSettingsFragment.setArguments(args);

                // stick it in the background while we wait to figure everything out
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(noteSettingsFragment, "NEW_NOTE");
                transaction.commit();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Every item starts as inflated; onPrepareOptionsMenu adjusts visibility once an entity
        // exists.
        inflater.inflate(MenuResources.note_entry_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the loading view and the editor view live in one layout; updateViews or
        // showProgressBar decides which is visible.
        View view = inflater.inflate(LayoutResources.note_entry_fragment, container, false);

        //Find the loading and editor views
        this.loadingView = view.findViewById(ViewIds.loading_view);
        this.editorView = view.findViewById(ViewIds.editor_view);

        //Set some more global variables
        this.descriptionView = (TextView) this.editorView.findViewById(ViewIds.description_text);
        this.bodyEditText = (EditText) this.editorView.findViewById(ViewIds.body_edit_text);
        this.sensitiveView = this.editorView.findViewById(ViewIds.sensitive_view);
        this.sensitiveText = (TextView) this.editorView.findViewById(ViewIds.sensitive_text);

        //For onchange in the editText
        watchBodyChanges(bodyEditText);
        return view;
    }

    /**
     * when a navigation Change is requested Handles offline access  which is available for note
     */
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent e) {
        //If this is the application switch offline menu entry and we have an entity and it can be saved and it has a body
        if (e.getMenuEntry().getKind() == MenuEntryKind.ApplicationSwitchOffline && entity != null &&
                (isEditable(entity) && entity.note.Body != null && entity.note.Body.length() > 0)) {
            // The tag check stops repeated requests from stacking several discard dialogs.
            if (getChildFragmentManager().findFragmentByTag("Discard") == null) {
                DiscardNoteDialog dialog = new DiscardNoteDialog();
                dialog.setArguments(DiscardNoteDialog.eventArguments(e));
                dialog.show(getChildFragmentManager(), "Discard");
            }

            // We need to tell the navigation event handler we are doing something with that
            return true;
        }

        return super.onNavigationChangeRequested(e);
    }

    // Actual functions being implemented when each individual menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before a note loads, all items fall through to the base class.
        if (entity == null) {
            return super.onOptionsItemSelected(item);
        }

        // A note with no HnoID and status 0 has never been stored, so discarding it throws away
        // the whole note rather than just the changes.
        final boolean newNote = entity.note.HnoID == null && entity.note.CurrentStatus == 0;

        if (item.getItemId() == ViewIds.menu_note_settings) {
            // Take us to the Note Settings Page
            showNoteSettings(null);
            return true;
        } else if (item.getItemId() == ViewIds.menu_sign) {
            saveNote(NoteAction.Sign);
            return true;
        } else if (item.getItemId() == ViewIds.menu_sign_close_encounter) {
            saveNote(NoteAction.SignCloseEnc);
            return true;
        } else if (item.getItemId() == ViewIds.menu_pend) {
            saveNote(NoteAction.Pend);
            return true;
        } else if (item.getItemId() == ViewIds.menu_share) {
            saveNote(NoteAction.Share);
            return true;
        } else if (item.getItemId() == ViewIds.menu_discard || item.getItemId() == ViewIds.menu_discard_changes) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(StringResources.discard_title);

            if (newNote) {
                b.setMessage(StringResources.discard_new_note_message);
            } else {
                b.setMessage(StringResources.discard_changes_message);
            }

            b.setNegativeButton(getString(StringResources.cancel), null);

            b.setPositiveButton(getString(StringResources.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //We don't want to autosave so let's null the entity
                    entity = null;
                    getActivity().finish();
                }
            });

            b.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Autosave with the timeout action unless the discard dialog is showing
            if (entity != null && isEditable(entity) && getChildFragmentManager().findFragmentByTag("Discard") == null)
            {
                // Set before autosave so that a successful background save reloads the note
                // instead of finishing.
                shouldFinish = false;
                if (!autosave(true)) {
                    shouldFinish = true;
                }
            }

        // Dismissed and cleared so the dialog does not stay attached to a window that is going
        // away.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    // Specifies the menu entries and look information
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Until a note is loaded, the inflated menu is left unchanged.
        if (entity == null) {
            return;
        }

        // Settings is always available; the save actions are enabled depending on if we have a body of text
        menu.findItem(ViewIds.menu_note_settings).setVisible(true);

        MenuItem discardMenu = menu.findItem(ViewIds.menu_discard);
        MenuItem closeEncMenu = menu.findItem(ViewIds.menu_discard_changes);

        // Discard and pend items follow editability, while the sign and share items follow whether
        // the body is empty.
        final boolean editable = this.isEditable(entity);
        final boolean newNote = entity.note.HnoID == null && entity.note.CurrentStatus == 0;

        // A new note shows the discard item and an existing note shows the discard-changes item,
        // never both.
        if (newNote) {
            discardMenu.setVisible(true);
            discardMenu.setEnabled(editable);
        } else {
            closeEncMenu.setVisible(true);
            closeEncMenu.setEnabled(editable);
        }

        boolean bodyEmpty = bodyEditText.getText().toString().isEmpty();
        NoteAction primaryAction = entity.note.NoteType.PrimaryAction;
        MenuItem primaryMenu = null;
        // Actions is non-empty because loadNote rejects notes without it, so each item below is
        // shown only when the note type offers that action.
        List<NoteAction> actions = Arrays.asList(getNote().NoteType.Actions);

        MenuItem saveCloseMenu = menu.findItem(ViewIds.menu_sign_close_encounter);
        // The primary choice runs in this order: sign-and-close wins, Sign only if nothing has
        // been chosen yet, Share replaces any earlier choice, and Pend only as a fallback. For
        // example, with actions {Sign, Pend} and primary Share, no earlier item matches, so Pend
        // becomes primary.
        if (actions.contains(NoteAction.SignCloseEnc)) {
            saveCloseMenu.setVisible(true);
            saveCloseMenu.setEnabled(!bodyEmpty);
            if (primaryAction == NoteAction.SignCloseEnc) {
                primaryMenu = saveCloseMenu;
            }
        } else {
            saveCloseMenu.setVisible(false);
        }

        MenuItem saveMenu = menu.findItem(ViewIds.menu_sign);
        if (actions.contains(NoteAction.Sign)) {
            saveMenu.setVisible(true);
            saveMenu.setEnabled(!bodyEmpty);
            if (primaryMenu == null && primaryAction == NoteAction.Sign) {
                primaryMenu = saveMenu;
            }
        } else {
            saveMenu.setVisible(false);
        }

        MenuItem shareMenu = menu.findItem(ViewIds.menu_share);
        if (actions.contains(NoteAction.Share)) {
            shareMenu.setVisible(true);
            shareMenu.setEnabled(!bodyEmpty);
            // Unlike Sign, this does not check whether a primary item was already chosen, so a
            // Share primary action replaces an earlier choice.
            if (primaryAction == NoteAction.Share) {
                primaryMenu = shareMenu;
            }
        } else {
            shareMenu.setVisible(false);
        }

        MenuItem commitMenu = menu.findItem(ViewIds.menu_pend);
        if (actions.contains(NoteAction.Pend)) {
            commitMenu.setVisible(true);
            commitMenu.setEnabled(editable);
            // Pend is the fallback, so a type whose primary action is missing or not offered still
            // gets one item placed in the toolbar when Pend is offered.
            if (primaryMenu == null) {
                primaryMenu = commitMenu;
            }
        } else {
            commitMenu.setVisible(false);
        }

        // Show the primary action in the toolbar
        if (primaryMenu != null) {
            MenuItemCompat.setShowAsAction(primaryMenu, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Always save the note so the work survives recreation
        outState.putSerializable("Local Note", entity);
        outState.putSerializable("EPTID", patientId);
        outState.putString("EPTDAT", encounterDate);
        outState.putString("HNOID", hnoId);
        outState.putString("HNODAT", hnoDate);
        outState.putSerializable("Identifier", (Serializable) identifier);

        outState.putBoolean("ShouldFinish", shouldFinish);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An entity restored in onCreate can be shown at once; otherwise the loading view stays
        // until loadNote runs.
        if (entity != null) {
            updateViews();
        } else {
            showProgressBar();
        }

        // Enable speech to text for the views
        ActivityServiceLocator.getService(this, dictation.speech.service.SpeechToTextService.class).enableSpeechToTextForViews(view);

        // The toast text comes from the arguments, so it is shown again each time the view is
        // created.
        if (!TextUtils.isEmpty(toastText)) {
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
        }
    }
}
