/*
 * Shows the MAR's BPA alert dialog with a medication header placed above the alert content.
 * showMarBpaDialog builds the base BPA arguments, adds the optional order ID and administration
 * instant, and shows one fragment under TAG. onCreate reads those values back, onCreateView adds a
 * MedHeaderView to the base content, and onResume binds that header using the session from the
 * fragment host. The host type must implement both BpaCallbacks and IMarHost, because getSession
 * casts to both.
 */
package com.brivitra.clinical.mar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.bpa.AlertGroupDataModel;
import app.bpa.BpaCallbacks;
import app.bpa.BpaDialogFragment;

import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;

import java.util.Date;

/**
 * BPA dialog fragment for the MAR, showing a medication header above the alert content.
 */
public class MarBpaDialogFragment<T extends BpaCallbacks & IMarHost> extends BpaDialogFragment<T> implements IMarHost{

    /** Tag associated with this fragment. */
    public static final String TAG = MarBpaDialogFragment.class.getName();
    /**
     * Argument key for the administration's order ID. It is written only when an Admin is passed,
     * so a read in onCreate yields null otherwise.
     */
    private static final String ORDER_ID = "com.brivitra.clinical.mar.marbpadialogfragment.orderid";
    /**
     * Argument key for the administration instant, stored as a Serializable Date.
     */
    private static final String ADMIN_TIME = "com.brivitra.clinical.mar.marbpadialogfragment.admintime";

    /**
     * Order ID from the arguments; null when the dialog was shown without an administration.
     */
    private String orderId;
    private Date administeredTime;
    /**
     * Created in onCreateView, so it is null until the view exists; onResume relies on view
     * creation having run first.
     */
    private MedHeaderView headerView;

    /**
     * Shows a MAR Bpa Dialog Fragment
     * @param data The Data Model for Alert Group
     * @param administration (Optional) The admin being targeted
     * @param fm The fragment manager
     */
    public static void showMarBpaDialog(AlertGroupDataModel data, Admin administration, FragmentManager fm) {

        // Check if we already have this dialog showing
        if (fm.findFragmentByTag(TAG) != null) {
            // Only one dialog under TAG is attached at a time, so a second call while one is
            // showing drops the new alert data without showing it.
            return;
        }

        // Add additional args (if any) to the base BPA Dialog Init args
        Bundle args = BpaDialogFragment.newArguments(data, false);
        // With a null administration, neither key is set, and the header is later bound with a
        // null order ID and a null time.
        if(administration != null){
            args.putString(ORDER_ID, administration.getOrderID());
            args.putSerializable(ADMIN_TIME, administration.getInstantAdministered());
        }

        // Finally build the fragment and show it
        MarBpaDialogFragment<?> fragment = new MarBpaDialogFragment<>();
        fragment.setArguments(args);
        // Shown under TAG so that the findFragmentByTag check above can detect this instance on a
        // later call.
        fragment.show(fm, TAG);
    }

    @Override
    public MARSession getSession() {
        // The double cast relies on the bound T extends BpaCallbacks & IMarHost; a host lacking
        // IMarHost fails here with a ClassCastException.
        return ((IMarHost) (BpaCallbacks)getFragmentHost()).getSession();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            // The fragment is always created through showMarBpaDialog with arguments, so missing
            // arguments mean it was built some other way, and it fails at once.
            throw new IllegalStateException("Arguments to " + getClass().getName() + " must not be null");
        }
        orderId = getArguments().getString(ORDER_ID);
        // The cast matches putSerializable in showMarBpaDialog, which stores the Date from
        // getInstantAdministered.
        administeredTime = (Date) getArguments().getSerializable(ADMIN_TIME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        headerView = new MedHeaderView(getContext());
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is handed to the base class's addContent after its view is built, so it
        // appears with the alert content.
        addContent(headerView);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bound on every resume rather than once, so the header reflects the current session each
        // time the dialog returns to the foreground.
        headerView.bindAdministration(orderId, administeredTime, getHaikuActivity(), getSession());
    }
}
