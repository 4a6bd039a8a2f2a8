/*
 * Runs the single-admin medication workflow for feedings, supplying a feedings session, a
 * flowsheet barcode-scan home screen, a pager list and the feedings title. A scan for an order
 * while the cart holds admins adds the scan's extra info to the matching admin, refreshes the home
 * page and shows a confirmation toast. Any other scan goes to the base class. openFlowsheet pushes
 * a flowsheet template screen for the given orders and administration date.
 */
package com.brivitra.clinical.mar;

import android.widget.Toast;

import com.brivitra.clinical.flowsheets.FlowsheetsTemplateHostFragment;
import com.brivitra.clinical.flowsheets.FlowsheetsBaseFragment.SettingsContext;
import com.brivitra.clinical.mar.medhome.FlowsheetBarcodeScanHost;
import com.brivitra.clinical.mar.medhome.MedHomeFragment;
import com.brivitra.clinical.mar.medhome.SingleAdminHomeFragment;
import com.brivitra.clinical.mar.medlist.MarPagerFragment;
import com.brivitra.clinical.mar.medlist.MedListFragment;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.feedings.FeedingsSession;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.communication.EpicSettings;

import java.util.ArrayList;
import java.util.Date;

public class FeedingsMarFragment extends SingleAdminFragment {

    @Override
    public void openAdminFromScan(OrderScanData result) {
        // A null result, an empty cart or an order id not in the cart falls through to the base
        // class handling.
        Admin admin = result == null ? null : getSession().getCart().getAdmins().get(result.getOrderID());
        if (admin != null) {
            admin.addAdminAdditionalInfo(result.getAdditionalInfo());
            admin.updateWasFullyScanned();
            SingleAdminHomeFragment medHome = (FlowsheetBarcodeScanHost)(getChildFragmentManager().findFragmentByTag(getMedHomeTag()));
            // The home fragment may not be attached under its tag, so it is looked up and
            // null-checked.
            if (medHome != null) {
                medHome.refreshCurrentPage();
            }
            Toast.makeText(getContext(), MarStrings.SCAN_RECORDED, Toast.LENGTH_SHORT).show();
        } else {
            super.openAdminFromScan(result);
        }
    }

    @Override
    protected RoverSessionType getSessionType() {
        return RoverSessionType.Feedings;
    }

    @Override
    public BarcodeScanContext getBarcodeScanContext() {
        return BarcodeScanContext.Flowsheet;
    }
    @Override
    protected MARSession createSession(EpicSettings settings) {
        return new FeedingsSession(settings);
    }

    @Override
    protected Class<? extends MedHomeFragment> getMedHomeClass() {
        return FlowsheetBarcodeScanHost.class;
    }

    @Override
    protected Class<? extends MedListFragment> getMedListClass() {
        return MarPagerFragment.class;
    }

    @Override
    public int getTitleResource() {
        return MarStrings.FEEDINGS_TITLE;
    }

    public void openFlowsheet(ArrayList<String> orderIDs, Date administrationDate) {

        // The identifier carries only the order ids; its first argument is left null.
        FltIdentifier identifier = new FltIdentifier(null, orderIDs);

        // The fragment's class name is also passed as its tag.
        this.pushFragment(FlowsheetsTemplateHostFragment.class,
                FlowsheetsTemplateHostFragment.newPropertiesArgs(
                identifier,
                administrationDate,
                true,
                false,
                true,
                new FlowsheetsSession(),
                SettingsContext.Feedings
        ), FlowsheetsTemplateHostFragment.class.getName());
    }
}
