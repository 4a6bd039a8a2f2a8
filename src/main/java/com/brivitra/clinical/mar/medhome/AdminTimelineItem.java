/*
 * Puts one administration on a session timeline: the entry's time, a label from AdminDescriber,
 * and a color plus lock and highlight state chosen from the admin's action. When selected, the
 * item supplies a content fragment, created once and cached. That fragment is an order details
 * view or the administration tabs view, chosen from the session's form mode. Selection
 * highlighting overrides the color, and clearing it reapplies the status color.
 */
package com.brivitra.clinical.mar.medhome;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.clinical.mar.AdminReferenceFragments;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFormMode;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import java.util.Date;

/**
 * This represents an item on a Session Timeline view.
 */
public class AdminTimelineItem extends TimelineEntry {

  private final Admin admin;
  private final AdminDescriber presenter;
  /**
   * Kept to resolve status colors whenever applyStatusColor or setSelectionHighlight runs.
   */
  private final Context context;

  // The created content fragment, cached so the same one is shown.
  private Fragment fragment;

  /**
   * Creates an instance of AdminTimelineItem
   *
   * @param time The time of the administration.
   * @param admin The administration.
   * @param activity A HaikuActivity.
   */
  public AdminTimelineItem(Date time, Admin admin, HaikuActivity activity) {
    // The timeline entry formats its time with the application's locale settings.
    super(time, ((HaikuApplication) activity.getApplication()).getLocaleSettings());

    this.context = activity;
    this.admin = admin;
    this.presenter = new AdminDescriber(admin, activity);

    applyStatusColor(admin);
  }

  /**
   * Maps the action's mapping to a color: given-type actions, held, and refused or missed each get
   * their own, and everything else uses the default. With no action the default is used too.
   * AlternativeGiven and Void also lock the entry, and Pending highlights it. These flags are only
   * ever set to true here, so reapplying the color never clears them.
   */
  private void applyStatusColor(Admin admin) {

    int primaryColorId;

    if (admin.getAction() == null) {
      primaryColorId = AdminReferenceFragments.admin_status_default;
      setPrimaryColor(context.getResources().getColor(primaryColorId));
    } else {

      switch (admin.getAction().getMapping()) {
        case Given:
        case NewBag:
        case Restarted:
        case RateChange:
        case RateVerify:
          primaryColorId = AdminReferenceFragments.admin_status_given;
          setPrimaryColor(context.getResources().getColor(primaryColorId));
          break;

        case Held:
        case AutomaticallyHeld:
          primaryColorId = AdminReferenceFragments.admin_status_held;
          setPrimaryColor(context.getResources().getColor(primaryColorId));
          break;

        case Refused:
        case Missed:
          primaryColorId = AdminReferenceFragments.admin_status_missed;
          setPrimaryColor(context.getResources().getColor(primaryColorId));
          break;

        case AlternativeGiven:
          // locked, shown with the default color
        case Void:
          setLocked(true);
          primaryColorId = AdminReferenceFragments.admin_status_default;
          setPrimaryColor(context.getResources().getColor(primaryColorId));
          break;

        case Pending:
          setHighlighted(true);
          primaryColorId = AdminReferenceFragments.admin_status_default;
          setPrimaryColor(context.getResources().getColor(primaryColorId));
          break;

        default:
          primaryColorId = AdminReferenceFragments.admin_status_default;
          setPrimaryColor(context.getResources().getColor(primaryColorId));
          break;
      }
    }
  }

  /**
   * Gets the string to be displayed in the session timeline view for the time
   * of administration.
   *
   * @return The string to be displayed.
   */
  @Override
  public String getLabel() {
    // Built by the describer from the admin, not from the entry's time.
    return presenter.getAdministeredText();
  }

  /**
   * Gets the administration.
   *
   * @return An Admin class object.
   */
  public Admin getAdmin() {
    return this.admin;
  }

  /**
   * Creates the content fragment to be displayed with the selected session
   * timeline item.
   *
   * @return The newly created fragment.
   */
  protected Fragment createContentFragment(Admin admin) {
    return AdministrationTabsFragment.newInstance(admin);

  }

  /**
   * Gets the content fragment to be displayed with the selected session
   * timeline item. If the fragment is created, returns the available
   * instance.
   *
   * @param session The session used to determine the admin form mode.
   */
  public Fragment getContentFragment(MARSession session) {
    // The form mode is read only on the first call; later calls return the cached fragment even if
    // the mode has since changed.
    if (fragment == null) {
      AdminFormMode formMode = session
          .getAdminFormMode(getAdmin().getOrderID(), getAdmin().getInstantAdministered());

      // Reference mode, or read-only when the admin is due, shows order details instead of the
      // tabs.
      if ((formMode == AdminFormMode.ReferenceMode) ||
          (formMode == AdminFormMode.ReadOnly &&
              (getAdmin() == null || getAdmin().isDue()))) {
        fragment =
            OrderDetailsFragment.newInstance(getAdmin().getOrderID(),
                getAdmin().getInstantAdministered(), true);
      } else {
        // Goes through the protected factory, which a subclass can override to supply a different
        // tab fragment.
        fragment = createContentFragment(this.getAdmin());
      }
    }
    return fragment;
  }

  public void setSelectionHighlight(boolean highlight) {

    // The selected color replaces the status color; clearing selection recomputes the color from
    // the admin rather than restoring a saved value.
    if (highlight) {
      setPrimaryColor(context.getResources().getColor(AdminReferenceFragments.admin_status_selected));
    } else {
      applyStatusColor(admin);
    }
  }

  /**
   * Marks the item as the admin being documented in the cart: it is shown highlighted.
   */
  public void setInCart(boolean inCart) {
    setHighlighted(inCart);
  }
}
