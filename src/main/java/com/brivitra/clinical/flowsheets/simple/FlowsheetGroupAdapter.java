/*
 * Binds flowsheet groups to list rows, each showing an icon, the display name, a tooltip with the
 * same name and an optional status badge. Taps on editable groups are passed to a
 * GroupClickListener as the row position, which is also the group's index in the list. Rows are
 * recycled, so getView resets every view property on each call.
 */
package com.brivitra.clinical.flowsheets.simple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class FlowsheetGroupAdapter extends BaseAdapter {

    /**
     * Receives the adapter position, which is the same index into the adapter's group list.
     */
    public interface GroupClickListener {
        void onGroupClick(int groupIndex);
    }

    private List<FlowsheetGroupEntity> _groups;
	private Context _context;
    private GroupClickListener _listener;

	/**
	 * A non-null list is kept as given; a null one becomes an empty list, so getCount returns 0
	 * instead of failing.
	 */
	public FlowsheetGroupAdapter(Context context, List<FlowsheetGroupEntity> groups) {
        if (groups == null) {
            _groups = new ArrayList<>();
        } else {
            _groups = groups;
        }

		_context = context;
	}

    public void setGroupClickListener(GroupClickListener listener) {
        _listener = listener;
    }

	@Override
	public int getCount() {
		return _groups.size();
	}

	@Override
	public Object getItem(int position) {
		return _groups.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
        FlowsheetGroupEntity group = _groups.get(position);

		// A new row is inflated only when no recycled view is passed in; every setting below must
		// therefore cover both states of a reused row.
		if (view == null) {
			view = LayoutInflater.from(_context).inflate(LayoutIds2.groupItemLayout, parent, false);
		}

		//Provides icon image
		ImageView icon = view.findViewById(ViewIds.groupIcon);
		icon.setImageResource(FlowsheetImageResources.getImageResource(group.imageID));

		//Provides group name
		TextView name = view.findViewById(ViewIds.groupTitle);
		name.setText(group.displayName);
		
		//Wires up group click listener
        ImageView chevron = view.findViewById(ViewIds.chevron);
        // Read-only groups get no click handler and a hidden chevron; editable groups are
        // clickable with the chevron shown. The listener is read at click time, so one set after
        // binding still receives clicks.
        if (group.isReadOnly) {
            view.setOnClickListener(null);
            chevron.setVisibility(View.GONE);
        } else {
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (_listener != null) {
                        _listener.onGroupClick(position);
                    }
                }
            });
            chevron.setVisibility(View.VISIBLE);
        }

		TooltipBuilder toolTip = new TooltipBuilder();
		toolTip.setText(group.displayName);
		RoverToolTipViewGroup.setToolTip(view, toolTip);

		//Set the group's icon depending on it's status
        FrameLayout statusContainer = view.findViewById(ViewIds.statusContainer);
        ImageView statusIconTop = view.findViewById(ViewIds.statusIconTop);
		ImageView statusIconBottom = view.findViewById(ViewIds.statusIconBottom);

		// Only Completed and Abnormal show the badge, each with its own top and bottom images. Any
		// other status hides the container, which also clears a badge left on a recycled row.
		switch (group.groupStatus) {
			case Completed:
				 statusContainer.setVisibility(View.VISIBLE);
				 statusIconTop.setImageResource(FlowsheetResourceIds2.statusCompletedTop);
				 statusIconBottom.setImageResource(FlowsheetResourceIds2.statusCompletedBottom);
				 break;
			case Abnormal:
                statusContainer.setVisibility(View.VISIBLE);
                statusIconTop.setImageResource(FlowsheetResourceIds2.statusAbnormalTop);
                statusIconBottom.setImageResource(FlowsheetResourceIds2.statusAbnormalBottom);
				break;
			default:
				statusContainer.setVisibility(View.GONE);
				break;
		}

		return view;
	}
}
