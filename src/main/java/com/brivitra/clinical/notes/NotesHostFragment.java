/*
 * Hosts the notes list and acts on the note the user picks. A selection is stored as selectedNote.
 * Signed or read-only notes first go through BtgController for access, while others are handled at
 * once, and onAccessGranted then edits the note, shows it as a report or reopens it, depending on
 * its section. selectedNote survives recreation through the saved state, and onRefresh retries it
 * until access is granted, denied or cancelled. Every notes-entry activity is started with request
 * code 1, and its result reloads the child list.
 */
package com.brivitra.clinical.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.brivitra.clinical.notes.list.NoteSelectionListener;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.solberen.SharedPatientHolder;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.EncounterReadOnlyReason;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.ReadOnlyReasonProvider;
import com.brivitra.haiku.android.infrastructure.ReadOnlyReasonRegistry;
import com.brivitra.haiku.android.infrastructure.activities.HaikuServerReportActivity;
import com.brivitra.haiku.android.infrastructure.activities.ListFilterSet;
import com.brivitra.haiku.android.infrastructure.btg.BtgController;
import com.brivitra.haiku.android.infrastructure.btg.BtgAction;
import com.brivitra.haiku.android.infrastructure.btg.controller.BtgControllerDelegate;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.haiku.resources.note.NoteStatus;
import com.brivitra.haiku.resources.note.entity.NoteSummary;
import com.brivitra.haiku.resources.note.identifier.NoteIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.util.AccessLevel;
import solberen.summary.ListFragmentBase;
import solberen.summary.lists.sections.types.ListType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotesHostFragment
        extends FragmentContainer
        implements NoteSelectionListener, BtgControllerDelegate, PatientContext {

    /**
     * Set on selection and cleared once it is handled or access is refused; an access error leaves
     * it set, so onRefresh tries again.
     */
    private SelectedNote selectedNote;

    /**
     * True only when the server is writable and the encounter is not read-only for the
     * DifferentTimeZone reason, as judged with the provider from createReadOnlyReason.
     */
    private boolean isEncounterEditable() {
        return !getEpicSettings().getServerInfo().isReadOnly()
                && !Encounter.isEncounterReadOnlyForReason(
                getEncounter(),
                createReadOnlyReason(),
                EncounterReadOnlyReason.DifferentTimeZone
        );
    }

    private void openSelectedNote(SelectedNote selectedNote) {
        // Signed notes and read-only summaries need access through BtgController with reason
        // ModifyChart and this fragment as delegate; anything else goes straight to
        // onAccessGranted.
        if (selectedNote.type == ListType.SignedNotes || selectedNote.summary.ReadOnly) {
            BtgController.requestAccess(
                    this,
                    getEpicSettings().sharedObject(SharedPatientHolder.class).getPatient(),
                    selectedNote.summary.PatientDAT,
                    getOriginalOpenPatientSource(),
                    BtgAction.ModifyChart
            );
        } else {
            onAccessGranted();
        }
    }

    private void startNewNote() {
        // Request code 1 ties the result to the list reload in onActivityResult.
        startActivityForResult(
                NotesEntryActivity.createNewNoteIntent(
                        getActivity(),
                        getPatient(),
                        getEncounter(),
                        getOriginalOpenPatientSource()
                ),
                1
        );
    }

    private static ReadOnlyReasonProvider createReadOnlyReason() {
        // Supported devices use the shared registry; other devices get a new registry that carries
        // only the DifferentTimeZone reason.
        if (DeviceTypes.isSupported()) {
            return ReadOnlyReasonRegistry.getInstance();
        } else {
            ReadOnlyReasonRegistry.Builder builder = ReadOnlyReasonRegistry.Builder.BuilderCompanion.create();
            builder.addReasons(EncounterReadOnlyReason.DifferentTimeZone);
            return builder.build();
        }
    }

    /**
     * Offline notes are reopened from their local identifier rather than a server note ID.
     */
    private void openOfflineNote(Identifier identifier) {
        startActivityForResult(
                NotesEntryActivity.createOfflineNoteIntent(
                        getActivity(),
                        getPatient(),
                        getEncounter(),
                        getOriginalOpenPatientSource(),
                        identifier
                ),
                1
        );
    }

    private void editNote(String noteId, String noteDat, String datStr, int currentStatus) {
        if (currentStatus == NoteStatus.Shared.getValue()) {
            // Purge the cached note before it is reopened
            NoteIdentifier noteIdentifier = new NoteIdentifier(
                    noteId,
                    noteDat,
                    getPatient().getID(),
                    datStr,
                    null
            );

            getHaikuApplication().getClientFor(noteIdentifier).purge();
        }

        // The encounter is rebuilt from the note's own DAT string, so the note opens in its own
        // encounter even when that differs from the one open here.
        startActivityForResult(
                NotesEntryActivity.createEditNoteIntent(
                        getActivity(),
                        getPatient(),
                        new Encounter(datStr),
                        datStr,
                        noteId,
                        noteDat,
                        getOriginalOpenPatientSource()
                ),
                1
        );
    }

    private void showNoteReport(String noteId, String noteDAT) {
        String patientID = getPatient().getID();

        // Servers at version 8.1 or later get NoteReport; any older server falls back to
        // SignedNotePre2014.
        ReportType reportType =
                getEpicConnection().getServerInfo().versionIsAtLeast("8.1")
                        ? ReportType.NoteReport
                        : ReportType.SignedNotePre2014;

        GetReportHTMLIdentifier identifier = GetReportHTMLIdentifier.forReportTypeRequest(
                patientID,
                noteDAT,
                noteId,
                getEpicSettings(),
                reportType
        );

        // Report screens are started without a request code, so closing one does not reload the
        // list.
        startActivity(
                HaikuServerReportActivity.createIntent(
                        getContext(),
                        identifier,
                        StringResources.noteReportTitle,
                        null
                )
        );
    }

    /**
     * Creation is blocked on a read-only server, on supported devices when no encounter exists,
     * and whenever the provider finds the encounter read-only; unlike isEncounterEditable, no
     * single reason is named here.
     */
    private boolean canCreateNote() {
        if (getEpicSettings().getServerInfo().isReadOnly()) {
            return false;
        } else if (DeviceTypes.isSupported() && !Encounter.exists(getEncounter())) {
            return false;
        }

        return !Encounter.isEncounterReadOnly(getEncounter(), createReadOnlyReason());
    }

    private boolean hasNotesEntryAccess() {
        return HaikuSecurityUtils.hasAccess(getEpicSettings(), HaikuSecurityPoint.NotesEntry);
    }

    @Override
    public void onAccessError(CommandError commandError) {
        // selectedNote is kept, so onRefresh asks for access to the same note again.
        BtgController.dismiss(this);
        showError(getString(StringResources.notesTitle), commandError);
    }

    @Override
    public void onAccessDenied() {
        BtgController.dismiss(this);
        // Forgetting the note stops onRefresh from asking again.
        selectedNote = null;
    }

    @Override
    public void onNoteSelected(ListType type, NoteSummary noteSummary) {
        // Stored before opening, so a recreation or refresh during the access request can resume
        // it.
        selectedNote = new SelectedNote(noteSummary, type);
        openSelectedNote(selectedNote);
    }

    @Override
    public void onAccessCancelled() {
        BtgController.dismiss(this);
        // Same as a denial: the selection is dropped and not retried.
        selectedNote = null;
    }

    @Override
    public Encounter getEncounter() {
        // Patient context comes from the object getActivity() returns, which must implement PatientContext.
        return ((PatientContext) getActivity()).getEncounter();
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return ((PatientContext) getActivity()).getOriginalOpenPatientSource();
    }

    @Override
    public Patient getPatient() {
        return ((PatientContext) getActivity()).getPatient();
    }

    @Override // BtgControllerDelegate
    public void onAccessGranted() {
        // Also called directly from openSelectedNote with no access request, and dismiss runs in
        // that case too.
        BtgController.dismiss(this);

        if (selectedNote == null) {
            // A grant with nothing selected only shows a short toast.
            Toast.makeText(getActivity(), StringResources.noteNotAvailable, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (selectedNote.type) {
            case IncompleteNotes:
                // Incomplete notes open for editing only when the encounter is editable and the
                // summary is not read-only; otherwise they are shown as a report, which is how a
                // read-only incomplete note ends up here after access was granted.
                if (isEncounterEditable() && !selectedNote.summary.ReadOnly) {
                    editNote(
                            selectedNote.summary.HnoID, selectedNote.summary.HnoDAT,
                            selectedNote.summary.PatientDAT, selectedNote.summary.CurrentStatus
                    );
                } else {
                    showNoteReport(selectedNote.summary.HnoID, selectedNote.summary.HnoDAT);
                }

                break;
            case SignedNotes:
                showNoteReport(selectedNote.summary.HnoID, selectedNote.summary.HnoDAT);
                break;
            case OfflineNotes:
                openOfflineNote(selectedNote.summary.identifier);
                break;
            default:
        }

        // Cleared after every handled grant, so onRefresh does not reopen the note.
        selectedNote = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Labels for the filterable fields, keyed by field name, passed to the list inside its
        // filter set.
        Map<String, String> detailMappings = new HashMap<>();
        detailMappings.put("AuthorName", getString(StringResources.filterAuthorName));
        detailMappings.put("AuthorType", getString(StringResources.filterAuthorType));
        detailMappings.put("EncounterType", getString(StringResources.filterEncounterType));
        detailMappings.put("NoteType", getString(StringResources.filterNoteType));
        detailMappings.put("Status", getString(StringResources.filterStatus));
        detailMappings.put("Service", getString(StringResources.filterService));
        ListFilterSet filterDetails =
                new ListFilterSet(detailMappings);

        List<ListType> types = new ArrayList<ListType>();
        // Sections follow security access and always come in the order incomplete, signed,
        // offline; with none enabled, the list gets an empty type array.
        if (getEpicSettings().getAccessibility(HaikuSecurityPoint.NotesEntry) == AccessLevel.Enabled) {
            types.add(ListType.IncompleteNotes);
        }

        if (getEpicSettings().getAccessibility(HaikuSecurityPoint.NotesReview) == AccessLevel.Enabled) {
            types.add(ListType.SignedNotes);
        }

        if (getEpicSettings().getAccessibility(HaikuSecurityPoint.OfflineMode) == AccessLevel.Enabled) {
            types.add(ListType.OfflineNotes);
        }

        // This tag must match the lookup in onActivityResult.
        showChildFragment(
                NotesListFragment.class,
                ListFragmentBase.createArguments(
                        getString(StringResources.notesTitle),
                        types.toArray(new ListType[types.size()]),
                        filterDetails
                ),
                "NotesListFragment",
                true
        );

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 1, including a cancel, reloads the list if it exists;
        // resultCode is not checked.
        if (requestCode == 1) {
            ListFragmentBase fragment = (ListFragmentBase)
                    getChildFragmentManager().findFragmentByTag("NotesListFragment");

            if (fragment != null) {
                fragment.reload();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(MenuResources.notesMenu, menu);
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // Restores a selection that was waiting on access, so onRefresh can resume it.
            selectedNote = (SelectedNote) savedInstanceState.getSerializable("SelectedNoteData");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.newNote) {
            startNewNote();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(ViewIds.newNote);
        // The item is hidden without notes-entry access, and shown but dimmed and disabled when
        // access exists but creation is not allowed.
        item.setVisible(hasNotesEntryAccess());

        if (canCreateNote()) {
            item.setEnabled(true);
            // Alpha 255 is fully opaque; the disabled icon's 128 is about half.
            item.getIcon().setAlpha(255);
        } else {
            item.setEnabled(false);
            item.getIcon().setAlpha(128);
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // Continue anything that was in progress.
        if (selectedNote != null) {
            // Access is requested again from the start, including a new BtgController request for
            // signed or read-only notes.
            openSelectedNote(selectedNote);
        }
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle outState) {
        super.onSaveInstanceStateSecure(outState);

        // Saved under the same key that onCreateSecure reads; a null selection is saved as null.
        outState.putSerializable("SelectedNoteData", selectedNote);
    }

    /**
     * Serializable so it can go into the saved-state bundle; pairs the summary with the section it
     * came from, and the section decides how the note is opened.
     */
    private static final class SelectedNote implements Serializable {
        private final NoteSummary summary;
        private final ListType type;

        public SelectedNote(NoteSummary summary, ListType type) {
            this.summary = summary;
            this.type = type;
        }
    }
}
