/*
 * Adapter for device search results: each department is a sticky-header section titled with its
 * name, and each of its locations is one row. A row holder shows the location name and a container
 * into which device rows are built on every bind, so the device list is plain child views rather
 * than a nested list. The item count is computed once and cached, so the department list and its
 * location lists must not change after the adapter is first counted.
 */
package com.brivitra.clinical.devicefinding;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.devicefinding.command.SearchDevices;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.stickyheaders.TextStickyHeaderAdapter;

import java.util.ArrayList;
import java.util.Date;

class DepartmentAdapter extends TextStickyHeaderAdapter<DepartmentAdapter.LocationViewHolder>
{
    private final ArrayList<SearchDevices.DepartmentSearchResult> departments;

    /**
     * When true, devices are grouped under available and unavailable headers and indented beneath
     * them.
     */
    private final boolean showUnavailable;

    /**
     * Total of all location rows, filled on the first getItemCount and never reset.
     */
    private Integer cachedItemCount;

    DepartmentAdapter(Context context, ArrayList<SearchDevices.DepartmentSearchResult> departments, boolean showUnavailable)
    {
        super(context);
        this.departments = departments;
        this.showUnavailable = showUnavailable;
    }

    @Override
    public LocationViewHolder onCreateRowViewHolder(ViewGroup parent, int viewType)
    {
        return new LocationViewHolder(parent);
    }

    @Override
    public void onBindRowViewHolder(LocationViewHolder holder, int sectionIndex, int rowIndex)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        SearchDevices.LocationSearchResult result = departments.get(sectionIndex).getLocations().get(rowIndex);

        if (TextUtils.isEmpty(result.getLocationName()))
        {
            holder.locationNameView.setVisibility(View.GONE);
        }
        else
        {
            holder.locationNameView.setVisibility(View.VISIBLE);
        }

        holder.locationNameView.setText(result.getLocationName());

        // Holders are recycled, so rows from a previous bind are removed before rebuilding.
        holder.devicesContainer.removeAllViews();

        // Each header appears only before the first device of its kind, and devices keep the
        // server's order. Example with showUnavailable: A available, B unavailable, C available
        // gives Available, A, Unavailable, B, C.
        boolean header1Added = false, header2Added = false;
        for (SearchDevices.DeviceSearchResult device : result.getDevices())
        {
            // Devices that are null or have no name are skipped entirely.
            if (device != null && !TextUtils.isEmpty(device.getDeviceName()))
            {
                if (device.getIsAvailable() != null)
                {
                    if (device.getIsAvailable())
                    {
                        if (this.showUnavailable && !header1Added)
                        {
                            String displayName = getContext().getString(StringResources.availableDevicesHeader);
                            addHeaderRow(holder, inflater, displayName);
                            header1Added = true;
                        }

                        this.addDeviceRow(holder, inflater, device.getDeviceName(), this.showUnavailable);
                    }
                    else
                    {
                        if (this.showUnavailable && !header2Added)
                        {
                            String displayName = getContext().getString(StringResources.unavailableDevicesHeader);
                            addHeaderRow(holder, inflater, displayName);
                            header2Added = true;
                        }

                        Date lastUpdatedInstant = device.getLastUpdatedInstant();
                        String lastUpdatedString = "";
                        if (lastUpdatedInstant != null)
                        {
                            // The casts require the context to be the app's activity, with an
                            // application that supplies the locale settings used to format the
                            // time.
                            DateFormatter df = ((HaikuApplication) ((HaikuActivity) getContext()).getApplication()).getLocaleSettings();

                            lastUpdatedString = getContext().getString(StringResources.lastUpdatedFormat, df.formatDateTime(lastUpdatedInstant));
                        }

                        // The last-updated text is appended after a space, or is empty when no
                        // instant is known.
                        addUnavailableRow(holder, inflater, device.getDeviceName() + " " + lastUpdatedString, this.showUnavailable);
                    }
                }
                else
                {
                    // A device with unknown availability is shown as a header row under its own
                    // name.
                    addHeaderRow(holder, inflater, device.getDeviceName());
                }
            }
        }
    }

    private void addHeaderRow(LocationViewHolder holder, LayoutInflater inflater, String displayName)
    {
        this.addRow(holder, inflater, displayName, false, LayoutResources.deviceHeaderRow);
    }

    private void addDeviceRow(LocationViewHolder holder, LayoutInflater inflater, String deviceName, boolean indent)
    {
        this.addRow(holder, inflater, deviceName, indent, LayoutResources.deviceRow);
    }

    private void addUnavailableRow(LocationViewHolder holder, LayoutInflater inflater, String deviceName, boolean indent)
    {
        this.addRow(holder, inflater, deviceName, indent, LayoutResources.unavailableDeviceRow);
    }

    private void addRow(LocationViewHolder holder, LayoutInflater inflater, String deviceName, boolean indent, int layoutResId)
    {
        // Inflated against the container to get its layout params, but attached by the explicit
        // addView below.
        TextView view = (TextView)inflater.inflate(layoutResId, holder.devicesContainer, false);
        view.setText(deviceName);
        if (indent)
        {
            // Indenting sets only the left padding and zeroes the other three sides.
            view.setPadding(getContext().getResources().getDimensionPixelOffset(DimenResources.deviceIndent), 0, 0, 0);
        }
        holder.devicesContainer.addView(view);
    }

    @Override
    protected String getHeaderText(int sectionIndex)
    {
        return departments.get(sectionIndex).getDepartmentName();
    }

    @Override
    public int getSectionCount()
    {
        return departments.size();
    }

    @Override
    public int getRowCount(int sectionIndex)
    {
        return departments.get(sectionIndex).getLocations().size();
    }

    @Override
    public int getRowViewType(int sectionIndex, int rowIndex)
    {
        // All rows share one view type.
        return 0;
    }

    @Override
    public int getItemCount()
    {
        if (departments == null || departments.isEmpty())
        {
            return 0;
        }

        if (cachedItemCount == null)
        {
            cachedItemCount = 0;
            for (SearchDevices.DepartmentSearchResult result : departments)
            {
                cachedItemCount += result.getLocations().size();
            }
        }

        // One extra item per department accounts for its section header. Example: two departments
        // with 3 and 1 locations give 4 + 2 = 6.
        return cachedItemCount + departments.size();
    }

    /**
     * An inner class rather than a static one, so it can reach the adapter's context for inflation
     * and colors.
     */
    class LocationViewHolder extends RecyclerView.ViewHolder
    {
        final TextView locationNameView;
        final LinearLayout devicesContainer;

        LocationViewHolder(ViewGroup parent)
        {
            super(LayoutInflater.from(getContext()).inflate(LayoutResources.locationItem, parent, false));

            itemView.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));

            // The location name uses the standard text1 id inside the location item layout.
            locationNameView = (TextView)itemView.findViewById(android.R.id.text1);
            devicesContainer = (LinearLayout)itemView.findViewById(IdResources.devicesContainer);
        }
    }
}
