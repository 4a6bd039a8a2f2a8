/*
 * Screen for finding devices: the user picks a device type or a special type plus one or more
 * departments, and that combination is searched on the server and shown grouped by department and
 * location. onResume fetches saved favorites and last selections, and applyFavorites restores them
 * and calls updateUi. Dialog picks arrive through the DeviceFindingListener methods, which also
 * end in updateUi. updateUi redraws the selection and, once both a name and a department exist,
 * starts searchDevices, whose result goes to showSearchResults or showError. Favorites and
 * selections are saved back on pause and before navigating away.
 */
package com.brivitra.clinical.devicefinding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.RecordListAdapter;
import com.brivitra.clinical.components.views.SpacingItemDecoration;
import com.brivitra.clinical.devicefinding.command.DeviceSpecialType;
import com.brivitra.clinical.devicefinding.command.Favorites;
import com.brivitra.clinical.devicefinding.command.GetFavorites;
import com.brivitra.clinical.devicefinding.command.SaveFavorites;
import com.brivitra.clinical.devicefinding.command.SearchDevices;
import com.brivitra.clinical.devicefinding.search.DeviceFindingDialog;
import com.brivitra.clinical.devicefinding.search.DeviceFindingListener;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;

import java.util.ArrayList;
import java.util.List;

import app.core.graphics.ColorUtils;

public class DeviceFindingFragment extends BaseFragment implements DeviceFindingListener
{
    /**
     * Replaced wholesale when state is restored and again when the fetch in onResume completes, so
     * the fetched copy wins over the restored one.
     */
    private FavoritesManager favorites = new FavoritesManager();

    /**
     * When true, the search leaves out unavailable devices and the results show no availability
     * headers; the options menu toggles it.
     */
    private boolean excludeUnavailable = true;

    /**
     * True once favorites and last selections have been received from the server.
     */
    private boolean favoritesLoaded;

    /**
     * Counts searches started, so that only the answer to the latest search is shown.
     */
    private int searchGeneration;

    private ImageButton favoritesButton;
    private View loadingView;
    /**
     * Children are used by index: 0 shows a message (errors and empty results), 1 an incomplete
     * selection, 2 the results and 3 a search in progress.
     */
    private ViewAnimator contentAnimator;
    private StickyHeaderLayout headerLayout;
    private View emptyView;
    private TextView messageView;
    private TextView titleView;
    private RecyclerView resultsList;

    /**
     * Department picks in display order. onRecordSelected keeps the list free of duplicates and
     * the remove listener deletes by position, so the list index must match the adapter position.
     */
    private List<Record> selectedDepartments = new ArrayList<>();
    private Record selectedDeviceType;
    /**
     * Device type and special type are alternatives: onRecordSelected sets one and clears the
     * other.
     */
    private DeviceSpecialType selectedSpecialType;

    @Override
    public boolean isRecordSelected(Record record)
    {
        // The selection state offered to the dialog is favorite membership, not the current
        // department or device choice.
        return favorites.isFavorite(record);
    }

    @Override
    public void onRecordSelected(Record record, int layoutPosition)
    {
        // The record's INI decides its kind: FDV is a device type, DEP a department, and anything
        // else is looked up as a special type by record ID. Example: picking a DEP record already
        // in the list leaves the list unchanged but still refreshes the UI.
        if ("FDV".equals(record.getINI()))
        {
            this.selectedSpecialType = null;
            this.selectedDeviceType = record;
        }
        else if ("DEP".equals(record.getINI()))
        {
            if (!selectedDepartments.contains(record))
            {
                selectedDepartments.add(record);
            }
        }
        else
        {
            this.selectedSpecialType = DeviceSpecialType.fromId(record.getRecordID());
            this.selectedDeviceType = null;
        }

        updateUi();
    }

    @Override
    public void addRecord(Record record)
    {
        // Adding and removing records only edits favorites; the changes reach the server on the
        // next save.
        favorites.addFavorite(record);
    }

