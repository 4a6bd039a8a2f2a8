/*
 * Shows one medication order on the administration screen: a header with name, dose or rate, route
 * and frequency, a timeline of recent and upcoming administrations, and a content area that
 * switches between a pager of per-administration pages and an order-details form for a new
 * administration. onCreate reads the order ID and time from the bundle made by createArguments,
 * onActivityCreated resolves the medication from the session, and onStart builds the match handler
 * and barcode matcher before reloadView refreshes form mode, header, pager, timeline and menu in
 * that order. Barcode scanning runs only while no blocking dialog or fragment is open; each action
 * that opens one stops it, and alert and dialog callbacks restart it. RN verification goes from
 * the menu item through an optional linked-orders question, then authentication or a confirmation,
 * an optional second verifier, and a service request whose response marks the medications
 * verified.
 */
package com.brivitra.clinical.mar.medhome;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeScanInterface;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.alerts.administration.YesNoCancelAlert;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.components.views.StopHandView;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.controls.timeline.TimelineListener;
import com.brivitra.clinical.controls.timeline.TimelinePanelView;
import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarActionListener;
import com.brivitra.clinical.mar.MarBarcodeFragment;
import com.brivitra.clinical.mar.MarBarcodeMatchHandler;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.MessageCallback;
import com.brivitra.clinical.mar.StatusIconView;
import com.brivitra.clinical.mar.medadmin.InteractionsDialogFragment;
import com.brivitra.clinical.mar.medadmin.InteractionsDialogHost;
import com.brivitra.clinical.mar.RemoveAdminsCallback;
import com.brivitra.clinical.mar.medadmin.PreAdminValidationsFragment;
import com.brivitra.clinical.mar.rxmessage.RxMessageFragment;
import com.brivitra.clinical.mar.services.RnVerify;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFormMode;
import com.brivitra.clinical.model.mar.AdminInstructionsViewed;
import com.brivitra.clinical.model.mar.AdminOutsideTimeLimit;
import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.ClientSource;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.LinkedOrderType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.measurables.AbstractMeasurable;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.TooltipBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Medication Administration Home
 */
