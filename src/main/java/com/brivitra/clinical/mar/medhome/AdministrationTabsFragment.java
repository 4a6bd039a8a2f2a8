/*
 * Shows one administration's tabs and quick-doc fields in a list. Only the order ID and
 * administration time travel in the arguments. Once the activity exists, the fragment finds the
 * matching Admin, first in the cart and then in the session's meds, and builds an
 * AdministrationTabsAdapter for it. Listener callbacks and user search results change that Admin
 * directly, then redraw the list and clear the host's busy flag. onCreateView runs before
 * onActivityCreated, so the list view exists when the adapter is attached.
 */
package com.brivitra.clinical.mar.medhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.medadmin.adminDetails.MARUserSearchDialogFragment;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AdminFormMode;
import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A fragment responsible for presenting the administration tabs list for a
 * selected administration.
 */
public class AdministrationTabsFragment extends
    BaseFragment<Object, AdministrationTabsHost>
    implements IMarHost, MARUserSearchDialogFragment.Callback {

  /**
   * Keys are prefixed with the class name so they don't collide with other argument entries.
   */
  private static final String ADMIN_TIME = AdministrationTabsFragment.class.getName() + ".adminTime";
  private static final String ORDER_ID = AdministrationTabsFragment.class.getName() + ".orderId";

  /**
   * Stays null when no matching admin is found; then no adapter is set and the list stays empty.
   */
  @Nullable
  private Admin admin;
  private LinearLayout scanCountContainer;
  private RecyclerView itemList;
  /**
   * Set only together with admin; updateBarcodeCount reads it to choose which scan count to show.
   */
  private AdminFormMode formMode;
  private TextView scanCountText;

  /**
   * @return A new instance of {@link AdministrationTabsFragment}.
   */
  @NonNull
  public static Fragment newInstance(@NonNull Admin admin) {

    AdministrationTabsFragment fragment = new AdministrationTabsFragment();

    // Only lookup keys are stored, not the Admin, so the fragment resolves the current Admin from
    // the session whenever it is created.
    Bundle args = buildArguments(admin);

    fragment.setArguments(args);

    return fragment;
  }

  @Nullable
  private Admin findAdmin(@NonNull String orderId, @NonNull Date adminTime) {

    // An admin in the cart wins only if it is for the same time; otherwise the admin recorded on
    // the session's medication at that exact time is used, which may be null.
    Admin administered = getFragmentHost().getSession().getCart().getAdmins().get(orderId);

    if ((administered == null) ||
        (!administered.getInstantAdministered().equals(adminTime))) {
      administered =
          getFragmentHost().getSession().getMeds().get(orderId).getAdmins().get(adminTime);
    }

    return administered;
  }

  /**
   * The callbacks use the admin field, which is non-null here because the listener is created only
   * by setupAdapter, after admin is found.
   */
  private AdministrationTabsAdapter.QuickDocListener createTabsListener() {
    return new AdministrationTabsAdapter.QuickDocListener() {

      @Override
      public void onTabSelected(AdministrationTab adminTab) {
        getFragmentHost().openAdministrationTab(adminTab, admin.getInstantAdministered());
      }

      @Override
      public void onFieldSelected(AdminFieldType field) {

        MARUserSearchDialogFragment
            .Launcher
            .show(admin,
                field,
                getContext(),
                getChildFragmentManager());
      }

      @Override
      public void onFieldValueChanged(AdminFieldType field, Object value) {

        // The adapter's items are not rebuilt; the redraw shows the change because the rows read
        // from the same Admin object just updated.
        admin.setProperty(field, value);
        refreshAdapter();
      }
    };
  }

  public static Bundle buildArguments(Admin administered) {

    Bundle result = new Bundle();

    result.putString(ORDER_ID, administered.getOrderID());
    result.putSerializable(ADMIN_TIME, administered.getInstantAdministered());

    return result;
  }

  private void setupAdapter() {

    // Quick-doc fields are offered only in admin mode, and getQuickDocFields returns an empty list
    // unless overridden, so by default only tabs are listed.
    List<AdministrationTab> tabs = admin.getAdministrationTabs(getSession());
    List<AdminFieldType> quickDocFields = Collections.emptyList();

    if (admin.isInAdminMode()) {
      quickDocFields = getQuickDocFields();
    }

    itemList.setAdapter(new AdministrationTabsAdapter(getHaikuActivity(),
        getSession(),
        admin,
        formMode,
        tabs,
        quickDocFields,
        (getHaikuApplication()).getLocaleSettings(),
        createTabsListener()));
  }

  private void refreshAdapter() {

    // Skipped when the admin was never found and no adapter exists; the busy flag is still
    // cleared.
    if (itemList.getAdapter() != null) {
      itemList.getAdapter().notifyDataSetChanged();
    }

    getFragmentHost().setBusy(false);
  }

  protected List<AdminFieldType> getQuickDocFields() {
    return Collections.emptyList();
  }

  public void updateBarcodeCount() {

    // Runs only for feeding orders; for other orders the container keeps whatever visibility the
    // layout gave it.
    if ((admin != null) && admin.getMedication().getIsFeedingOrder()) {
      // In AdminMode the count comes from the current scans, otherwise from the previous session.
      // For example, 3 scans shows the container with text for 3, while 0 hides it.
      int barcodes =
          (formMode == AdminFormMode.AdminMode) ?
              admin.getNumberOfBarcodesScanned(true) : admin.getScansFromPreviousSession();
      if (barcodes > 0) {
        scanCountContainer.setVisibility(View.VISIBLE);
        scanCountText.setText(getString(MarStrings.barcodes_scanned_count, Integer.toString(barcodes)));
      } else {
        scanCountContainer.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onUserSelected(Record record) {
    // Records documentation on behalf of the selected user, then redraws so the rows reflect it.
    admin.setDocForAnotherUser(record);
    refreshAdapter();
  }

  @Override
  public MARSession getSession() {
    return getFragmentHost().getSession();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The object returned by getActivity() must implement IRoverContext; otherwise an IllegalStateException
    // names its class.
    if (!(getActivity() instanceof IRoverContext)) {
      throw new IllegalStateException(getActivity().getClass().getSimpleName() + " must implement "
          + IRoverContext.class.getSimpleName());
    }

    String orderId = getArguments().getString(ORDER_ID);
    Date adminTime = (Date) getArguments().getSerializable(ADMIN_TIME);

    admin = findAdmin(orderId, adminTime);
    if (admin != null) {
      // The form mode is looked up with the same order ID and time used to find the admin.
      formMode = getSession().getAdminFormMode(orderId, adminTime);

      setupAdapter();
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View contentView =
        inflater.inflate(MarLayouts.administration_tabs_fragment, container, false);
    scanCountContainer = contentView.findViewById(MarIds.scan_count_container);
    scanCountText = scanCountContainer.findViewById(MarIds.scan_count_text);
    itemList = contentView.findViewById(MarIds.item_list);
    itemList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    itemList.setHasFixedSize(true);
    itemList.addItemDecoration(
        new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

    // The content view is handed to BaseFragment; the view actually returned comes from
    // super.onCreateView.
    setContentView(contentView);
    showContent();

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshed on every resume so the count reflects scans made while the fragment was not
    // showing.
    updateBarcodeCount();
  }
}
