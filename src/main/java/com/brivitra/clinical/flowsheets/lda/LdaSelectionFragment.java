/*
 * Lets the user pick an LDA definition to add, then gathers suggested properties before handing
 * the PendingLda to the host. onCreate restores the PendingLda and type from arguments or saved
 * state and builds the LdaDefinitionAdapter. onResume starts worker fragments that load every
 * definition and the recently used ones per type, and their callbacks fill the adapter with the
 * full or pinned lists. Choosing a row records it as recently used, stores it on the PendingLda
 * and starts LoadSuggestedLdaPropertiesFragment. That result either goes straight to addPendingLda
 * or, on a mapping conflict, passes through a dialog that sets how the location is resolved.
 */
package com.brivitra.clinical.flowsheets.lda;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.controls.sectioned.DividerDecoration;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetsCallback;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.model.flowsheets.PendingLda;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.avatar.LocationEntity;
import com.brivitra.haiku.resources.flowsheets.LdaDefinitionEntity;
import com.brivitra.haiku.resources.flowsheets.LdaDefinitionListEntity;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertiesEntity;
import com.brivitra.rover.ResourceFragment;
import com.brivitra.switchboard.resources.ResourceError;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment to display options when selecting an LDA entry to add
 */
public class LdaSelectionFragment<T> extends BaseFragment<T, FlowsheetsCallback> implements
        RecentlyUsedLdasWorkerFragment.RecentlyUsedLdasListener,
        LoadAllLdaDefinitionsWorkerFragment.LdaDefinitionListListener,
        LdaDefinitionAdapter.LdaSelectionListener,
        LoadSuggestedLdaPropertiesFragment.SuggestedLdaPropertiesListener,
        BackPressHandler
{
    private static String identifierKey = "IDENTIFIER_BUNDLE_KEY";
    private static String avatarRegionKey = "AVATAR_REGION_BUNDLE_KEY";

    /**
     * The type shown by default, and the only one whose recently used list is pinned.
     */
    private LdaIconType iconType;
    private SearchView searchView;
    private TextView emptyView;
    private StickyHeaderLayout stickyHeaders;
    private LdaDefinitionAdapter adapter;
    private RecyclerView.AdapterDataObserver emptyViewObserver;
    /**
     * Carries the selection in progress. It is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private PendingLda pendingLda;

    /** Gets or creates the worker fragment for recently used LDAs of the given type. */
    private RecentlyUsedLdasWorkerFragment subscribeLdaType(LdaIconType ldaIconType)
    {
        Bundle args = RecentlyUsedLdasWorkerFragment.createArguments(ldaIconType);
        // findLdaTypeFragment uses the same tag, so an existing worker for this type is reused
        // instead of duplicated.
        return ResourceFragment.getOrCreateWithTag(RecentlyUsedLdasWorkerFragment.class, this, args, ldaTypeKey(ldaIconType));
    }

    private static String ldaTypeKey(LdaIconType ldaIconType)
    {
        // Gives one tag per type, for example the class name followed by -Line for
        // LdaIconType.Line.
        return RecentlyUsedLdasWorkerFragment.class.getName() + "-" + ldaIconType.name();
    }

    /**
     * The type is stored as its int value and decoded with LdaIconType.fromValue in onCreate. The
     * PendingLda is built here from the patient, VEL IDs and location.
     */
    public static Bundle createArguments(String patientId, List<String> velIds, LocationEntity location, LdaIconType iconType)
    {
        Bundle bundle = new Bundle();
        PendingLda pendingLda = new PendingLda(patientId, velIds, location);

        bundle.putInt(identifierKey, iconType.getValue());
        bundle.putSerializable(avatarRegionKey, pendingLda);

        return bundle;
    }

    private RecentlyUsedLdasWorkerFragment findLdaTypeFragment(LdaIconType type)
    {
        return ResourceFragment.findByTag(RecentlyUsedLdasWorkerFragment.class, this, ldaTypeKey(type));
    }

    /**
     * The specified location wins: suggested property values other than placement date and time
     * are cleared before the FLT identifier opens.
     */
    private void onSpecifiedLocationChosen(DialogInterface dialog, int whichButton)
    {
        pendingLda.setLocationType(PendingLda.LocationType.SpecifiedLocationAlways);
        pendingLda.clearSuggestedPropertyValuesExceptPlacementDateAndTime();
        openFltIdentifier();
    }

    private void onLdaPropertiesChosen(DialogInterface dialog, int whichButton)
    {
        pendingLda.setLocationType(PendingLda.LocationType.LdaPropertiesAlways);
        openFltIdentifier();
    }

    /**
     * Cancel only resets the selection, so the user stays on this screen to choose again.
     */
    private void onResetChosen(DialogInterface dialog, int whichButton)
    {
        pendingLda.resetLdaSelection();
    }

    private void openFltIdentifier()
    {
        // Uses the session's default LDA FLT ID. onSuggestedPropertiesLoaded makes the same call
        // for the no-conflict case.
        getFragmentHost().addPendingLda(new FltIdentifier(pendingLda, getFragmentHost().getSession().getFsSettings().defaultLdaFltID), pendingLda);
    }

    @Override
    public void onSuggestedLdaPropertiesError(ResourceError error)
    {
        // The selection is reset and the busy indicator shown in onEntitySelected is hidden before
        // the error dialog appears. Retryable errors get a different message.
        pendingLda.resetLdaSelection();
        BusyIndicator.hide(this);

        int messageId = error.isRetryable() ?
                FlowsheetsStrings.retryableErrorMessage :
                FlowsheetsStrings.nonRetryableErrorMessage;

        //create an alert dialog to notify user
        MessageDialog.newDialog(getString(FlowsheetsStrings.suggestedPropertiesErrorTitle), getString(messageId), getString(FlowsheetsStrings.dismissButton), null)
            .show(getFragmentManager(), "SUGGESTED_LDA_PROPERTIES_COMMUNICATION_FAILURE");
    }

    @Override
    public void onRecentlyUsedLdasLoaded(LdaIconType ldaIconType, LdaDefinitionListEntity populateResponse)
    {
        // Every type's worker reports here, but only the list for the displayed type becomes the
        // pinned section.
        if(ldaIconType == iconType)
        {
            adapter.setPinnedDefinitions(populateResponse.ldaDefinitions);
            showContent();
        }
    }

    @Override
    public void onEntitySelected(LdaDefinitionEntity entity)
    {
        // The entity is recorded only if a worker is already subscribed for its type; types not
        // subscribed in onResume are skipped.
        RecentlyUsedLdasWorkerFragment typeFragment = findLdaTypeFragment(entity.ldaIconType);
        if(typeFragment != null)
        {
            typeFragment.addRecentlyUsed(entity);
        }

        searchView.clearFocus();

        pendingLda.setSelectedLdaFlo(entity.floID, entity.displayName);
        PatientContext activity = (PatientContext) getHaikuActivity();
        // With no PatientContext activity the selection is still stored on pendingLda, but no
        // properties request is made and no busy indicator shows.
        if (activity != null)
        {
            ResourceFragment.getOrCreateWithArgs(LoadSuggestedLdaPropertiesFragment.class, this,
                    LoadSuggestedLdaPropertiesFragment.createArguments(activity.getPatient().getID(), activity.getEncounter().getDAT(), entity.floID, pendingLda.getVelID(), pendingLda.getAllVelIDsAtPosition()));

            BusyIndicator.show(this);
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onSuggestedLdaPropertiesLoaded(final SuggestedLdaPropertiesEntity suggestedLdaPropertiesEntity)
    {
        // Both suggestion sets are stored before any branching, so every dialog choice works from
        // them.
        pendingLda.setSuggestedProperties(suggestedLdaPropertiesEntity.suggestions);
        pendingLda.setConflictedSuggestedProperties(suggestedLdaPropertiesEntity.conflictedSuggestions);

        BusyIndicator.hide(LdaSelectionFragment.this);

        // A conflict makes the user pick a specified location, the LDA properties, or cancel.
        // Because the dialog is cancelable, dismissing it runs none of the three handlers and
        // leaves pendingLda as it is.
        if (suggestedLdaPropertiesEntity.hasMappingConflict)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setTitle(FlowsheetsStrings.mappingConflictTitle);
            builder.setMessage(suggestedLdaPropertiesEntity.mappingConflictErrorMessage);
            builder.setPositiveButton(FlowsheetsStrings.useSpecifiedLocation, (dialog, id) -> onSpecifiedLocationChosen(dialog, id));
            builder.setNegativeButton(getString(FlowsheetsStrings.useLdaProperties), (dialog, id) -> onLdaPropertiesChosen(dialog, id));
            builder.setNeutralButton(FlowsheetsStrings.cancel, (dialog, id) -> onResetChosen(dialog, id));
            builder.setCancelable(true);
            builder.create().show();
        }
        else
        {
            pendingLda.setLocationType(PendingLda.LocationType.Unspecified);
            getFragmentHost().addPendingLda(new FltIdentifier(pendingLda, getFragmentHost().getSession().getFsSettings().defaultLdaFltID), pendingLda);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Always returns true, so the back press is consumed here and the host is asked to refresh
        // its view instead.
        if (searchView != null && searchView.hasFocus())
        {
            searchView.clearFocus();
        }

        getFragmentHost().refreshView();

        return true;
    }

    @Override
    public void onLdaDefinitionListLoaded(LdaDefinitionListEntity populateResponse)
    {
        adapter.setLdaDefinitions(populateResponse.ldaDefinitions);
        showContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Saved state, when present, takes precedence over the arguments, so changes made to
        // pendingLda after launch survive recreation.
        iconType = LdaIconType.fromValue(args.getInt(identifierKey, 0));
        Serializable avatarRegionEntitySerializable =  savedInstanceState != null ?
                savedInstanceState.getSerializable(avatarRegionKey) :
                args.getSerializable(avatarRegionKey);
        pendingLda = (PendingLda) avatarRegionEntitySerializable;

        adapter = new LdaDefinitionAdapter(getContext(), iconType);
        adapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(LayoutIds2.ldaSelectionFragment, container, false);
        searchView = root.findViewById(ViewIds.ldaSearchView);
        stickyHeaders = root.findViewById(ViewIds.ldaStickyHeaders);
        emptyView = root.findViewById(ViewIds.ldaEmptyView);

        setContentView(root);
        setTitle(FlowsheetsStrings.ldaSelectionTitle);
        setSubtitle(CommonStrings.defaultSubtitle);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        if (emptyViewObserver != null)
        {
            adapter.unregisterAdapterDataObserver(emptyViewObserver);
            emptyViewObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event)
    {
        // Deep links are refused with a toast and reported as handled; all other navigation goes
        // to the base class.
        if(event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink)
        {
            Toast.makeText(getContext(), FlowsheetsStrings.deepLinkBlockedMessage, Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onNavigationChangeRequested(event);
    }

    @Override
    public void onPause()
    {
        // Undoes what onResume disables, so side navigation and the patient summary popup are off
        // only while this screen is resumed.
        super.onPause();
        //re-enable sidenav
        ((RoverPatientActivity) getHostActivity()).setSideNavigationEnabled(true);
        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(true);
    }

    @Override
    public void onResume()
    {
        // Misc and Therapy are subscribed only when the matching capability is present, and each
        // call reuses an existing worker with the same tag.
        super.onResume();
        subscribeLdaType(LdaIconType.Line);
        subscribeLdaType(LdaIconType.Drain);
        subscribeLdaType(LdaIconType.Airway);
        subscribeLdaType(LdaIconType.Wound);

        if (getEpicSettings().hasCapability(HaikuCapability.FS_LDA_AVATAR_MISC_ICON_SUPPORT))
        {
            subscribeLdaType(LdaIconType.Misc);
        }

        if (getEpicSettings().hasCapability(HaikuCapability.FS_VIEW_ACTIVE_WOUND_THERAPIES))
        {
            subscribeLdaType(LdaIconType.Therapy);
        }

        ResourceFragment.getOrCreate(LoadAllLdaDefinitionsWorkerFragment.class, this);

        //disable sidenav
        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(false);
        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(avatarRegionKey, pendingLda);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        stickyHeaders.getRecyclerView().setHasFixedSize(false);
        stickyHeaders.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        stickyHeaders.getRecyclerView().addItemDecoration(new DividerDecoration(getResources().getDrawable(FlowsheetResourceIds2.listDivider)));
        stickyHeaders.setAdapter(adapter);

        stickyHeaders.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list drops focus from the search field.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    searchView.clearFocus();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                adapter.setFilter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                adapter.setFilter(query);
                return false;
            }
        });

        // Every adapter setter ends with notifyDataSetChanged, which reaches onChanged here, so
        // the empty view tracks each reload, pin change and filter change.
        emptyViewObserver = new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                super.onChanged();
                emptyView.setVisibility(adapter.hasItems() ? View.GONE : View.VISIBLE);
            }
        };
        adapter.registerAdapterDataObserver(emptyViewObserver);
    }
}