public class MedHomeFragment extends BaseFragment<Object, MedHomeHost> implements AdministrationTabsHost, InteractionsDialogHost, MarActionListener, AdminTimeHost,
    MessageCallback, AuthenticationWorkflowFragment.WorkflowListener, RemoveAdminsCallback {

   /**
    * Timeline of administration dates; its item list is also the page list of the admin pager, so
    * a timeline position and a pager page index mean the same item.
    */
   TimelinePanelView timelinePanel;
   LinearLayout formLayout;
   LinearLayout footerLayout;
   /**
    * Pager of per-administration content pages; swiping is turned off while this order has an
    * administration in the cart.
    */
   SwipeControlledViewPager adminPager;
   /**
    * Form mode for the order at adminTime, recomputed from the session whenever the selected time
    * changes; it drives the footer, the menu items and the action button.
    */
   AdminFormMode formMode;

   /**
    * Menu from the last onCreateOptionsMenu; null when the host suppresses the menu or after
    * onPause, and then updateOptionsMenu skips all item updates.
    */
   Menu optionsMenu;
   protected Medication medication;
   protected BarcodeMatcher barcodeMatcher;
   protected Context context;

   /**
    * Created once when the fragment is constructed and reused each time barcode receiving starts.
    */
   private final BarcodeScanInterface barcodeListener = createBarcodeListener();
   private DateFormatter appServices;
   private MeasurableLocalizer measurableLocalizer;
   private ViewAnimator contentAnimator;
   /**
    * Cleared in onCreate; setBusy fills the header views and tooltip only while this is false.
    */
   private boolean detailsPopulated;
   private FrameLayout fragmentContainer;

   /**
    * Keeps startBarcodeReceiving from registering the listener a second time; stopBarcodeReceiving
    * clears it on every call.
    */
   private boolean receivingBarcodes;

   /**
    * Set to CreateNewAdmin when a new administration is requested, so populateTimeline shows the
    * new-admin form instead of focusing a timeline item; a cart administration clears it.
    */
   private PendingAction pendingAction;

   /**
    * The ID of the medication order associated with this med home state.
    */
   protected String orderId;

   /**
    * The time of the medication administration selected for this med home.
    */
   private Date adminTime;

   /**
    * Restored from the bundle in onCreate and written back in onSaveInstanceState.
    */
   private boolean isScanned;

   /**
    * Built in onStart for the current order; the barcode matcher is created around it and
    * onDataReady is registered as its listener.
    */
   private MarBarcodeMatchHandler medicationPresenter;
   /**
    * Times whose administration instructions were viewed; a null time is stored as
    * Date(Long.MIN_VALUE) because refreshInstructions looks up that same key for null.
    */
   private Set<Date> viewedInstructionTimes = new HashSet<>();
   /**
    * Action the footer button runs; starts as Other and is set by updateOptionsMenu from the
    * selection and form mode.
    */
   private PendingAction clickAction = PendingAction.Other;

   private LinearLayout headerLayout;
   private TextView summaryText;
   private Button actionButton;
   private StopHandView stopHandView;
   /**
    * Alert manager for the most recent RN-verify question; replaced for each new alert and
    * dismissed in onPause.
    */
   private AlertManager alertPresenter;
   /**
    * True while the second sign-in of a dual RN verification is in progress; cleared when
    * authentication is cancelled or backed out of.
    */
   private boolean dualRnVerify;
   private String rnVerifySubtitle;
   /**
    * Answer to the linked-orders question; makes getUnverifiedMedications return either the
    * unverified linked orders or this order alone, both for the request and for marking the
    * result.
    */
   private boolean shouldVerifyAllLinked;
   /**
    * User ID from an authentication that finished while the fragment was not added; onStart
    * resumes verification with it and clears it.
    */
   private String pendingRnUserId;
   /**
    * Second verifier's user ID, set only during dual verification and sent with the verify
    * request.
    */
   private String rnUserId;

   /**
    * Default constructor, builds an empty MedHomeFragment.
    */
   public MedHomeFragment() {

   }

   /**
    * Replaces the primary clip with a single space, so text copied before this screen opened is no
    * longer on the clipboard; called from onCreate.
    */
   private void clearClipboard() {
      ClipboardManager clipboard = (ClipboardManager) getHaikuActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("blank label", " ");
      clipboard.setPrimaryClip(clip);
   }

   /**
    * Begins the second sign-in: stops scanning, sets dual mode and its subtitle, and because
    * dualRnVerify is now true, requestRnAuth always opens authentication instead of the
    * confirmation alert.
    */
   private void startDualRnVerify() {
      stopBarcodeReceiving();
      dualRnVerify = true;
      rnVerifySubtitle = getActivity().getString(MarStrings.dual_rn_verify_subtitle);
      requestRnAuth();
   }

   /**
    * Creates an arguments bundle for passing into the med home fragment with standard values filled in.
    *
    * @param orderId          The ID of the medication order associated to the medication administration home.
    * @param adminTime        The time of the medication administration selected for this med home.
    * @return A {@link java.util.Bundle} conforming to the strictures of this fragment.
    */
   public static Bundle createArguments(String orderId, Date adminTime) {
      // These keys match the ones read in onCreate and written in onSaveInstanceState, so
      // arguments and saved state are parsed the same way.
      Bundle arguments = new Bundle();

      // Order ID
      arguments.putString("com.brivitra.clinical.mar.medhome.orderID", orderId);

      // Admin Time
      arguments.putSerializable("com.brivitra.clinical.mar.medhome.adminTime", adminTime);

      return arguments;
   }

   /**
    * With linked orders, looks up each linked ID in the session's medications and keeps those
    * found and not yet RN verified, skipping empty IDs and missing entries; without, returns this
    * medication alone, verified or not. Example: linked IDs A, B and an empty string, with A
    * already verified, gives just B.
    */
   private ArrayList<Medication> getUnverifiedMedications(boolean hasLinkedOrders) {
      ArrayList<Medication> unverifiedMeds = new ArrayList<>();
      if (hasLinkedOrders) {
         for (String id : medication.getLinkedOrders()) {
            Medication med = (Medication) getSession().getMeds().get(id);
            if (!TextUtils.isEmpty(id) && med != null && !med.isRnVerified()) {
               unverifiedMeds.add(med);
            }
         }
      } else {
         unverifiedMeds.add(medication);
      }
      return unverifiedMeds;
   }

   /**
    * Only Yes or No continue; Cancel does nothing. If RN authentication isn't required, the alert
    * itself served as the first confirmation, so dual-verify orders go to the second sign-in and
    * others are sent at once; otherwise authentication is requested.
    */
   private void onLinkedOrdersAlertResult(AlertResult result, AlertModel alert, List alertOutcomes) {
      if (result == AlertResult.Yes || result == AlertResult.No) {
         shouldVerifyAllLinked = result == AlertResult.Yes;
         if (!getSession().getPatientSettings().getRNAuthRequired()) {
            if (medication.getRequireDualVerify()) {
               startDualRnVerify();
            } else {
               verifyMedications();
            }
         } else {
            requestRnAuth();
         }
      }
   }

   private void onActionButtonClick(View view) {
      runClickAction(clickAction);
   }

   /**
    * Hides the progress shown when a barcode arrived, then resumes scanning only if no blocking
    * dialog or fragment is open.
    */
   private void onDataReady() {
      hideProgressDialog();
      if (isReadyForData()) {
         startBarcodeReceiving();
      }
   }

   /**
    * Only Yes continues: dual-verify orders go on to a second sign-in, others are sent for
    * verification straight away.
    */
   private void onMedicationAlertResult(AlertResult result, AlertModel alertModel, List outcomes) {
      if (result == AlertResult.Yes) {
         if (medication.getRequireDualVerify()) {
            startDualRnVerify();
         } else {
            verifyMedications();
         }
      }
   }

   /**
    * Message is the intro text, each unverified linked medication's name on its own line, then the
    * question. The yes/no/cancel alert appears only for two or more unverified medications; with
    * zero or one it goes straight to requestRnAuth and shouldVerifyAllLinked keeps its earlier
    * value.
    */
   private void showLinkedOrdersAlert() {
      StringBuilder message = new StringBuilder();
      int unverifiedMedsCount = 0;
      ArrayList<Medication> unverifiedMeds = getUnverifiedMedications(true);
      message.append(getActivity().getString(MarStrings.rn_verify_linked_orders_message));
      for (Medication med : unverifiedMeds) {
         unverifiedMedsCount++;
         message.append(med.getName());
         message.append("\n");
      }
      message.append(getActivity().getText(MarStrings.rn_verify_linked_orders_question));
      if (unverifiedMedsCount > 1) {
         YesNoCancelAlert alert = new YesNoCancelAlert(context, message.toString(), getString(MarStrings.rn_verify_linked_orders_title), AlertSeverity.Important);
         alertPresenter = new AlertManager(getHaikuActivity(), this::onLinkedOrdersAlertResult);
         alertPresenter.enqueueAlert(alert);
      } else {
         requestRnAuth();
      }
   }

   /**
    * Needs medicationPresenter to exist already, which onStart ensures by creating it first.
    */
   private BarcodeMatcher createBarcodeHandler() {
      return getFragmentHost().createBarcodeMatcher(medicationPresenter);
   }

   /**
    * Saves that the admin instructions were viewed if needed, and refreshes the header.
    * @param time The time of the administration, if an existing one was selected.
    */
   private void refreshInstructions(Date time) {
      // Saves only when this time was recorded as viewed (null looks up the Long.MIN_VALUE key)
      // and it equals the selected adminTime, with both null counting as equal. Example:
      // onAdminTimeChanged(T) while adminTime is T saves; while adminTime is null it does not.
      if (!(time == null ? viewedInstructionTimes.contains(new Date(Long.MIN_VALUE)) : viewedInstructionTimes.contains(time))
         || !((time == null && adminTime == null) || (time != null && time.equals(adminTime)))) {
         // Nothing to save unless the instructions for this time were viewed
         // and this time is the currently selected one.
      } else {
         // The save runs only while the fragment is resumed.
         if (isResumed()) {
            AdminInstructionsViewed.saveAdminInstructionsViewed(this.getEpicConnection(), medication, getFragmentHost().getSession().getMarState(), this);
         }
      }

      // setBusy throws before onCreateView has set the header, so the header refresh is skipped
      // until then.
      if (headerLayout != null) {
         setBusy(false);
      }
   }

   private void runClickAction(PendingAction clickAction) {
      // Cleared first so that only a new CreateNewAdmin request survives into the next
      // populateTimeline.
      pendingAction = null;

      switch (clickAction) {
         case CreateNewAdmin:
            // Remembered so that populateTimeline shows the new-admin form instead of focusing an
            // existing item after the host reloads.
            pendingAction = PendingAction.CreateNewAdmin;
            getFragmentHost().openAdminDetail(orderId, null);
            break;
         case AdminAtTime:
            // Open the form for the administration at the selected time
            getFragmentHost().openAdminDetail(orderId, timelinePanel.getSelectedItem().getDate());
            break;
         case EditAtTime:
            // Open the form to edit the administration
            getFragmentHost().openAdminEdit(orderId, timelinePanel.getSelectedItem().getDate());
            break;
         case CancelAdmin:
            // The calling class name is passed as the origin for the order scan.
            cancelAdmin(this.getClass().getName());
            break;
         case ViewInteractions:
            // Scanning stays off while the dialog is shown, because isReadyForData returns false
            // while the dialog's tag is present.
            stopBarcodeReceiving();
            showInteractionsDialog();
            break;
         case SendRxMessage:
            stopBarcodeReceiving();
            getFragmentHost().onBarcodeScanned(orderId);
            break;
         case RnVerify:
            stopBarcodeReceiving();
            rnVerifySubtitle = getActivity().getString(MarStrings.rn_verify_subtitle);
            // Orders without linked orders go straight to authentication or confirmation; linked
            // ones first ask whether to include the linked orders.
            if (medication.getLinkedOrderType() == LinkedOrderType.None) {
               requestRnAuth();
            } else {
               showLinkedOrdersAlert();
            }
            break;
         case Other:
         default:
            // Also reached for any menu item onOptionsItemSelected doesn't handle, and by the
            // footer button while clickAction is still Other.
            Toast.makeText(context, "Not implemented", Toast.LENGTH_SHORT).show();
      }
   }

   /**
    * Confirmation used in place of authentication when the patient settings don't require RN
    * sign-in; Yes continues to verification.
    */
   private void showMedicationAlert() {
      YesNoAlert alert = new YesNoAlert(context, medication.getName(), getString(MarStrings.rn_verify_confirm), AlertSeverity.Important);
      alertPresenter = new AlertManager(getHaikuActivity(), this::onMedicationAlertResult);
      alertPresenter.enqueueAlert(alert);
   }

   /**
    * Authentication is used when patient settings require it or during the dual step; its outcome
    * comes back through onSubmit, onCancelled or onBackRequested.
    */
   private void requestRnAuth() {
      if (getSession().getPatientSettings().getRNAuthRequired() || dualRnVerify) {
         MedHomeHost fragmentHost = getFragmentHost();
         fragmentHost.startAuthentication(this, rnVerifySubtitle, dualRnVerify, AuthenticationRequirement.RoverMedicationAdministration);
      } else {
         showMedicationAlert();
      }
   }

   /**
    * For a dual-verify order, the first sign-in only starts the second; the second stores its user
    * ID and sends the request. Orders without dual verify are sent right away with rnUserId
    * unchanged.
    */
   private void startVerification(String userId) {
      if (medication.getRequireDualVerify() && dualRnVerify == false) {
         startDualRnVerify();
      } else {
         if (dualRnVerify) {
            this.rnUserId = userId;
         }
         verifyMedications();
      }
   }

   /**
    * One request covers the medications chosen by shouldVerifyAllLinked; the response is handled
    * by rnVerifyFinished.
    */
   private void verifyMedications() {
      RnVerify.sendRnVerify(getEpicConnection(), getUnverifiedMedications(shouldVerifyAllLinked), getSession().getMarState(), rnUserId, this);
   }

   private void initAdminTime() {
      // Order of precedence: the cart administration's time, then an adminTime already given in
      // the arguments, then the medication's default time, then the first administration scheduled
      // in the current hour; otherwise adminTime stays null.
      Admin admin = (Admin) getFragmentHost().getSession().getCart().getAdmins().get(orderId);
      if (admin != null) {
         // If we have an admin, the pager will center on that.
         adminTime = admin.getInstantAdministered();
      } else if (adminTime == null) {
         // Check if we have a default start time. If so pass that in.
         if (medication.getDefaultAdminTime() != null) {
            adminTime = medication.getDefaultAdminTime();
         } else {
            admin = medication.firstScheduledAdminInCurrentHour();
            if (admin != null) {
               adminTime = admin.getInstantAdministered();
            }
         }
      }
   }

   /**
    * A new adapter is set on each call, since onStop detaches it; earlier page-change listeners
    * are cleared so repeated reloads don't stack callbacks.
    */
   private void setupPager() {
      if (adminPager == null) {
         throw new IllegalStateException("This method must be called after onCreateView() fragment lifecycle method");
      }
      AdminPagerAdapter adapter = new AdminPagerAdapter(this.getChildFragmentManager());
      adminPager.setAdapter(adapter);
      adminPager.clearOnPageChangeListeners();
      adminPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrollStateChanged(int state) {
            // We do nothing here
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // We do nothing here
         }

         @Override
         public void onPageSelected(int position) {
            // Mirrors the swiped page into the timeline only for positions that exist there; the
            // single placeholder page of an empty timeline is ignored.
            if (position >= 0 && position < timelinePanel.getItems().size()) {
               timelinePanel.setSelectedPosition(position);
            }
         }
      });
   }

   /**
    * Merges the last three and next three dates into timeline items and chooses which one gets
    * focus; a cart administration always takes focus, otherwise the first date equal to adminTime
    * does.
    */
   private void populateTimeline() {
      List<Date> combinedDates = new ArrayList<>();
      combinedDates.addAll(medication.getLast3());
      combinedDates.addAll(medication.getNext3());

      List<AdminTimelineItem> adminTimelineItems = new ArrayList<>();
      Admin cartAdmin = (Admin) getSession().getCart().getAdmins().get(orderId);
      AdminTimelineItem fragmentFocusItem = null;
      for (Date date : combinedDates) {
         // Skip the admin that is already in the cart
         // or that is the original admin of the cart admin
         if (cartAdmin == null || (!cartAdmin.getInstantAdministered().equals(date)
                 && (cartAdmin.getOriginalAdmin() == null || !cartAdmin.getOriginalAdmin().getInstantAdministered().equals(date)))) {
                 AdminTimelineItem item = createTimelineItem(date, (Admin) medication.getAdmins().get(date), getHaikuActivity());
            // Only the first date matching adminTime becomes the focus; later duplicates are still
            // listed.
            if (fragmentFocusItem == null && date.equals(adminTime)) {
               fragmentFocusItem = item;
            }
            adminTimelineItems.add(item);
         }
      }

      // Add the cart admin to the list
      if (cartAdmin != null) {
         // The cart item wins focus and pendingAction is cleared, so a pending new-admin request
         // is dropped while this order has a dose in the cart.
         fragmentFocusItem = createTimelineItem(cartAdmin.getInstantAdministered(), cartAdmin, getHaikuActivity());
         fragmentFocusItem.setInCart(true);
         pendingAction = null;
         // Swipe is disabled to keep the user on the cart dose; the same flag locks the timeline
         // through the third argument of setItemsLocked.
         adminPager.setSwipeEnabled(false);
         adminTimelineItems.add(fragmentFocusItem);
      } else {
         adminPager.setSwipeEnabled(true);
      }

      // Sorting happens after the focus item was chosen, so its position is found afterwards with
      // indexOf.
      Collections.sort(adminTimelineItems);
      timelinePanel.setItemsLocked(new ArrayList<TimelineEntry>(adminTimelineItems), appServices, !adminPager.isSwipeEnabled());

      // The adapter returns POSITION_NONE for every page, so this rebuilds all pages from the new
      // list.
      if (adminPager.getAdapter() != null) {
         adminPager.getAdapter().notifyDataSetChanged();
      }

      // Without a focus item, nothing is selected and the new-admin form is shown.
      if (fragmentFocusItem != null) {
         if (pendingAction == PendingAction.CreateNewAdmin) {
            timelinePanel.setSelectedPosition(-1);
            showCreateNewAdminForm();
         } else {
            timelinePanel.setSelectedPosition(adminTimelineItems.indexOf(fragmentFocusItem));
         }
      } else {
         timelinePanel.setSelectedPosition(-1);
         showCreateNewAdminForm();
      }
   }

   private void showCreateNewAdminForm() {
      // Cleared first so the form mode and the details fragment describe a new administration
      // rather than an existing one.
      adminTime = null;
      formMode = getSession().getAdminFormMode(orderId, adminTime);

      contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(fragmentContainer));
      // A details fragment already in the container is reused instead of creating another.
      Fragment fragment = getChildFragmentManager().findFragmentById(MarIds.order_details_container);
      if (fragment == null) {
         fragment = OrderDetailsFragment.newInstance(orderId, adminTime, true);
      }

      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.replace(MarIds.order_details_container, fragment);
      transaction.commit();

      // With adminTime now null, this saves only if the null key was marked viewed.
      refreshInstructions(adminTime);
   }

   private void showAdminPager() {
      // The timeline's selected position doubles as the page index because the adapter builds its
      // pages from the timeline items.
      contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(adminPager));
      adminPager.setCurrentItem(timelinePanel.getSelectedPosition(), true);
   }

   /**
    * Response handler for the RN verify service. On error only a toast is shown. On success the
    * medication list is rebuilt the same way verifyMedications built it and each is marked
    * verified, then the menu is redrawn, which hides the RN verify item, and the status icon is
    * refreshed.
    */
   @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.RNVerify")
   private void rnVerifyFinished(Command<RnVerify.Request, RnVerify.Response> command) {
      if (command.hasError()) {
         Toast.makeText(context, MarStrings.rn_verify_failed, Toast.LENGTH_SHORT).show();
         return;
      }

      List<Medication> unverifiedMeds = getUnverifiedMedications(shouldVerifyAllLinked);

      for (Medication med : unverifiedMeds) {
         med.setRnVerified(true);
      }

      getActivity().invalidateOptionsMenu();

      updateStatusIcon();
   }

   /**
    * Shown only when this order has an administration in the cart, with its state from that
    * administration's requirements under its route's settings; INVISIBLE keeps the view's space in
    * the layout.
    */
   private void updateStopHand() {
      Admin admin = (Admin) getFragmentHost().getSession().getCart().getAdmins().get(orderId);
      if (admin != null) {
         stopHandView.setVisibility(View.VISIBLE);

         MarRequirementSettings reqSettings = new MarRequirementSettings(getSession(), admin.getRoute());
         DataRequirement state = admin.getRequirementState(reqSettings);

         stopHandView.setHandState(state);
      } else {
         stopHandView.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Updates the status icon in the Medication header
    */
   private void updateStatusIcon() {
      // Add the status icon for this medication.
      StatusIconView icon = headerLayout.findViewById(MarIds.status_icon);

      // The cart administration takes priority over the timeline selection; with neither, the icon
      // is updated with a null admin.
      Admin admin = (Admin) getFragmentHost().getSession().getCart().getAdmins().get(orderId);

      // If no admin on the cart, use the selected item's admin
      if (admin == null) {
         final AdminTimelineItem item = (AdminTimelineItem)timelinePanel.getSelectedItem();
         if (item != null) {
            admin = item.getAdmin();
         }
      }

      icon.updateStatusIcons(true, admin, medication, getSession());
   }

   private void showInteractionsDialog() {
      // Returns if a dialog with this tag already exists, so repeated requests don't stack
      // dialogs.
      InteractionsDialogFragment interactionsDialog = (InteractionsDialogFragment)getChildFragmentManager().findFragmentByTag(InteractionsDialogFragment.TAG);
      if (interactionsDialog != null) {
         return;
      }

      interactionsDialog = InteractionsDialogFragment.newInstance(orderId, adminTime, false, false);
      interactionsDialog.show(getChildFragmentManager(), InteractionsDialogFragment.TAG);
   }

   @Override
   public void onAlertDismissed(String alertId) {
      // Scanning resumes after any alert is dismissed or overridden.
      startBarcodeReceiving();
   }

   void cancelAdmin(String originFragmentName) {
      // Does nothing unless this medication has an administration in the cart; otherwise scanning
      // stops and the host opens the order scan for that administration.
      Admin cartAdmin = medication.getCartAdmin(getSession().getCart().getAdmins());
      if (cartAdmin == null) {
         return;
      }
      stopBarcodeReceiving();
      getFragmentHost().openOrderScan(cartAdmin.getOrderID(), originFragmentName);
   }

   /**
    * An override point to create a timeline item
    *
    * @param instantAdministered The instant the item was administered
    * @param admin The admin represented by the item
    * @param context The context to use with the item
    * @return The created timeline item for the given parameters
    */
   protected AdminTimelineItem createTimelineItem(Date instantAdministered, Admin admin, HaikuActivity context) {
      return new AdminTimelineItem(instantAdministered, admin, context);
   }

   /**
    * Docked scan host; each barcode stops scanning and shows a progress dialog until onDataReady
    * hides it. It uses barcodeMatcher, which exists only once onStart has run.
    */
   protected BarcodeScanInterface createBarcodeListener() {
      return new ScanHost() {
         @Override
         public Fragment getHostFragment() {
            return MedHomeFragment.this;
         }

         @Override
         public ButtonType getButtonType() {
            return ButtonType.Docked;
         }

         @Override
         public void barcodeReceived(String barcode) {
            stopBarcodeReceiving();
            showProgressDialog(getString(MarStrings.matching_barcode), Boolean.FALSE);
            MedHomeFragment.this.barcodeMatcher.scanBarcode(barcode, BarcodeMatchingType.ALL);
         }
      };
   }

   @Override
   public void onCancelled() {
      // Dropping dual mode means the next attempt starts again from the first sign-in.
      dualRnVerify = false;
   }

   /**
    * Three cases: a dose with a unit or weight source, otherwise a rate with a unit, otherwise an
    * empty string. With a weight source, the formatted amount is followed by the weight source
    * text, and by × and the package count when there is more than one package, the dose isn't rate
    * based and the amount formats.
    */
   protected String buildDoseSummary() {
      String quickInfoString;
      if (!TextUtils.isEmpty(medication.getAdjustedDoseAmount(null))
          && ((medication.getDoseUnit() != null && !TextUtils.isEmpty(medication.getDoseUnit().getTitle()))
              || !TextUtils.isEmpty(medication.getWeightSource()))) {
         AbstractMeasurable<Double> dose = new Dose();
         dose.setAmount(medication.getAdjustedDoseAmount(null));

         if (!TextUtils.isEmpty(medication.getWeightSource())) {
            if (medication.getSubsequentPackageCount() > 1 && !medication.isRateBasedDose() && measurableLocalizer.getFormattedNumeric(dose) != null) {
               // 5 mL x 2
               quickInfoString = String.format("%s %s \u00d7 %s", measurableLocalizer.getFormattedNumeric(dose), medication.getWeightSource(), medication.getSubsequentPackageCount());
            } else {
               quickInfoString = String.format("%s %s", measurableLocalizer.getFormattedNumeric(dose), medication.getWeightSource());
            }
         } else {
            quickInfoString = measurableLocalizer.getLocalization(dose);
         }
      } else if (!TextUtils.isEmpty(medication.getRateAmount()) && medication.getRateUnit() != null && !TextUtils.isEmpty(medication.getRateUnit().getTitle())) {
         // Show rate summary in place of the dose
         quickInfoString = measurableLocalizer.getDetailedLocalization(medication.getRate());
      } else {
         quickInfoString = "";
      }

      return quickInfoString;
   }

   protected String getFrequencyText() {
      return medication.frequencyDisplayText();
   }

   @Override
   public void onSubmit(AuthenticatedUserId userId, AuthenticationUserDetails userDetails, ArrayList<String> arrayList) {
      // If the fragment was detached during authentication, the user ID waits in pendingRnUserId
      // until onStart.
      if (isAdded()) {
         startVerification(userDetails.getUserId());
      } else {
         pendingRnUserId = userDetails.getUserId();
      }
   }

   protected String getRouteLabel() {
      return medication.getRouteName();
   }

   protected boolean isPrnMedication() {
      return medication.isPrn();
   }

   @Override
   public void onSaveRequested() {
      // Resume receiving barcodes
      startBarcodeReceiving();
   }

   /**
    * Refreshes the stop hand and status icon on every call. Header text is filled only while
    * details are unpopulated: with b true, dose, route and frequency are joined into the detail
    * line and the separate views hidden; with b false each goes to its own view. Empty parts are
    * hidden.
    */
   @Override
   public void setBusy(boolean b) {
      if (headerLayout == null) {
         throw new IllegalStateException("This method must be called after onCreateView() fragment lifecycle method");
      }

      updateStopHand();

      updateStatusIcon();

      // populate view with object's contents
      if (!detailsPopulated) {

         TextView name;
         TextView detail;
         TextView route;
         TextView frequency;

         TooltipBuilder tp = new TooltipBuilder(context);

         name = headerLayout.findViewById(MarIds.med_name);
         detail = headerLayout.findViewById(MarIds.med_dose);
         route = headerLayout.findViewById(MarIds.med_route);
         frequency = headerLayout.findViewById(MarIds.med_frequency);

         // Med name
         if (!TextUtils.isEmpty(medication.getName())) {
            name.setText(medication.getName());
            name.setVisibility(View.VISIBLE);
            tp.setTitle(medication.getName());
         } else {
            name.setVisibility(View.GONE);
         }

         String dose = buildDoseSummary();
         String routeLabel = getRouteLabel();
         String freq = getFrequencyText();

         if (b) {
            name.setSingleLine(true);

            // Pairs dose with route first, then pairs that result with the frequency.
            String allSummaries = TextHelper.formatPair(
                TextHelper.formatPair(dose, routeLabel),
                freq
            );

            if (!TextUtils.isEmpty(allSummaries)) {
               detail.setText(allSummaries);
               detail.setVisibility(View.VISIBLE);
            } else {
               detail.setVisibility(View.GONE);
            }

            route.setVisibility(View.GONE);
            frequency.setVisibility(View.GONE);
         } else {

            if (!TextUtils.isEmpty(dose)) {
               detail.setText(dose);
               detail.setVisibility(View.VISIBLE);
            } else {
               detail.setVisibility(View.GONE);
            }

            // Med route
            if (!TextUtils.isEmpty(routeLabel)) {
               route.setText(routeLabel);
               route.setVisibility(View.VISIBLE);
            } else {
               route.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(freq)) {
               frequency.setText(freq);
               frequency.setVisibility(View.VISIBLE);
            } else {
               frequency.setVisibility(View.GONE);
            }
         }

         // Populate the tooltip
         if (!TextUtils.isEmpty(dose)) {
            tp.addDetail(dose);
         }
         if (!TextUtils.isEmpty(routeLabel)) {
            tp.addDetail(routeLabel);
         }
         if (!TextUtils.isEmpty(freq)) {
            tp.addDetail(freq);
         }

         // The tooltip is attached only if it received a title or at least one detail.
         if (tp.length() > 0) {
            RoverToolTipViewGroup.attachToolTip(headerLayout, tp);
         }

         // Showing the header in read-only mode counts as having viewed the administration
         // instructions.
         if (formMode == AdminFormMode.ReadOnly) {
            medication.setAdminInstructionsViewed(true);
         }
      }
   }

   /**
    * The host must be a MARHostFragment; the cast fails otherwise.
    */
   protected MarBarcodeMatchHandler createMedicationPresenter(String orderId) {
      return new MarBarcodeMatchHandler<>(
          (MARHostFragment) getFragmentHost(),
          orderId,
          getSession()
      );
   }

   @Override
   public void onBackRequested() {
       // Backing out of authentication drops dual mode, as cancelling does.
       dualRnVerify = false;
   }

   @Override
   public MARSession getSession() {
      return getFragmentHost().getSession();
   }

   @Override
   public void onMessage(String message) {
      ((MARHostFragment)this.getFragmentHost()).showMessage(message);
   }

   @Override
   public void onAdminTimeChanged(Date adminTime) {
      if (adminTime == null) {
         viewedInstructionTimes.add(new Date(Long.MIN_VALUE));
      } else {
         viewedInstructionTimes.add(adminTime);
      }
      refreshInstructions(adminTime);
   }

   /**
    * False while detached, or while the pre-admin validations fragment, the Rx message fragment,
    * the interactions dialog or a host dialog is open; scanning starts only when this returns
    * true.
    */
   protected boolean isReadyForData() {
      if (getFragmentManager() == null
          || getChildFragmentManager() == null
          || getFragmentManager().findFragmentByTag(PreAdminValidationsFragment.TAG) != null
          || getFragmentManager().findFragmentByTag(RxMessageFragment.TAG) != null
          || getChildFragmentManager().findFragmentByTag(InteractionsDialogFragment.TAG) != null
          || getFragmentHost().hasOpenDialog()
          ) {
         return false;
      }

      return true;
   }

   /**
    * True in admin or read-only mode, when this order has a cart administration, or for feeding
    * orders; updateOptionsMenu then hides the footer and the add item.
    */
   protected boolean isAdminMode() {
      return formMode == AdminFormMode.AdminMode
             || formMode == AdminFormMode.ReadOnly
             || medication.getCartAdmin(getFragmentHost().getSession().getCart().getAdmins()) != null
             || medication.getIsFeedingOrder();
   }

   @Override
   public void onAlertOverridden(String alertId) {
      startBarcodeReceiving();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      context = this.getActivity();
      // The medication must be in the session under this order ID before onStart uses it.
      medication = (Medication) getFragmentHost().getSession().getMeds().get(orderId);

      // Only on first creation; after a restore, adminTime already came from saved state in
      // onCreate.
      if (savedInstanceState == null) {
         initAdminTime();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      detailsPopulated = false;

      // Saved state is preferred over arguments; both use the same keys, and a missing order ID
      // throws.
      Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
      if (args == null || !args.containsKey("com.brivitra.clinical.mar.medhome.orderID")) {
         throw new IllegalStateException("Med home at least needs ORDER_ID in the bundle");
      }

      // Assign the order ID and saved state values
      orderId = args.getString("com.brivitra.clinical.mar.medhome.orderID");
      adminTime = (Date) args.getSerializable("com.brivitra.clinical.mar.medhome.adminTime");
      isScanned = args.getBoolean("com.brivitra.clinical.mar.medhome.isScanned");
      dualRnVerify = args.getBoolean("dual_rn_verification");
      rnUserId = args.getString("user_id");
      shouldVerifyAllLinked = args.getBoolean("should_verify_all_linked_orders");
      rnVerifySubtitle = args.getString("rn_verify_subtitle");

      appServices = getHaikuApplication().getDateFormatter();
      measurableLocalizer = new MeasurableLocalizer(appServices);

      clearClipboard();
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);

      // The host may suppress the menu
      if (getFragmentHost().isOptionsMenuSuppressed()) {
         optionsMenu = null;
         updateOptionsMenu(false);
         return;
      }

      inflater.inflate(MarBarcodeFragment.med_home_menu, menu);

      MenuItemWrapper barcodeOption = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_view_interactions));
      barcodeOption.setItemVisible(medication.getHasInteractions());

      MenuItemWrapper messageOption = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_send_rx_message));
      messageOption.setItemVisible(getSession().allowRxMessage(orderId));

      MenuItemWrapper rnVerifyOption = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_rn_verify));
      // RN verify is offered only for unverified medications, when patient settings allow RN
      // verification and the form isn't read-only.
      rnVerifyOption.setItemVisible(!medication.isRnVerified() && getSession().getPatientSettings().getCanRNVerify() && formMode != AdminFormMode.ReadOnly);

      MenuItemWrapper.wrap(menu.findItem(MarIds.menu_cancel_admin)).setTitleColor(MarColorIds.cancel_admin_text, requireActivity());

      optionsMenu = menu;
      updateOptionsMenu(false);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);

      // Views are only found and wired here; content arrives in onStart through reloadView.
      View rv = inflater.inflate(MarLayouts.med_home_fragment, container, false);

      headerLayout = rv.findViewById(MarIds.med_header);

      contentAnimator = rv.findViewById(MarIds.content_animator);
      fragmentContainer = contentAnimator.findViewById(MarIds.order_details_container);
      adminPager = contentAnimator.findViewById(MarIds.admin_pager);

      timelinePanel = rv.findViewById(MarIds.timeline_panel);
      timelinePanel.addListener(new TimelineListener() {
         @Override
         public boolean onSelectionChanging(int currentIndex, int newIndex) {
            return true;
         }

         @Override
         public void onItemSelected(TimelineEntry selectedItem) {
            // Selecting an item makes its time current, recomputes the form mode, shows its page,
            // saves viewed instructions if needed and redraws the menu.
            if (selectedItem instanceof AdminTimelineItem) {// if we selected an item in the list
               AdminTimelineItem adminTimelineItem = (AdminTimelineItem) selectedItem;
               adminTime = adminTimelineItem.getAdmin().getInstantAdministered();
               formMode = getSession().getAdminFormMode(orderId, adminTime);
               showAdminPager();
               refreshInstructions(adminTime);
               updateOptionsMenu(true);
            }
         }

         @Override
         public void onItemsReplaced() {

         }

         @Override
         public void onAddRequested() {
            // If the 'add button' has been clicked...
            timelinePanel.setSelectedPosition(-1);
            updateOptionsMenu(true);
            showCreateNewAdminForm();
         }
      });

      footerLayout = rv.findViewById(MarIds.admin_footer);
      formLayout = rv.findViewById(MarIds.admin_form);
      summaryText = rv.findViewById(MarIds.admin_summary);
      actionButton = rv.findViewById(MarIds.admin_action_button);
      actionButton.setOnClickListener(this::onActionButtonClick);

      stopHandView = rv.findViewById(MarIds.stop_hand);

      setHasOptionsMenu(true);

      return rv;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Each handled item runs through runClickAction, the same path as the footer button.
      if (item.getItemId() == MarIds.menu_add_admin) {
         runClickAction(PendingAction.CreateNewAdmin);
         return true;
      } else if (item.getItemId() == MarIds.menu_cancel_admin) {
         runClickAction(PendingAction.CancelAdmin);
         return true;
      } else if (item.getItemId() == MarIds.menu_view_interactions) {
         runClickAction(PendingAction.ViewInteractions);
         return true;
      } else if (item.getItemId() == MarIds.menu_send_rx_message) {
         runClickAction(PendingAction.SendRxMessage);
         return true;
      } else if (item.getItemId() == MarIds.menu_rn_verify) {
         runClickAction(PendingAction.RnVerify);
         return true;
      } else {
         // Unhandled items run Other, which shows a toast, and then fall through to the base
         // class.
         runClickAction(PendingAction.Other);
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPause() {
      super.onPause();

      // Stops scanning and closes every open alert and the interactions dialog, so nothing waits
      // for a paused screen.
      stopBarcodeReceiving();

      if (medicationPresenter != null) {
         medicationPresenter.dismissAlerts();
      }

      DialogFragment interactionsDialog = (DialogFragment)getChildFragmentManager().findFragmentByTag(InteractionsDialogFragment.TAG);
      if (interactionsDialog != null) {
         interactionsDialog.dismiss();
      }

      // Dropped so updateOptionsMenu leaves items alone until the menu is created again.
      optionsMenu = null;

      if (alertPresenter != null) {
         alertPresenter.dismissAll();
      }
   }

   @Override
   public void onResume() {
      super.onResume();

      // Scanning resumes only if no blocking dialog or fragment is still open.
      if (isReadyForData()) {
         startBarcodeReceiving();
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Keys mirror those read in onCreate, including the RN verification progress, so a restored
      // fragment can finish verification.
      outState.putString("com.brivitra.clinical.mar.medhome.orderID", orderId);
      outState.putSerializable("com.brivitra.clinical.mar.medhome.adminTime", adminTime);
      outState.putBoolean("com.brivitra.clinical.mar.medhome.isScanned", isScanned);
      outState.putBoolean("dual_rn_verification", dualRnVerify);
      outState.putString("user_id", rnUserId);
      outState.putBoolean("should_verify_all_linked_orders", shouldVerifyAllLinked);
      outState.putString("rn_verify_subtitle", rnVerifySubtitle);
   }

   @Override
   public void onStart() {
      super.onStart();

      // The timeline's PRN button is shown only for PRN medications.
      if (isPrnMedication()) {
         timelinePanel.setPrnButtonVisibility(true);
      } else {
         timelinePanel.setPrnButtonVisibility(false);
      }

      // Order matters: the match handler first, then the matcher built around it, then reloadView;
      // a verification left pending while detached resumes last, once the views are filled.
      medicationPresenter = createMedicationPresenter(this.orderId);
      medicationPresenter.setSelectedMedication(medication);
      medicationPresenter.addListener(this::onDataReady);

      barcodeMatcher = createBarcodeHandler();

      reloadView();
      if (pendingRnUserId != null) {
         startVerification(pendingRnUserId);
         pendingRnUserId = null;
      }
   }

   @Override
   public void onStop() {
      super.onStop();
      // Detached here; reloadView in the next onStart sets a new adapter through setupPager.
      adminPager.setAdapter(null);
   }

   @Override
   public void openAdministrationTab(AdministrationTab adminTab, Date adminTime) {
      getFragmentHost().openTabForOrder(adminTab, orderId, adminTime);
   }

   protected void startBarcodeReceiving() {
      if (receivingBarcodes) {
         return;
      }
      BarcodeReader.startReceivingBarcodes(barcodeListener);
      receivingBarcodes = true;
   }

   protected void stopBarcodeReceiving() {
      BarcodeReader.stopReceivingBarcodes();
      receivingBarcodes = false;
   }

   /**
    * Without a menu, medication or session, only the redraw happens. In admin mode the footer and
    * add item are hidden and cancel shows unless read-only; otherwise the footer shows either the
    * selected administration's summary and action button, or an add button when nothing is
    * selected.
    */
   protected void updateOptionsMenu(boolean redraw) {
      if (optionsMenu != null && medication != null && getFragmentHost().getSession() != null) {
         MenuItemWrapper addAdminItem = MenuItemWrapper.wrap(optionsMenu.findItem(MarIds.menu_add_admin));
         MenuItemWrapper cancelAdminItem = MenuItemWrapper.wrap(optionsMenu.findItem(MarIds.menu_cancel_admin));

         String addAdminTitle = context.getString(isPrnMedication() ? MarStrings.add_prn_admin : MarStrings.add_admin);
         addAdminItem.setTitleText(addAdminTitle);

         if (isAdminMode()) {
            footerLayout.setVisibility(View.GONE);
            addAdminItem.setItemVisible(false);
            if (formMode == AdminFormMode.ReadOnly) {
               cancelAdminItem.setItemVisible(false);
            } else {
               cancelAdminItem.setItemVisible(true);
            }
         } else {
            footerLayout.setVisibility(View.VISIBLE);
            addAdminItem.setItemVisible(true);
            clickAction = PendingAction.CreateNewAdmin;
            cancelAdminItem.setItemVisible(false);

            if (timelinePanel.getSelectedPosition() >= 0) {
               Admin admin = ((AdminTimelineItem) (timelinePanel.getSelectedItem())).getAdmin();
               AdminDescriber describer = new AdminDescriber(admin, getHaikuActivity());
               summaryText.setText(describer.getAdministeredText());
               actionButton.setText(formMode == AdminFormMode.EditMode ? MarStrings.edit_admin : MarStrings.document_admin);
               // Disabled when the administration is past the time limit, is read-only because of
               // a provider hold, or came from the ExternalDenmark client source.
               actionButton.setEnabled(!(getSession().isAdminOutsideTimeLimits(admin) == AdminOutsideTimeLimit.PastTimeLimit ||
                                         admin.isProviderHoldReadOnly() || admin.getClientSource() == ClientSource.ExternalDenmark));
               // Reference mode opens the administration at that time, edit mode edits it, and any
               // other mode keeps CreateNewAdmin set above.
               clickAction = formMode == AdminFormMode.ReferenceMode ? PendingAction.AdminAtTime : formMode == AdminFormMode.EditMode ? PendingAction.EditAtTime : clickAction;
            } else {
               actionButton.setEnabled(true);
               actionButton.setText(addAdminTitle);
               summaryText.setText("");
            }
         }
      }

      if (redraw) {
         getActivity().invalidateOptionsMenu();
      }
   }

   /** The dose cancelled from this page (cancelAdmin) left the cart: the page shows the order again. */
   @Override
   public void onAdminsRemoved() {
      reloadView();
   }

   @Override
   public void onRemoveAdminsCancelled() {
      startBarcodeReceiving();
   }

   public void reloadView() {
      // Form mode is computed first because setBusy, populateTimeline and updateOptionsMenu read
      // it; setupPager runs before populateTimeline because that method notifies the adapter and
      // changes swipe state.
      formMode = getFragmentHost().getSession().getAdminFormMode(orderId, adminTime);
      setBusy(false);
      setupPager();
      populateTimeline();
      updateOptionsMenu(true);
   }

   @Override
   public void onCancelRequested() {
      // Remove the admin time from focus and refresh the interface
      adminTime = null;
      reloadView();
      onSaveRequested();
   }

   /**
    * Actions dispatched by runClickAction from menu items and the footer button.
    */
   public enum PendingAction {
      CreateNewAdmin,
      AdminAtTime,
      EditAtTime,
      CancelAdmin,
      ViewInteractions,
      SendRxMessage,
      RnVerify,
      Other
   }

   /**
    * The pager adapter to supply the correct fragment for the scroll location
    */
   private class AdminPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
      public AdminPagerAdapter(FragmentManager fragmentManager) {
         super(fragmentManager);
      }

      @Override
      public int getCount() {
         // At least one page: with an empty timeline, a single new-administration details page is
         // shown.
         return timelinePanel.getItems().size() > 0 ? timelinePanel.getItems().size() : 1;
      }

      @Override
      public Fragment getItem(int position) {
         if (timelinePanel.getItems().size() > 0) {
            return ((AdminTimelineItem) timelinePanel.getItems().get(position)).getContentFragment(getFragmentHost().getSession());
         } else {
            return OrderDetailsFragment.newInstance(orderId, adminTime, true);
         }
      }

      @Override
      public int getItemPosition(Object object) {
         // Treating every page as changed makes notifyDataSetChanged recreate all pages from the
         // current timeline.
         return POSITION_NONE;
      }
   }
}