    @Override
    public void removeRecord(Record record)
    {
        favorites.removeFavorite(record);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(StringResources.deviceFindingTitle);

        // These keys must match those written in onSaveInstanceState, and the serialized favorites
        // are cast back to Favorites.
        if (savedInstanceState != null)
        {
            excludeUnavailable = savedInstanceState.getBoolean("DeviceFindingFragment.ExcludeUnavailable", false);
            favorites = new FavoritesManager((Favorites)savedInstanceState.getSerializable("DeviceFindingFragment.Favorites"));
        }

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutResources.deviceFindingFragment, container, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saving here covers every way of leaving the screen; navigation changes also save first,
        // so one exit may save twice.
        saveFavorites();

        DeviceFindingDialog.remove(getChildFragmentManager());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.deviceFindingMenu, menu);
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent toPage)
    {
        saveFavorites();
        return super.onNavigationChangeRequested(toPage);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Both the add-department view and the favorites button open the department dialog, while
        // tapping the title opens the device-type dialog.
        view.findViewById(IdResources.addDepartmentView).setOnClickListener(createSaveClickListener());
        favoritesButton = (ImageButton)view.findViewById(IdResources.favoritesButton);
        favoritesButton.setOnClickListener(createSaveClickListener());
        loadingView = view.findViewById(IdResources.loadingView);

        contentAnimator = (ViewAnimator)view.findViewById(IdResources.contentAnimator);
        titleView = (TextView)view.findViewById(IdResources.deviceTypeText);
        titleView.setOnClickListener(createLoadClickListener());

        headerLayout = (StickyHeaderLayout)view.findViewById(IdResources.searchResultsLayout);
        RecyclerView rv = headerLayout.getRecyclerView();

        rv.setHasFixedSize(false);

        rv.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));

        emptyView = view.findViewById(IdResources.emptyDepartmentsView);
        messageView = (TextView)view.findViewById(IdResources.messageText);

        resultsList = (RecyclerView)view.findViewById(IdResources.selectedDepartmentsList);
        float spacing = getContext().getResources().getDimension(DimenResources.departmentSpacing);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(spacing, spacing);
        resultsList.addItemDecoration(itemDecoration);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The favorites button stays hidden and the loading view stays shown until the fetch
        // answers.
        favoritesButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        // The fetch runs on every resume, so returning to the screen always reloads favorites and
        // last selections from the server and replaces the current ones.
        GetFavorites.fetch(getEpicConnection(), new ResponseDelegate<GetFavorites.Request, GetFavorites.Response>()
        {
            @Override
            public void commandDidFinish(CallContext context, Command<? extends GetFavorites.Request, ? extends GetFavorites.Response> command)
            {
                favoritesButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                if (command.hasError())
                {
                    showError(command.getError());
                }
                else
                {
                    applyFavorites(command.getResponse());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == IdResources.excludeUnavailableItem)
        {
            // The item's checked state is flipped by hand and then copied into the field.
            // Invalidating the menu makes onPrepareOptionsMenu redraw the filter icon, and
            // updateUi reruns the search with the new flag.
            item.setChecked(!item.isChecked());
            excludeUnavailable = item.isChecked();
            getHostActivity().invalidateOptionsMenu();
            updateUi();
            return true;
        }
        else if (item.getItemId() == IdResources.refreshItem)
        {
            // Refresh only reruns updateUi, which searches again only if the selection is
            // complete.
            updateUi();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        if (excludeUnavailable)
        {
            menu.findItem(IdResources.filterItem).setIcon(DrawableResources.filterActiveIcon);
        }
        else
        {
            menu.findItem(IdResources.filterItem).setIcon(DrawableResources.filterIcon);
        }

        menu.findItem(IdResources.excludeUnavailableItem).setChecked(excludeUnavailable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("DeviceFindingFragment.ExcludeUnavailable", excludeUnavailable);
        outState.putSerializable("DeviceFindingFragment.Favorites", favorites.getFavorites());
    }

    private View.OnClickListener createSaveClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The department dialog is seeded with the favorites combined with the current
                // department taken from the settings.
                ArrayList<Record> records = favorites.getFavoritesWithCurrentDepartment(getContext(), getEpicSettings());
                DeviceFindingDialog.showDialog(getChildFragmentManager(), DeviceFindingDialog.createDepartmentArgs(records));
            }
        };
    }

    private View.OnClickListener createLoadClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<Record> records = favorites.getDeviceTypeRecords(getContext());
                DeviceFindingDialog.showDialog(getChildFragmentManager(), DeviceFindingDialog.createDeviceTypeArgs(records));
            }
        };
    }

    public void showError(CommandError error)
    {
        messageView.setText(error.getMessage());
        // Child 0 is the shared message view, which is also used for empty search results.
        contentAnimator.setDisplayedChild(0);
    }

    private final RecordListAdapter.OnRecordClickListener departmentRemovedListener = new RecordListAdapter.OnRecordClickListener()
    {
        @Override
        public void onRecordClick(int layoutPosition)
        {
            // Removal is by position, so the adapter must list selectedDepartments in the same
            // order; updateUi then rebuilds the adapter.
            selectedDepartments.remove(layoutPosition);
            updateUi();
        }
    };

    private void updateUi()
    {
        // The title falls back from the device type's display name to the special type's, then to
        // empty. Example: with no device type and no special type the title is empty, which later
        // blocks the search.
        String deviceName = "";
        if (selectedDeviceType != null)
        {
            deviceName = selectedDeviceType.getDisplayName();
        }

        if (TextUtils.isEmpty(deviceName))
        {
            deviceName = selectedSpecialType != null ? selectedSpecialType.getDisplayName(getContext()) : "";
        }

        titleView.setText(deviceName);

        if (selectedDepartments.isEmpty())
        {
            resultsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            resultsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // A new adapter is built on every update over the current department list, with the remove
        // listener attached.
        RecordListAdapter listAdapter = new RecordListAdapter(getContext(), LayoutResources.selectedDepartmentItem, departmentRemovedListener, selectedDepartments);
        listAdapter.setTintColor(ColorUtils.resolveColor(getContext(), ColorResources.departmentTint));
        resultsList.setAdapter(listAdapter);

        // A search needs at least one department and a non-empty name; otherwise child 1 is shown
        // and no request is sent.
        if (selectedDepartments.isEmpty() || TextUtils.isEmpty(deviceName))
        {
            contentAnimator.setDisplayedChild(1);
        }
        else
        {
            contentAnimator.setDisplayedChild(3);  // Searching UI
            searchDevices();
        }
    }

    private void showSearchResults(ArrayList<SearchDevices.DepartmentSearchResult> results)
    {
        // A null or empty result shows the message view rather than an empty list.
        if (results == null || results.isEmpty())
        {
            contentAnimator.setDisplayedChild(0);
            return;
        }

        ArrayList<SearchDevices.DepartmentSearchResult> toUse = new ArrayList<>();
        for (SearchDevices.DepartmentSearchResult result : results)
        {
            toUse.add(result);

            // A department without locations gets one placeholder location added to the response's
            // own list, so every section still has a row.
            if (result.getLocations().isEmpty())
            {
                result.getLocations().add(SearchDevices.LocationSearchResult.noResults(getContext()));
            }
        }

        if (toUse.isEmpty())
        {
            contentAnimator.setDisplayedChild(0);
        }
        else
        {
            contentAnimator.setDisplayedChild(2);
            // showUnavailable is the inverse of the filter flag, so results fetched while
            // excluding unavailable devices are listed without availability headers.
            headerLayout.setAdapter(new DepartmentAdapter(getContext(), toUse, !excludeUnavailable));
        }
    }

    private void applyFavorites(GetFavorites.Response response)
    {
        // Everything in the response replaces local state, including any selection made before the
        // fetch returned.
        favorites = new FavoritesManager(response.getFavorites());
        favoritesLoaded = true;

        this.selectedDepartments = response.getFavorites().getLastSelectedDepartments() != null ?
                response.getFavorites().getLastSelectedDepartments() : new ArrayList<Record>();

        // INI is stamped on restored records so they are classified the same way as records picked
        // in the dialog.
        for (Record record : this.selectedDepartments)
        {
            record.setINI("DEP");
        }

        this.selectedDeviceType = response.getFavorites().getLastSelectedDeviceType();

        if (selectedDeviceType != null)
        {
            selectedDeviceType.setINI("FDV");
        }

        this.selectedSpecialType = response.getFavorites().getLastSelectedSpecialType();

        // The response can arrive after the fragment detaches; without a context the views are not
        // refreshed.
        if (getContext() != null)
        {
            updateUi();
        }
    }

    private void saveFavorites()
    {
        // Nothing is saved against a read-only server or before favorites have been received;
        // otherwise the favorites go out together with the current selection as the last-selected
        // values.
        if (favoritesLoaded && !getEpicSettings().getServerInfo().isReadOnly())
        {
            SaveFavorites.save(getEpicConnection(), favorites, selectedDepartments, selectedSpecialType, selectedDeviceType);
        }
    }

    private void searchDevices()
    {
        // The fragment is passed in and handed back as input, so the callback reports results on
        // that instance; the include-unavailable argument is the inverse of excludeUnavailable.
        final int generation = ++searchGeneration;
        SearchDevices.search(this, getEpicConnection(), selectedDepartments, selectedDeviceType, selectedSpecialType, !excludeUnavailable, new ServiceCallback<SearchDevices.Request, SearchDevices.Response, DeviceFindingFragment>()
        {

            @Override
            public void didFinish(DeviceFindingFragment input, Command<SearchDevices.Request, SearchDevices.Response> command)
            {
                if (input.searchGeneration != generation)
                {
                    return;
                }

                if (command.hasError())
                {
                    input.showError(command.getError());
                }
                else
                {
                    input.showSearchResults(command.getResponse().getDepartments());
                }
            }
        });
    }
}
