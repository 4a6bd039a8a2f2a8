/*
 * Shows the medications in the session cart as a RecyclerView list. Each row shows the medication
 * name, the linked device with its time window, a dose or rate summary and status icons. The rows
 * are fixed when the adapter is constructed, and device links are looked up by order ID at bind
 * time. Every bind sets each view's visibility explicitly because recycled rows keep the state of
 * earlier bindings. A tap on a row reports the admin's order ID to an optional
 * OrderSelectListener.
 */
package com.brivitra.clinical.mar.devices.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.StatusIconView;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.devices.services.DeviceLinkInformation;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdminListAdapter extends RecyclerView.Adapter<AdminListAdapter.AdminViewHolder> {
    /**
     * Rows are copied from the cart once in the constructor, so later cart changes appear only
     * when a new adapter is built.
     */
    private List<Admin> admins = new ArrayList<>();
    private DateFormatter localizer;
    private OrderSelectListener listener;
    private MARSession session;
    /**
     * Keyed by order ID; must be non-null because onBindViewHolder calls get on it for every
     * non-null admin.
     */
    private Map<String,DeviceLinkInformation> deviceLinks;
    
    public AdminListAdapter(DateFormatter localizer, MARSession session, Map<String,DeviceLinkInformation> deviceLinks) {
    	this.localizer = localizer;
		this.session = session;
		this.admins.addAll(session.getCart().getAdmins().values());
		this.deviceLinks = deviceLinks;
    }

	@Override
    public void onBindViewHolder(final AdminViewHolder holder, int position) {
		Admin admin = admins.get(position);
        if (admin != null) {
        	holder.itemView.setVisibility(View.VISIBLE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the position when the tap happens rather than capturing it at bind
					// time, so the row's current position is used after items move.
					int adapterPosition = holder.getAdapterPosition();
					if(adapterPosition == RecyclerView.NO_POSITION){
						return;
					}
					Admin admin = admins.get(adapterPosition);
					if(listener != null && admin != null){
						listener.onOrderSelected(admin.getOrderID());
					}
				}
			});

			bindMedicationName(holder, admin);
			// A missing link yields null, which bindDevice treats as "no device" and hides both
			// device views.
			bindDevice(holder, deviceLinks.get(admin.getOrderID()));
			bindDosage(holder, admin);
			bindStatusIcon(holder, admin);

        } else {
        	holder.itemView.setVisibility(View.GONE);
        }
    }

	private void bindDosage(AdminViewHolder holder, Admin admin) {
		boolean hasText = false;
		if (admin != null) {
			Context context = holder.itemView.getContext();

			StringBuilder sb = new StringBuilder();

			// PCA medications list each dosing parameter's text. Other medications build "Dose: X,
			// Rate: Y" from the localized labels, with either part dropped when empty.
			if (admin.getMedication().getIsPatientControlledAnalgesia() && admin.getDosingParameters() != null) {
				// Loop through PCA dosing parameters
				for (DosingParameter param : admin.getDosingParameters()) {
					// A newline goes before a parameter only when text already exists and that
					// parameter has an amount, so the first parameter never starts with a blank
					// line.
					if (sb.length() > 0 && !TextUtils.isEmpty(param.getAmount()))
						sb.append('\n');
					sb.append(param.getDisplayText(true, "", localizer));
				}
			} else {
				// Get the dose text
				String dose = admin.getDisplayTextForAdminFieldType(AdminFieldType.Dose, localizer);
				if (!TextUtils.isEmpty(dose)) {
					sb.append(context.getString(MarStrings.dose_label));
					sb.append(": ");
					sb.append(dose);
				}
				// Get the rate text
				String rate = admin.getDisplayTextForAdminFieldType(AdminFieldType.Rate, localizer);
				if (!TextUtils.isEmpty(rate)) {
					// The comma is added only when a dose part was written; a rate alone gives
					// just "Rate: Y".
					if (sb.length() != 0)
						sb.append(", ");
					sb.append(context.getString(MarStrings.rate_label));
					sb.append(": ");
					sb.append(rate);
				}
			}
			// Dosing info
			if (sb.length() > 0) {
				hasText = true;
				holder.doseText.setVisibility(View.VISIBLE);
				holder.doseText.setText(sb.toString());
			}
		}
		// Covers both a null admin and an empty summary, so a recycled row never keeps old dose
		// text.
		if (!hasText) {
			holder.doseText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "" when there is no start time, even if an end time exists. A start and an end use
	 * the range format, and a start alone uses the start-only format.
	 */
	private String formatTimeRange(DeviceLinkInformation deviceLink, Context context) {
		String timeRange = "";
		if (deviceLink.getStartTime() != null) {
			if (deviceLink.getEndTime() != null) {
				timeRange = context.getString(MarStrings.device_time_range, localizer.formatDateTime(deviceLink.getStartTime()),
						localizer.formatDateTime(deviceLink.getEndTime()));
			}
			else {
				timeRange = context.getString(MarStrings.device_start_time, localizer.formatDateTime(deviceLink.getStartTime()));
			}
		}
		return timeRange;
	}

	private void bindDevice(AdminViewHolder holder, DeviceLinkInformation deviceLink) {
		// A blank display name counts as no device, and the time range is hidden along with the
		// name.
		if (deviceLink != null && !TextUtils.isEmpty(deviceLink.getDeviceDisplayName())) {
			Context context = holder.itemView.getContext();
			holder.deviceName.setVisibility(View.VISIBLE);
			holder.deviceName.setText(context.getString(MarStrings.device_name_format, deviceLink.getDeviceDisplayName()));
			String timeRange = formatTimeRange(deviceLink, context);
			if (timeRange.length() > 0) {
				holder.timeRange.setText(timeRange);
				holder.timeRange.setVisibility(View.VISIBLE);
			}
			else {
				holder.timeRange.setVisibility(View.GONE);
			}
		}
		else {
			holder.deviceName.setVisibility(View.GONE);
			holder.timeRange.setVisibility(View.GONE);
		}
	}

	private void bindStatusIcon(AdminViewHolder holder, Admin admin) {
		if (admin != null) {
			holder.statusIcon.updateStatusIcons(true, admin, admin.getMedication(), session);
		}
	}

	private void bindMedicationName(AdminViewHolder holder, Admin admin) {
		// Assumes getMedication() is non-null for every admin; only the name may be empty.
		if (admin != null && !TextUtils.isEmpty(admin.getMedication().getName())) {
			holder.medicationName.setVisibility(View.VISIBLE);
			holder.medicationName.setText(admin.getMedication().getName());
		}
		else {
			holder.medicationName.setVisibility(View.GONE);
		}
	}

	@Override
    public AdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new AdminViewHolder(inflater.inflate(MarLayouts.admin_list_item, parent, false));
    }

	public void setListener(OrderSelectListener listener){
		this.listener = listener;
	}

    /**
     * Caches the row's child views once, so binding avoids repeated findViewById lookups.
     */
    static class AdminViewHolder extends RecyclerView.ViewHolder {
    	public final TextView medicationName;
    	public final TextView deviceName;
    	public final TextView timeRange;
    	public final TextView doseText;
    	public final StatusIconView statusIcon;
        public AdminViewHolder(View itemView) {
            super(itemView);
            medicationName = (TextView)itemView.findViewById(MarIds.medication_name);
            deviceName = (TextView)itemView.findViewById(MarIds.device_name);
            timeRange = (TextView)itemView.findViewById(MarIds.time_range);
            doseText = (TextView)itemView.findViewById(MarIds.dose_text);
            statusIcon = (StatusIconView)itemView.findViewById(MarIds.status_icon);
        }
    }

    /**
     * Receives the order ID of a tapped row; the adapter calls it only when a listener is set and
     * the admin is non-null.
     */
    public interface OrderSelectListener{
    	void onOrderSelected(String orderID);
    }

	@Override
	public int getItemCount() {
		return admins.size();
	}
}
