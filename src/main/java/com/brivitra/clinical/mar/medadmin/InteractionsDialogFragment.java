/*
 * A non-titled dialog that shows one order's medication header, an optional hard-stop message and
 * a child InteractionsReportFragment that does the loading and saving. The Submit, Cancel/Close
 * and Back actions forward to that child when it is attached. Without the child, they dismiss
 * directly through onAlertDismissed. The child calls back into enableSubmitButton, and through the
 * InteractionsDialogHost methods this dialog implements, which dismiss the dialog and then notify
 * its own host. The order ID, admin time and the two flags come from the arguments or from saved
 * state, under the same keys.
 */
package com.brivitra.clinical.mar.medadmin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.haiku.android.text.ContractUtils;

import java.util.Date;

/**
 * Interactions fragment dialog.
 */
public class InteractionsDialogFragment extends NavigationAwareDialog<InteractionsDialogHost> implements InteractionsDialogHost {
  public static final String TAG = InteractionsDialogFragment.class.getName();
  private String orderId;
  /**
   * False hides Submit and turns Cancel into Close, which records the alert as viewed instead of
   * canceled.
   */
  private boolean overridable;
  private boolean hasHardStop;
  private Date adminTime;
  private View rootView;
  private Button submitButton;

  /**
   * The keys written here must match the ones read in onCreateSecure and written in
   * onSaveInstanceStateSecure.
   */
  public static InteractionsDialogFragment newInstance(String orderId, Date adminTime, boolean overridable, boolean hasHardStop) {
    Bundle arguments = new Bundle();
    arguments.putString("InteractionsDialogFragment.order_id", orderId);
    arguments.putSerializable("InteractionsDialogFragment.admin_time", adminTime);
    arguments.putBoolean("InteractionsDialogFragment.overridable", overridable);
    arguments.putBoolean("InteractionsDialogFragment.has_hard_stop", hasHardStop);
    InteractionsDialogFragment fragment = new InteractionsDialogFragment();
    ContractUtils.attachArguments(fragment, arguments);
    return fragment;
  }

  /**
   * The report fragment decides whether a Canceled status must be saved. With no report attached
   * there is nothing to record, so the dialog only dismisses.
   */
  private void onCancelClicked() {
    InteractionsReportFragment reportFragment = (InteractionsReportFragment) getChildFragmentManager().findFragmentById(MarIds.report_container);
    if (reportFragment != null) {
      reportFragment.onCancelRequested();
    } else {
      onAlertDismissed(orderId);
    }
  }

  /**
   * Same routing as onCancelClicked, but the report records a Viewed status.
   */
  private void onCloseClicked() {
    InteractionsReportFragment reportFragment = (InteractionsReportFragment) getChildFragmentManager().findFragmentById(MarIds.report_container);
    if (reportFragment != null) {
      reportFragment.onViewedRequested();
    } else {
      onAlertDismissed(orderId);
    }
  }

  /**
   * Dismisses before notifying, so the host never handles the result while this dialog is still
   * showing.
   */
  @Override
  public void onAlertDismissed(String orderId) {
    dismiss();
    getFragmentHost().onAlertDismissed(orderId);
  }

  /**
   * Called by the report fragment once interactions load without a hard stop, and again after a
   * failed save.
   */
  public void enableSubmitButton() {
    submitButton.setEnabled(true);
  }

  @Override
  public MARSession getSession() {
    return getFragmentHost().getSession();
  }

  @Override
  public void onAlertOverridden(String orderId) {
    dismiss();
    getFragmentHost().onAlertOverridden(orderId);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Touching outside cannot close the dialog, so every exit goes through Cancel, Close or Back,
    // which record a status.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override
  public void onCreateSecure(Bundle savedInstanceState) {
    super.onCreateSecure(savedInstanceState);
    Bundle bundle;
    // Saved state wins over the original arguments when the fragment is recreated.
    if (savedInstanceState != null) {
      bundle = savedInstanceState;
    } else {
      bundle = getSecureArguments();
    }
    orderId = bundle.getString("InteractionsDialogFragment.order_id");
    adminTime = (Date) bundle.getSerializable("InteractionsDialogFragment.admin_time");
    overridable = bundle.getBoolean("InteractionsDialogFragment.overridable");
    hasHardStop = bundle.getBoolean("InteractionsDialogFragment.has_hard_stop");
    setStyle(STYLE_NO_TITLE, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(MarLayouts.interactions_dialog, container, false);
    submitButton = rootView.findViewById(MarIds.submit_button);
    submitButton.setText(getString(MarStrings.submit));
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InteractionsReportFragment reportFragment = (InteractionsReportFragment) getChildFragmentManager().findFragmentById(MarIds.report_container);
        if (reportFragment != null) {
          reportFragment.showAlertDialog();
          // Disabled while the override alert is open, so it cannot be submitted twice. The report
          // re-enables it if the save fails.
          submitButton.setEnabled(false);
        }
      }
    });
    // Starts disabled until the report loads without a hard stop.
    submitButton.setEnabled(false);
    Button cancelButton = rootView.findViewById(MarIds.cancel_button);
    cancelButton.setText(getString(MarStrings.cancel));
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCancelClicked();
      }
    });
    // Replacing the listener as well as the label means Close records a Viewed status rather than
    // Canceled.
    if (!overridable) {
      submitButton.setVisibility(View.GONE);
      cancelButton.setText(MarStrings.close);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onCloseClicked();
        }
      });
    }
    return rootView;
  }

  /**
   * Binds the title, the medication header and the hard-stop message each time the dialog resumes,
   * then attaches the report if it is absent.
   */
  @Override
  public void onResume() {
    super.onResume();
    ((TextView) rootView.findViewById(MarIds.dialog_title)).setText(MarStrings.interactions_title);
    ((MedHeaderView) rootView.findViewById(MarIds.med_header)).bindAdministration(orderId, adminTime, getHaikuActivity(), getSession());
    ((TextView) rootView.findViewById(MarIds.hard_stop_message)).setVisibility(hasHardStop ? View.VISIBLE : View.GONE);

    FragmentManager manager = getChildFragmentManager();
    Fragment fragment = manager.findFragmentByTag(InteractionsReportFragment.TAG);

    // After recreation the report is found again by its tag, so it is added only once and never
    // stacked.
    if (fragment == null) {
      Fragment report = InteractionsReportFragment.newInstance(orderId, hasHardStop);

      ((ViewGroup) rootView.findViewById(MarIds.report_container)).removeAllViews();

      FragmentTransaction t = getChildFragmentManager().beginTransaction();

      t.add(MarIds.report_container, report, InteractionsReportFragment.TAG);

      t.commit();
    }
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of Back is consumed, and it takes the same route as the visible button.
        // Returning true keeps the dialog from cancelling itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          if (overridable) {
            onCancelClicked();
          } else {
            onCloseClicked();
          }
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Saves under the same keys that onCreateSecure reads back first.
   */
  @Override
  public void onSaveInstanceStateSecure(Bundle outState) {
    super.onSaveInstanceStateSecure(outState);
    outState.putString("InteractionsDialogFragment.order_id", orderId);
    outState.putSerializable("InteractionsDialogFragment.admin_time", adminTime);
    outState.putBoolean("InteractionsDialogFragment.overridable", overridable);
    outState.putBoolean("InteractionsDialogFragment.has_hard_stop", hasHardStop);
  }
}
