/*
 * Shows the administration times passed in for one order and relays the user's choice to its host.
 * newInstance packs the order id and times into secure arguments, and onCreateSecure unpacks them.
 * onCreateView inflates and wires the list and close button, and onResume binds the header and
 * builds the list adapter from the session's medication. Picking a time or asking for a new one
 * dismisses this dialog before calling the host. Cancelling or pressing close only asks the host
 * to dismiss.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DueTimeSelectionDialog extends NavigationAwareDialog<DueTimeSelectionDialog.Host>
    implements IMarHost, AdminTimeAdapter.AdminTimeListener
{
    public static final String TAG = DueTimeSelectionDialog.class.getName();

    private String orderId;
    private List<Date> adminTimes;
    private MedHeaderView header;
    private RecyclerView list;

    /**
     * The host supplies the session and receives the same time callbacks this dialog gets from its
     * adapter, plus dismissDialog for cancel and close.
     */
    public interface Host extends IMarHost, AdminTimeAdapter.AdminTimeListener
    {
        void dismissDialog();
    }

    public static DueTimeSelectionDialog newInstance(String orderId, ArrayList<Date> adminTimes)
    {
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onCreateSecure.
        bundle.putString("selectDueTime.orderID", orderId);
        bundle.putSerializable("selectDueTime.adminTimes", adminTimes);

        DueTimeSelectionDialog dialog = new DueTimeSelectionDialog();
        dialog.setSecureArguments(bundle);
        return dialog;
    }

    @Override
    public void onAddNewTime()
    {
        // Dismisses first, so the host handles the request with this dialog already closing.
        dismiss();
        getFragmentHost().onAddNewTime();
    }

    @Override
    public MARSession getSession()
    {
        return getFragmentHost().getSession();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Cancelling by back press or outside touch is reported to the host the same way as the
        // close button.
        getFragmentHost().dismissDialog();
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState)
    {
        super.onCreateSecure(savedInstanceState);

        Bundle args = getSecureArguments();
        // The times come back as the serialized ArrayList from newInstance and are cast unchecked
        // to List<Date>.
        orderId = args.getString("selectDueTime.orderID");
        //noinspection unchecked
        adminTimes = (List<Date>)args.getSerializable("selectDueTime.adminTimes");

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(MarLayouts.select_due_time_dialog, container, false);

        TextView title = (TextView)view.findViewById(MarIds.title);
        title.setText(MarStrings.select_due_time_title);

        header = (MedHeaderView)view.findViewById(MarIds.med_header);

        list = (RecyclerView)view.findViewById(MarIds.admin_time_list);
        list.setLayoutManager(new LinearLayoutManager(getHostActivity()));

        View closeBtn = view.findViewById(MarIds.close_button);
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getFragmentHost().dismissDialog();
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Header and adapter are bound on every resume so they reflect the current session; header
        // and list are set in onCreateView, which must run first.
        header.bindAdminSession(orderId, getSession());

        // The medication is looked up by order id in the session's map of meds.
        Medication med = getSession().getMeds().get(orderId);

        AdminTimeAdapter adapter = new AdminTimeAdapter(
            ((HaikuApplication)getHostActivity().getApplication()).getLocaleSettings(),
            getEpicConnection().getServerInfo(),
            med, adminTimes);

        // Adapter clicks come back to this dialog's onTimeSelected and onAddNewTime, which dismiss
        // and forward them to the host.
        adapter.setClickListener(this);
        list.setAdapter(adapter);
    }

    @Override
    public void onTimeSelected(Date admin)
    {
        dismiss();
        getFragmentHost().onTimeSelected(admin);
    }
}
