/*
 * The patient's encounters (GetEncounterList), listed under ListType.Encounters with their name and
 * date; tapping one hands it to the parent EncounterDetailFragment, which opens it.
 */
package solberen.summary;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.solberen.command.GetEncounterList;
import com.brivitra.clinical.solberen.view.ResultSectionListener;
import com.brivitra.clinical.solberen.view.adapter.BaseSectionAdapter;
import com.brivitra.clinical.solberen.view.adapter.ListTypeDisplay;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.view.SectionViews;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.rover.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import app.modules.clinical.core.LayoutResources;
import solberen.summary.lists.sections.types.ListType;

/**
 * Lists the patient's encounters in one section under ListType.Encounters. It must sit inside an
 * EncounterDetailFragment, since a tapped encounter is handed to the parent by a cast; the base
 * class calls createAdapter and createFilter when the view is made, and loadResults once per list
 * type named in the arguments.
 */
public class EncounterListFragment extends ListFragmentBase<ListType, GetEncounterList.ReviewEncounter> {

    @Override
    protected BaseSectionAdapter<ListType, GetEncounterList.ReviewEncounter> createAdapter() {
        // Passes the chosen encounter up to the parent EncounterDetailFragment, which opens it.
        ResultSectionListener<ListType, GetEncounterList.ReviewEncounter> listener = new ResultSectionListener<ListType, GetEncounterList.ReviewEncounter>() {
            @Override
            public void onItemSelected(ListType type, GetEncounterList.ReviewEncounter item) {
                ((EncounterDetailFragment) getParentFragment()).setEncounter(item);
            }
        };
        // Starts with an empty sorted map of sections; setItems fills the Encounters section once
        // the server replies.
        return new BaseSectionAdapter<ListType, GetEncounterList.ReviewEncounter>(new TreeMap<ListType, List<? extends GetEncounterList.ReviewEncounter>>(), listener) {
            @Override
            protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
                return new SectionViews.HeaderViewHolder(parent);
            }

            @Override
            protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, ListType listType) {
                // An encounter's row is laid out as a result's: its name over its date.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutResources.resultItemLayout, parent, false)) {
                };
            }

            @Override
            protected void bindSectionHolder(RecyclerView.ViewHolder holder, ListType listType) {
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void bindItemHolder(RecyclerView.ViewHolder holder, final ListType listType, final GetEncounterList.ReviewEncounter item) {
                ((TextView) holder.itemView.findViewById(R.id.resultName)).setText(item.getName());
                ((TextView) holder.itemView.findViewById(R.id.resultDate)).setText(item.getDate());
                holder.itemView.setOnClickListener(v -> getListener().onResultClicked(listType, item));
            }

            @Override
            protected String getSectionKey(ListType listType) {
                // Sections are keyed by the list type's display entry, so the Encounters section
                // keeps one key across reloads.
                return ListTypeDisplay.fromListType(listType).getUniqueStringForSection();
            }

            @Override
            protected String getItemKey(ListType listType, GetEncounterList.ReviewEncounter item) {
                // Rows are keyed by the encounter's DAT, so two encounters with the same DAT share
                // a key.
                return item.getDAT();
            }
        };
    }

    @Override
    protected void loadResults(ListType listType) {
        // The host activity must be a PatientContext; whatever list type is asked for, the same
        // encounter list is requested for the open patient's ID.
        PatientContext context = (PatientContext) getHostActivity();
        // The reply comes back through EncountersCallback, which receives this fragment as a
        // parameter.
        getEpicConnection().createCommand("Epic.Mobile.SolbeRen.GetEncounterList", new GetEncounterList.Request(context.getPatient().getID()), GetEncounterList.Response.class)
                .beginExecute(this, new EncountersCallback());
    }

    @Override
    protected CharSequence getEmptyMessage() {
        // The empty text is always the Encounters one, whatever list types the arguments name.
        return getString(ListTypeDisplay.fromListType(ListType.Encounters).getEmptyTitleRes());
    }

    @Override
    protected ListFilter<GetEncounterList.ReviewEncounter> createFilter() {
        // Lets every encounter through unchanged and ignores change notices, so the list shows
        // exactly what the server returned.
        return new ListFilter<GetEncounterList.ReviewEncounter>() {
            @Override
            public void onItemsChanged(HaikuActivity activity, Iterable<? extends GetEncounterList.ReviewEncounter> items) {
            }

            @Override
            public List<GetEncounterList.ReviewEncounter> filter(List<GetEncounterList.ReviewEncounter> items, HaikuActivity activity) {
                return items;
            }
        };
    }

    private static class EncountersCallback extends ServiceCallback<GetEncounterList.Request, GetEncounterList.Response, EncounterListFragment> {
        @Override
        public void didFinish(final EncounterListFragment fragment, Command<GetEncounterList.Request, GetEncounterList.Response> cmd) {
            if (cmd.getError() != null) {
                // On failure nothing is listed; the error shows with a retry button whose tap runs
                // onRefresh, which loads every list type again.
                fragment.showRetryableError(cmd.getError(), v -> fragment.onRefresh());
                return;
            }
            List<GetEncounterList.ReviewEncounter> encounters = new ArrayList<>();
            // A reply with no Encounters array counts as an empty list, so finishLoading then
            // shows the empty message.
            if (cmd.getResponse().Encounters != null) {
                encounters.addAll(Arrays.asList(cmd.getResponse().Encounters));
            }
            // hasMore is false because the reply is taken as the whole list and no further page is
            // asked for.
            fragment.setItems(ListType.Encounters, encounters, false);
            // Called after setItems so the empty check counts the encounters just listed.
            fragment.finishLoading();
        }
    }
}
