/*
 * Lists a medication's due times as rows, followed by one trailing add-new-time row. Each due time
 * is a key into the medication's admins map, which supplies the shown time, overdue coloring and
 * pending or due action title. Clicks go to an optional AdminTimeListener, either as a selected
 * due time or as a request to add one.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.mar.AdminTimeColors;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminTimeDisplayType;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TooltipBuilder;

import app.core.graphics.ColorUtils;

import java.util.Date;
import java.util.List;

public class AdminTimeAdapter extends RecyclerView.Adapter<AdminTimeAdapter.AdminTimeViewHolder> {

    private DateFormatter timeFormatter;
    private ServerInfo serverInfo;
    private Medication medication;
    private List<Date> dueTimes;
    /**
     * Null until setClickListener is called; while it is null, row clicks do nothing.
     */
    private AdminTimeListener listener;

    public AdminTimeAdapter(DateFormatter timeFormatter, ServerInfo serverInfo, Medication medication, List<Date> dueTimes) {
        this.timeFormatter = timeFormatter;
        this.serverInfo = serverInfo;
        this.medication = medication;
        this.dueTimes = dueTimes;
    }

    @Override
    public void onBindViewHolder(AdminTimeViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read from the holder at click time rather than captured at
                    // bind, so it follows rows that moved after binding. With 3 due times there
                    // are 4 rows, and a click on row 3 asks to add a time.
                    if (holder.getAdapterPosition() >= getItemCount() - 1) {
                        listener.onAddNewTime();
                    } else {
                        listener.onTimeSelected(dueTimes.get(holder.getAdapterPosition()));
                    }

                }
            }
        });
        Context context = holder.itemView.getContext();
        String timeText = "";
        String dueAction = "";
        boolean isOverdue = false;
        // The last row is the "add new time" entry
        if (position >= getItemCount() - 1) {
            timeText = context.getString(MarStrings.add_new_time);
        } else {
            // The due time is a key into the admins map; the row shows the admin's administered
            // instant, not the key itself.
            Admin admin = (Admin) medication.getAdmins().get(dueTimes.get(position));
            timeText = timeFormatter.formatTime(admin.getInstantAdministered());
            isOverdue = admin.getTimeDisplayType() == AdminTimeDisplayType.Overdue;
            // A pending admin shows its pending action name, which needs the server info;
            // otherwise the row shows the due action's title, or an empty string when there is
            // none.
            if (admin.isPending()) {
                dueAction = admin.getPendingActionName(serverInfo);
            } else if (admin.getDueAction() != null) {
                dueAction = admin.getDueAction().getTitle();
            }

        }

        holder.bind(timeText, dueAction, isOverdue);
    }

    @Override
    public AdminTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(MarLayouts.admin_time_item, parent, false);
        return new AdminTimeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // One extra row for adding a new time, so an empty due-time list still shows a single row.
        return dueTimes.size() + 1;
    }

    public void setClickListener(AdminTimeListener listener) {
        this.listener = listener;
    }

    public interface AdminTimeListener {
        void onTimeSelected(Date time);

        void onAddNewTime();
    }

    static protected class AdminTimeViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeText;
        public final TextView dueActionText;

        public AdminTimeViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) itemView.findViewById(MarIds.mar_admin_time_item_time);
            this.dueActionText = (TextView) itemView.findViewById(MarIds.due_action_text);
        }

        public void bind(String time, String dueAction, boolean isOverdue) {
            this.timeText.setText(time);
            // Holders are recycled, so the non-overdue branch resets the text appearance;
            // otherwise an overdue color could carry over to a later row.
            if (isOverdue) {
                this.timeText.setTextColor(ColorUtils.resolveColor(this.itemView.getContext(), MarColorIds.overdue_color));
            } else {
                this.timeText.setTextAppearance(this.itemView.getContext(), AdminTimeColors.admin_time_text_appearance);
            }

            this.dueActionText.setText(dueAction);
            TooltipBuilder builder = new TooltipBuilder();
            builder.setTitle(time);
            builder.setDescription(dueAction);
            // The tooltip repeats the time as its title and the due action as its description, and
            // it is rebuilt on every bind.
            RoverToolTipViewGroup.attachToolTip(this.itemView, builder);
        }
    }
}
