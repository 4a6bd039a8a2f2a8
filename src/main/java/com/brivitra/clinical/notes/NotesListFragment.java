/*
 * Shows a patient's notes as a filterable list split into incomplete, signed and offline sections.
 * Each section loads through a view-less child fragment added under a fixed tag. That child calls
 * back into one of the on...Loaded methods, which put the summaries into the section and redraw
 * the list. Signed notes arrive in chunks of 25 appended after the ones already held, while the
 * incomplete and offline sections are replaced whole. Offline summaries are built locally from
 * stored notes, and loading them raises an audit event.
 */
package com.brivitra.clinical.notes;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.solberen.view.adapter.BaseSectionAdapter;
import com.brivitra.clinical.notes.list.NoteSelectionListener;
import com.brivitra.clinical.notes.list.NotesAdapterListener;
import com.brivitra.clinical.notes.list.NotesSectionAdapter;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.DateUtils2;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.activities.ListFilterSet;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.resources.audit.AuditEventType;
import com.brivitra.haiku.resources.note.NoteAction;
import com.brivitra.haiku.resources.note.NoteType;
import com.brivitra.haiku.resources.note.command.NoteSummaryFields;
import com.brivitra.haiku.resources.note.entity.IncompleteNotes;
import com.brivitra.haiku.resources.note.entity.Note;
import com.brivitra.haiku.resources.note.entity.NoteSummary;
import com.brivitra.haiku.resources.note.entity.OfflineNote;
import com.brivitra.haiku.resources.note.entity.OfflineNotes;
import com.brivitra.haiku.resources.note.entity.SignedNotes;
import com.brivitra.switchboard.Identifier;
import solberen.summary.ListFragmentBase;
import solberen.summary.lists.sections.types.ListType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NotesListFragment extends ListFragmentBase<ListType, NoteSummary> implements NotesAdapterListener,
        IncompleteNotesFragment.IncompleteNotesListener,
        SignedNotesFragment.SignedNotesListener,
        OfflineNotesFragment.OfflineNotesListener
{
    /**
     * Holds no state, so one static instance serves every fragment.
     */
    private static final ItemFilter<NoteSummary> summaryFilter = new SummaryFilter();

    /**
     * Set in onAttach and handed to the adapter in createAdapter, so the adapter receives null if
     * it is built before attach.
     */
    private NoteSelectionListener notesPresenter;

    /**
     * Maps the four save actions to the status label resources that buildSummaries reads for
     * offline notes.
     */
    @Deprecated
    static final Map<NoteAction, Integer> actionStatusIds;

    static {
        Map<NoteAction, Integer> statusIds = new EnumMap<>(NoteAction.class);
        statusIds.put(NoteAction.Sign,          StringResources.noteStatusSigned);
        statusIds.put(NoteAction.Pend,          StringResources.noteStatusPended);
        statusIds.put(NoteAction.Share,         StringResources.noteStatusShared);
        statusIds.put(NoteAction.SignCloseEnc,  StringResources.noteStatusSignedClosed);
        actionStatusIds = statusIds;
    }

    @Override
    protected BaseSectionAdapter<ListType, NoteSummary> createAdapter() {
        // A TreeMap keeps its keys sorted, so sections come out in key order whatever order they
        // load in.
        return new NotesSectionAdapter(new TreeMap<>(), notesPresenter, this, getEpicSettings());
    }

    /**
     * Narrows the loaded summaries to the active filters of the list's filter set and gathers the
     * values each filter can offer.
     */
    interface ItemFilter<T> {
        List<T> filterItems(List<T> items, ListFilterSet activeFilters);

        void collectFilterValues(ListFilterSet filters, Iterable<? extends T> sourceItems);
    }

    /**
     * The base's filter runs the summary filter over the filter set the list's arguments carry.
     */
    @Override
    protected ListFilter<NoteSummary> createFilter() {
        final ListFilterSet filters = getFilterSet();
        return new ListFilter<NoteSummary>() {
            @Override
            public void onItemsChanged(HaikuActivity activity, Iterable<? extends NoteSummary> items) {
                getItemFilter().collectFilterValues(filters, items);
            }

            @Override
            public List<NoteSummary> filter(List<NoteSummary> items, HaikuActivity activity) {
                return getItemFilter().filterItems(items, filters);
            }
        };
    }

    @Override
    protected CharSequence getEmptyMessage() {
        return getString(StringResources.notesEmpty);
    }

    protected ItemFilter<NoteSummary> getItemFilter() {
        return summaryFilter;
    }

    @Override
    public void refreshIncompleteNotes() {
        // Passing true makes showIncompleteNotes send false as the fifth argument, the reverse of
        // the initial load from loadSection.
        showIncompleteNotes(true);
    }

    @Override
    public void onSignedNotesLoaded(SignedNotes signedNotes) {
        // Arrays.asList wraps the array as a fixed-size list without copying it.
        List<NoteSummary> homeSignedNotes = Arrays.asList(signedNotes.Summaries);
        // Adds this chunk after the signed notes already held; the third argument is true when
        // IsComplete is false. Load listeners hear about the chunk only when appendSectionItems
        // returns true.
        appendSectionItems(ListType.SignedNotes, homeSignedNotes, !signedNotes.IsComplete);

        // Runs even when nothing was appended, so the list is redrawn after every chunk.
        finishLoading();
    }

    @Override
    protected void loadResults(ListType resourceGroup) {
        // Each section type starts its own child loader; a type with no branch here loads nothing.
        if (resourceGroup == ListType.IncompleteNotes) {
            showIncompleteNotes(false);
        }
        if (resourceGroup == ListType.SignedNotes) {
            // The first chunk asks for 25 notes, starting after however many signed notes the
            // section already holds.
            showSignedNotes(25);
        }
        if (resourceGroup == ListType.OfflineNotes) {
            showOfflineNotes();
        }
    }

    @Override
    public void onIncompleteNotesLoaded(IncompleteNotes incompleteNotes) {
        List<NoteSummary> summaries = Arrays.asList(incompleteNotes.Summaries);

        // Replaces the whole section rather than appending; the LinkedHashSet keeps the server
        // order and drops summaries that are equal under NoteSummary's equals.
        setItems(ListType.IncompleteNotes, new ArrayList<>(new LinkedHashSet<>(summaries)), !incompleteNotes.IsComplete);

        finishLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks up the NoteSelectionListener for this fragment, which createAdapter passes on to
        // the adapter.
        notesPresenter = ActivityServiceLocator.getService(
                this, NoteSelectionListener.class, true
        );
    }

    @Override
    public void loadMoreSignedNotes() {
        // Uses the same chunk size as the first load; the offset is taken from what the section
        // already holds, so each call continues where the previous chunk ended.
        showSignedNotes(25);
    }

    /**
     * Starts the incomplete-notes loader unless one is still registered under the tag; while one
     * exists, repeated calls, including refreshes, do nothing.
     */
    private void showIncompleteNotes(boolean keepCached) {
        String fragmentTag = "IncompleteNotes";
        Fragment incompleteNotesFragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (incompleteNotesFragment != null) {
            //Fragment already created, no need to build it again
            return;
        }

        // Patient and encounter come from the object getActivity() returns, cast to PatientContext; the
        // cast throws if that object does not implement the interface.
        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        Patient patient = ((PatientContext) getActivity()).getPatient();
        // The three true flags and !keepCached fill IncompleteNotesFragment's flag parameters in
        // its own order, and the department ID comes from the current context.
        Bundle args = IncompleteNotesFragment.createArguments(
                patient.getID(),
                Encounter.getDAT(encounter),
                getEpicContext().getDepartment().getID(),
                true,
                !keepCached,
                true
        );
        // Fragment.instantiate builds the child from its class name, with args as its arguments
        // bundle; it is added under a tag with no container.
        incompleteNotesFragment = Fragment.instantiate(getContext(), IncompleteNotesFragment.class.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(incompleteNotesFragment, fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Requests the next chunkSize signed notes. Example: with 50 summaries already in the section
     * and chunkSize 25, the child asks for offset 50, count 25. While a loader is still registered
     * under the tag, a second request is dropped rather than queued.
     */
    private void showSignedNotes(int chunkSize) {
        String fragmentTag = "SignedNotes";
        Fragment signedNotesFragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (signedNotesFragment != null) {
            //Fragment already created, no need to build it again
            return;
        }

        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        Patient patient = ((PatientContext) getActivity()).getPatient();
        Collection<NoteSummary> signedNotesCollection = getSectionItems(ListType.SignedNotes);
        // A null section counts as empty, so the first chunk starts at offset 0.
        int offset = signedNotesCollection == null ? 0 : signedNotesCollection.size();
        Bundle args = SignedNotesFragment.createArguments(
                patient.getID(),
                Encounter.getDAT(encounter),
                getEpicContext().getDepartment().getID(),
                offset,
                chunkSize
        );
        signedNotesFragment = Fragment.instantiate(getContext(), SignedNotesFragment.class.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(signedNotesFragment, fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Offline notes are requested by patient ID and encounter DAT only, with no department or
     * paging.
     */
    private void showOfflineNotes() {
        String fragmentTag = "OfflineNotes";
        Fragment offlineNotesFragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (offlineNotesFragment != null) {
            //Fragment already created, no need to build it again
            return;
        }

        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        Patient patient = ((PatientContext) getActivity()).getPatient();
        Bundle args = OfflineNotesFragment.createArguments(
                patient.getID(),
                Encounter.getDAT(encounter)
        );

        offlineNotesFragment = Fragment.instantiate(getContext(), OfflineNotesFragment.class.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(offlineNotesFragment, fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onOfflineNotesLoaded(OfflineNotes offlineNotes) {
        // Stored offline notes are turned into summaries here, using the application's locale
        // settings for dates.
        List<NoteSummary> summaries = buildSummaries(offlineNotes, getResources(), getHaikuApplication().getLocaleSettings());
        // Replaces the whole section; the third argument carries ShouldDisplayWarning rather than
        // a completeness flag.
        setItems(ListType.OfflineNotes, new ArrayList<>(new LinkedHashSet<>(summaries)), offlineNotes.ShouldDisplayWarning);
        finishLoading();

        //Trigger PHI audit
        getHaikuApplication().auditEvent(
                AuditEventType.NotesView,
                ((PatientContext) getActivity()).getPatient().getID(),
                Encounter.getDAT(((PatientContext) getActivity()).getEncounter()),
                null
        );
    }

    /**
     * Builds one summary per stored offline note and keeps the input order.
     */
    private static List<NoteSummary> buildSummaries(OfflineNotes offlineNotes, Resources r, DateFormatter localeSettings) {
        List<NoteSummary> summaries = new ArrayList<>();

        for (OfflineNote offlineNote : offlineNotes.Notes) {

            NoteSummary s = new NoteSummary();
            Note note = offlineNote.note.note;
            Identifier identifier = offlineNote.identifier;

            // A null HnoID falls back to the local identifier's text and a null HnoDAT to an empty
            // string, so both fields are always non-null.
            s.HnoID = note.HnoID == null ? identifier.toString() : note.HnoID;
            s.HnoDAT = note.HnoDAT == null ? "" : note.HnoDAT;

            s.NoteTypeTitle = note.NoteType.Type.Title;

            // A note without a service gets a null Service field.
            s.Service = (note.Service == null) ? null : note.Service.Title;
            // Finds the note's type among the settings' AvailableNoteTypes by Type.Value, then the
            // action whose signType equals the note's SaveAction. The status becomes that action's
            // label followed by the offline label in parentheses; for example, a note saved with
            // the Pend action's signType gets the pended label, then the offline label in
            // brackets. A later match overwrites an earlier one.
            for (NoteType t : offlineNote.note.settings.AvailableNoteTypes) {
                if (t.Type.Value.equals(offlineNote.note.note.NoteType.Type.Value)) {
                    for (NoteAction a : t.Actions) {
                        if (a.signType == offlineNote.note.note.SaveAction) {
                            s.Status = String.format("%s (%s)", r.getString(actionStatusIds.get(a)), r.getString(StringResources.noteStatusOffline));
                        }
                    }
                }
            }
            // When no type or action matches, Status is still null and only the offline label is
            // used.
            if (s.Status == null) {
                s.Status = r.getString(StringResources.noteStatusOffline);
            }
            // A service date on the same day as now shows the today label plus the time; any other
            // day shows date and time with the M/d/yyyy and h:mm tt patterns.
            if (DateUtils2.isSameDay(new Date(), note.DateOfServiceUTCInstant)) {
                s.DateOfService = String.format(
                        "%s %s",
                        r.getString(StringResources.today),
                        localeSettings.formatTime(note.DateOfServiceUTCInstant, "h:mm tt", null)
                );
            } else {
                s.DateOfService = localeSettings.formatDateTime(note.DateOfServiceUTCInstant, "M/d/yyyy", "h:mm tt", null, null);
            }

            // NotesHostFragment reads this identifier back to open the stored offline note.
            s.identifier = identifier;
            summaries.add(s);
        }
        return summaries;
    }

    /**
     * Narrows the summaries to the active filters and gathers the values each filter can offer.
     */
    private static class SummaryFilter implements ItemFilter<NoteSummary> {

        @Override
        public List<NoteSummary> filterItems(List<NoteSummary> items, ListFilterSet activeFilters) {
            // With no filters, or none active, the input list itself is returned rather than a
            // copy.
            if (activeFilters == null || activeFilters.size() == 0 || !activeFilters.hasActiveFilters()) {
                return items;
            }

            ArrayList<NoteSummary> filteredSummarised = new ArrayList<>();

            for (NoteSummary item : items) {

                // Active filters combine with AND: one failing filter drops the item, so with both
                // note type and status filters active, an item must match both.
                boolean applyItem = true;

                for (com.brivitra.haiku.android.infrastructure.activities.ListFilter filter : activeFilters) {
                    // The value is read for every filter, active or not; inactive filters are
                    // skipped after this.
                    String value = NoteSummaryFields.getFieldValue(item, filter.fieldName);

                    if (!filter.isActive()) {
                        continue;
                    }

                    if (!filter.matches(value)) {
                        applyItem = false;
                    }
                }

                if (applyItem) {
                    filteredSummarised.add(item);
                }
            }

            return filteredSummarised;
        }

        @Override
        public void collectFilterValues(ListFilterSet filters, Iterable<? extends NoteSummary> sourceItems) {
            if (filters == null) {
                return;
            }

            // Every filter gathers values, active or not; null and empty field values are skipped,
            // and a repeated value is passed to addValue each time it occurs.
            for (NoteSummary item : sourceItems) {
                for (com.brivitra.haiku.android.infrastructure.activities.ListFilter filter : filters) {
                    String value = NoteSummaryFields.getFieldValue(item, filter.fieldName);
                    if (value == null || value.length() <= 0) {
                        continue;
                    }

                    filter.addValue(value);
                }
            }
        }
    }
}
