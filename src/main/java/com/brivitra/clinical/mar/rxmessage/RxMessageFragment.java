/*
 * Lets a user compose a message about one medication order, with a subject, a priority, an
 * optional or required reason and a free-text body that barcode scans can append to, and sends it
 * to the server. Every edit is written straight into an RxMessage model, which is saved and
 * restored with the instance state together with the focused field and cursor position. The
 * toolbar send button is enabled only while the subject is non-empty and the reason passes its
 * check. Leaving before a successful send, by back press or deep-link navigation, goes through a
 * discard confirmation dialog whose result either completes or cancels the pending navigation. A
 * successful send shows a toast and then takes the normal back path, which now pops without
 * asking.
 */
package com.brivitra.clinical.mar.rxmessage;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.callbacks.CategoryValueListener;
import com.brivitra.clinical.components.dialogs.DialogResultListener;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.mar.MarBarcodeFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarIntegers;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.services.SendRxMessage;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.RxMessage;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationListener;
import com.brivitra.haiku.android.infrastructure.view.TextInputFilter;
import com.brivitra.model.CategoryValue;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.util.Arrays;
import java.util.List;

public class RxMessageFragment
    extends BaseFragment
    implements BackPressHandler, NavigationListener, DialogResultListener {

  public static final String TAG = RxMessageFragment.class.getName();
  private static final String KEY_STATE_RX_MESSAGE = "RxMessageFragment.rx_message";
  private static final String KEY_STATE_CURRENT_FOCUS = "RxMessageFragment.current_focus";
  private static final String KEY_STATE_CURSOR_POSITION = "RxMessageFragment.cursor_position";
  private static final String ARG_ORDER_ID = "RxMessageFragment.order_id";

  /**
   * Starts as an empty wrapper rather than null, so updateSendButton can run before
   * onCreateOptionsMenu has wrapped the real send item.
   */
  private MenuItemWrapper toolbarState = MenuItemWrapper.createEmpty();
  private EditText subjectInput;
  private CategoryValueSpinner reasonSpinner;
  private View reasonContainer;
  private RxMessage rxMessage;
  private int currentFocusId;
  private int cursorPosition;
  private ScanHost barcodeTarget;
  /**
   * Set only after a successful send; onBackPressed then pops straight away instead of asking to
   * discard.
   */
  private boolean messageSent = false;
  /**
   * True from sendMessage until sendFinished; while set, back presses are swallowed so the screen
   * cannot close mid-request.
   */
  private boolean sending = false;
  /**
   * Deep-link navigation held back while the discard dialog is open; it is proceeded on confirm
   * and cancelled on cancel.
   */
  private NavigationEvent pendingNavigation;
  /**
   * When the session cart already holds administrations, navigation requests skip the discard
   * dialog and go straight to the superclass.
   */
  private boolean hasAdmins = false;

  public static Bundle createArguments(String order) {
    Bundle bundle = new Bundle();
    bundle.putString(ARG_ORDER_ID, order);
    return bundle;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops scans while paused; onResume restarts them only if no discard dialog is showing.
    BarcodeReader.stopReceivingBarcodes();
    ((IRoverContext) getActivity()).setSideNavigationEnabled(true);
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (getActivity().getCurrentFocus() != null) {
      inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Barcodes are not resumed while the discard dialog is up, because showDiscardConfirm stopped
    // them and a scan would otherwise append to the body behind the dialog.
    showContent();
    if (noDialogShowing()) {
      BarcodeReader.startReceivingBarcodes(barcodeTarget);
    }
    // currentFocusId is 0 when no focus was saved, since getInt returns 0 for an absent key, so
    // nothing is restored then. Otherwise the saved field regains focus and an EditText gets its
    // saved cursor and the soft keyboard.
    if (currentFocusId != 0 && getView() != null) {
      View view = getView().findViewById(currentFocusId);
      if (view != null) {
        view.requestFocus();
        if (view instanceof EditText) {
          ((EditText) view).setSelection(cursorPosition);
          ((InputMethodManager) getActivity()
              .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
        }
      }
    }
    ((IRoverContext) getActivity()).setSideNavigationEnabled(false);
  }

  @Override
  public void onConfirmed(String dialog) {
    // Confirming a pending deep link marks its extras with DiscardRXMessage and proceeds it; that
    // navigation re-enters onNavigationChangeRequested, which sees the flag and returns false
    // instead of showing the dialog again. With no pending navigation, confirming pops this
    // fragment.
    if (MessageDialog.CLASS_NAME.equals(dialog)) {
      if (pendingNavigation != null) {
        Bundle discardRXMessage = pendingNavigation.getExtras();
        discardRXMessage.putBoolean("DiscardRXMessage", true);
        pendingNavigation.proceed(getActivity());
        pendingNavigation = null;
        return;
      }
      getFragmentManager().popBackStack();
    } else {
      BarcodeReader.startReceivingBarcodes(barcodeTarget);
    }
  }

  @Override
  public void onCancelled(String dialog) {
    BarcodeReader.startReceivingBarcodes(barcodeTarget);
    // Cancelling the discard dialog leaves the user on this screen, so the send button, disabled
    // by onBackPressed, is re-evaluated and any held navigation is cancelled.
    if (MessageDialog.CLASS_NAME.equals(dialog)) {
      updateSendButton();
      if (pendingNavigation != null) {
        pendingNavigation.cancel(getActivity());
        pendingNavigation = null;
      }
    }
  }

  @Override
  protected void onRefresh() {
    // A refresh request resends the current message.
    sendMessage();
  }

  private void showDiscardConfirm() {
    // Scans stop before the dialog appears; the tag lookup keeps a second tap from stacking a
    // duplicate dialog.
    BarcodeReader.stopReceivingBarcodes();
    if (getChildFragmentManager().findFragmentByTag(MessageDialog.CLASS_NAME) == null) {
      MessageDialog.newDialog(getString(
          MarStrings.rx_message_discard_title),
          getString(MarStrings.rx_message_discard_text),
          getString(MarStrings.discard),
          getString(MarStrings.rx_message_discard_cancel)).show(
          getChildFragmentManager(),
          MessageDialog.CLASS_NAME);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MarBarcodeFragment.rx_message_menu, menu);
    toolbarState = MenuItemWrapper.wrap(menu.findItem(MarIds.send_rx_message));
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The hidden item is forced invisible on every menu preparation, and the send item's enabled
    // state is recomputed from the current inputs.
    MenuItemWrapper menuItemWrapper = MenuItemWrapper.wrap(menu.findItem(MarIds.hidden_menu_item));
    menuItemWrapper.setItemVisible(false);
    updateSendButton();
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == MarIds.send_rx_message) {
      sendMessage();
      return true;
    }
    return false;
  }

  @Override
  public void onCreateSecure(Bundle savedInstanceState) {
    super.onCreateSecure(savedInstanceState);
    setHasOptionsMenu(true);
    if (savedInstanceState != null) {
      // A restored model wins; a fresh one is created only when there is no saved state or it held
      // no message.
      rxMessage = (RxMessage) savedInstanceState.getSerializable(KEY_STATE_RX_MESSAGE);
      currentFocusId = savedInstanceState.getInt(KEY_STATE_CURRENT_FOCUS);
      cursorPosition = savedInstanceState.getInt(KEY_STATE_CURSOR_POSITION);
    }
    if (rxMessage == null) {
      // New messages take the order id from the arguments and default to priority 2, the middle of
      // the three spinner choices.
      rxMessage = new RxMessage();
      rxMessage.setOrderID(getSecureArguments().getString(ARG_ORDER_ID));
      rxMessage.setPriority(2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rxMessageView = inflater.inflate(MarLayouts.rx_message_fragment, container, false);
    subjectInput = (EditText) rxMessageView.findViewById(MarIds.rx_message_subject);
    subjectInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each subject edit is copied into the model immediately, so the model never lags behind
        // the field, and the send button is recomputed.
        rxMessage.setSubject(s.toString());
        updateSendButton();
      }
    });
    // The listener is attached before this setText, so restoring the subject also runs the watcher
    // once.
    subjectInput.setText(rxMessage.getSubject());
    CategoryValueSpinner prioritySpinner = (CategoryValueSpinner) rxMessageView.findViewById(
        MarIds.rx_message_priority);
    // Each choice's value is its priority number as text, which the change listener parses back
    // into the model.
    List<CategoryValue> priorities = Arrays.asList(
        new CategoryValue(getString(MarStrings.rx_message_priority_1), "1"),
        new CategoryValue(getString(MarStrings.rx_message_priority_2), "2"),
        new CategoryValue(getString(MarStrings.rx_message_priority_3), "3")
    );
    prioritySpinner.setItems(priorities, DataRequirement.Required);
    prioritySpinner.setClearable(false);
    prioritySpinner.setChangeListener(new CategoryValueListener() {
      @Override
      public void accept(CategoryValue newValue) {
        if (newValue != null) {
          // A value that does not parse leaves the previous priority in the model.
          try {
            rxMessage.setPriority(Integer.parseInt(newValue.getValue()));
          } catch (NumberFormatException e) {
            // ignore number parsing failure
          }
        }
      }
    });
    // Priority maps to a zero-based index: priority 2 gives index 1, the second entry with value
    // "2".
    prioritySpinner.selectValueAt(rxMessage.getPriority() - 1);
    reasonSpinner = (CategoryValueSpinner) rxMessageView.findViewById(MarIds.rx_message_reason);
    reasonContainer = rxMessageView.findViewById(MarIds.rx_message_reason_container);
    final EditText messageInput = (EditText) rxMessageView.findViewById(MarIds.rx_message_body);
    messageInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        rxMessage.setMessage(s.toString());
      }
    });
    // Scanned text goes to the end of the message body, not to the subject.
    barcodeTarget = new ScanHost() {

      @Override
      public Fragment getHostFragment() {
        return RxMessageFragment.this;
      }

      @Override
      public ButtonType getButtonType() {
        return ButtonType.Floating;
      }

      @Override
      public void barcodeReceived(String valueAndLabel) {
        messageInput.append(valueAndLabel);
      }
    };
    // Caps body length at the integer resource value and also applies TextInputFilter to the typed
    // text.
    messageInput.setFilters(new InputFilter[]{
        new InputFilter.LengthFilter(
            getResources().getInteger(MarIntegers.rxMessageMaxLength)), new TextInputFilter(getContext())
    });

    // Only the cart's administration list at view creation sets hasAdmins; it is never cleared
    // afterwards.
    MARSession session = getSession();
    if (session != null && !session.getCart().getAdmins().isEmpty()) {
      hasAdmins = true;
    }

    messageInput.setText(rxMessage.getMessage());
    setContentView(rxMessageView);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  protected void onSaveInstanceStateSecure(Bundle outState) {
    super.onSaveInstanceStateSecure(outState);
    outState.putSerializable(KEY_STATE_RX_MESSAGE, rxMessage);
    // Focus and cursor are saved only when a view has focus; a non-EditText focus saves a cursor
    // of 0.
    View currentFocus = getActivity().getCurrentFocus();
    if (currentFocus != null) {
      outState.putInt(KEY_STATE_CURRENT_FOCUS, currentFocus.getId());
      outState.putInt(KEY_STATE_CURSOR_POSITION,
          currentFocus instanceof EditText ? ((EditText) currentFocus).getSelectionStart() : 0);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // With no reasons configured the reason row is hidden and the spinner never gets items or a
    // listener. Otherwise the patient setting decides whether a reason is required.
    if (getSession().getSystemSettings().getRxMessageReasons().getList().isEmpty()) {
      reasonContainer.setVisibility(View.GONE);
    } else {
      reasonSpinner.setItems(getSession().getSystemSettings().getRxMessageReasons().getList(),
          getSession().getPatientSettings().getRequireRxMessageReason()
              ? DataRequirement.Required
              : DataRequirement.None
      );
      reasonSpinner.setChangeListener(new CategoryValueListener() {
        @Override
        public void accept(CategoryValue newValue) {
          // A cleared reason is stored as an empty string rather than null.
          rxMessage.setReason(newValue != null ? newValue.getValue() : "");
          updateSendButton();
        }
      });
    }
    reasonSpinner
        .setSelection(getSession().getSystemSettings().getRxMessageReasons()
            .getCategory(rxMessage.getReason()));
    // Only on first creation is the subject filled with the medication's name; after a restore the
    // saved subject stays. That setText also updates the model through the subject watcher.
    if (savedInstanceState == null) {
      Medication med = getSession().getMeds().get(getSecureArguments().getString(ARG_ORDER_ID));
      subjectInput.setText(med.getName());
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Views are dropped here; updateSendButton checks reasonSpinner for null, so late calls after
    // this do nothing.
    reasonSpinner = null;
    reasonContainer = null;
    subjectInput = null;
  }

  private void updateSendButton() {
    if (reasonSpinner != null) {
      // The reason check is skipped when the spinner has no adapter, as when no reasons are
      // configured. So with a subject typed and no reasons, the button is enabled; with an empty
      // subject it is always disabled.
      if (subjectInput != null && subjectInput.getText() != null) {
        toolbarState.setItemEnabled(!TextUtils.isEmpty(subjectInput.getText().toString())
            && (reasonSpinner.getAdapter() == null || reasonSpinner.isValid()));
      } else {
        toolbarState.setItemEnabled(false);
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    // Returning true consumes the back press, so the screen stays until sendFinished clears the
    // flag.
    if (sending) {
      return true;
    }

    // Disabled up front so a send cannot start while the discard dialog is open; onCancelled
    // re-enables it.
    toolbarState.setItemEnabled(false);

    if (!messageSent) {
      showDiscardConfirm();
    } else {
      getFragmentManager().popBackStack();
    }
    return true;
  }

  @Override
  public boolean onNavigationChangeRequested(NavigationEvent event) {
    if (hasAdmins) {
      return super.onNavigationChangeRequested(event);
    }

    // Only deep-link navigation is intercepted; other kinds fall through to the superclass.
    // Returning true here defers the event until the dialog's answer.
    if (event.getMenuEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink) {
      // The flag is set by onConfirmed, marking a navigation the user already agreed to; returning
      // false lets it go ahead.
      if (event.getExtras().getBoolean("DiscardRXMessage", false)) {
        return false;
      }
      pendingNavigation = event;
      showDiscardConfirm();
      //Whether event should be handled, based on if user confirm or cancel discarding rxMessage.
      return true;
    }
    return super.onNavigationChangeRequested(event);
  }

  private MARSession getSession() {
    // Requires the parent fragment to implement IMarHost; any other parent makes this cast throw.
    return ((IMarHost) getParentFragment()).getSession();
  }

  /**
   * Sends the model and the session's MAR state as one request; the completion handler below
   * carries the same service name as this command.
   */
  private void sendMessage() {
    sending = true;
    BusyIndicator.show(this);
    SendRxMessage.Request request = new SendRxMessage.Request();
    request.setMessage(rxMessage);
    request.setState(getSession().getMarState());
    Command<SendRxMessage.Request, SendRxMessage.Response> command = new LegacyServerCommand<>();
    command.setConnection(getEpicConnection());
    command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SendRxMessage");
    command.setRequest(request);
    command.setResponseClass(SendRxMessage.Response.class);
    // Connection errors are suppressed at the connection level; sendFinished reports failure from
    // the command's error instead.
    command.setOptions(ConnectionOption.SuppressConnectionErrors);

    ServiceRequestTracker
        .processingPendingAdmins(command).setTag("MessageInput");
    Log.i(RxMessageFragment.class.getSimpleName(), "Sending Rx Message");
    command.beginExecuteWithEvents(this);
  }

  @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SendRxMessage")
  private void sendFinished(
      LegacyServerCommand<SendRxMessage.Request, SendRxMessage.Response> command) {
    // The flag is cleared and the busy indicator hidden before either branch, so success and
    // failure both unlock the screen.
    sending = false;
    BusyIndicator.hide(this);
    if (command.getError() == null) {
      messageSent = true;
      Toast.makeText(getActivity(), getString(MarStrings.rx_message_sent), Toast.LENGTH_SHORT).show();
      // With messageSent now true, onBackPressed pops the fragment directly instead of asking to
      // discard.
      onBackPressed();
    } else {
      showError(getString(MarStrings.rx_message_send_failed), command.getError());
    }
  }

  /**
   * Checks the same tag that showDiscardConfirm uses for its dialog.
   */
  private boolean noDialogShowing() {
    return getChildFragmentManager().findFragmentByTag(MessageDialog.CLASS_NAME) == null;
  }
}
