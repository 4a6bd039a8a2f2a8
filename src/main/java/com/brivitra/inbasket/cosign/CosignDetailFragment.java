/*
 * Shows one cosign-orders deficiency message and the actions allowed on it. loadMessageDetails
 * sends either the current load request or a legacy message-list request, depending on the
 * server's 2018 command-execution capability. The matching handler stores the response, sets the
 * patient, rebuilds deficiencyModel and triggers content loading. initViews then lays out the
 * header and order list from that response, and getCommands filters and parameterizes the HIM
 * sign, decline and select commands from the same response and model. deficiencyModel survives
 * recreation through the saved-state bundle.
 */
package com.brivitra.inbasket.cosign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.view.HeaderFooterAdapter;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.InBasketColors;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InBasketHolder;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.ResourceIds;
import com.brivitra.inbasket.executor.CommandExecutor;
import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.ibcommand.himactions.DeficiencyOrderAdapter;
import com.brivitra.inbasket.ibcommand.himactions.HIMCommandExecutor;
import com.brivitra.inbasket.ibcommand.himactions.HIMCommandParameters;
import com.brivitra.inbasket.ibcommand.himactions.HIMDeficiencyType;
import com.brivitra.inbasket.ibcommand.himactions.LegacyHIMCommandExecutor;
import com.brivitra.inbasket.model.DeficiencyOrder;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.MessageBuilder;
import com.brivitra.inbasket.model.MessageTypeSettings;
import com.brivitra.inbasket.model.him.DefModel;
import com.brivitra.inbasket.model.him.DeficiencyMessageItem;

import app.messages.LegacyServerCommand;
import app.core.environment.AppEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CosignDetailFragment extends BaseMessageFragment<LoadCosignOrderMessageItem.Response> {
    /**
     * Holds the orders and order groups of the loaded message; it is rebuilt on each response and
     * restored from saved state. initViews, the header binding and the HIM command parameters all
     * read it, so it must be set before any of them run.
     */
    private DefModel deficiencyModel;

    /**
     * Fills the inflated detail header. deficiencyModel must already be built, because the order
     * count is read from it.
     */
    private void bindMessageHeader(View view, DeficiencyMessageItem item) {
        MessageBuilder builder = new MessageBuilder();
        String encounterDescription = item.getPatientEncounter().getDescription();
        // For example, encounter "Clinic visit" with message "See note" gives "Clinic visit", a
        // newline, the localized label, then ": See note". An empty or null message leaves only
        // the encounter description.
        String details = !TextUtils.isEmpty(item.getDeficiencyMessage())
                ? encounterDescription + "\n" + getString(InbasketResourceIds.deficiency_message_label) + ": " + item.getDeficiencyMessage()
                : encounterDescription;

        bindDetailsWithHeader(builder.build(), view, details);

        TextView sent = view.findViewById(InBasketIds.detail_sent_instant);
        sent.setText(item.getSentInstant());

        TextView actionDue = view.findViewById(InBasketIds.detail_action_due);

        // A null action due hides the view entirely. Otherwise the overdue flag, read from the
        // response's message item (the same object initViews passes in as item), picks the overdue
        // or normal text color.
        if (item.getActionDue() == null) {
            actionDue.setVisibility(View.GONE);
        } else {
            int colorRes = getResponse().getMessageItem().getActionDue().getIsOverdue() ? InBasketColors.detail_overdue_text : InBasketColors.detail_action_due_text;
            actionDue.setTextColor(ContextCompat.getColor(getContext(), colorRes));
            actionDue.setText(item.getActionDue().getDueDateTime());
        }

        TextView deficiencyNameView = view.findViewById(InBasketIds.detail_deficiency_name);
        // The quantity string picks the singular or plural label for the count, so three orders
        // named X read as "X (label: 3)" with the plural label.
        deficiencyNameView.setText(String.format("%1$s (%2$s: %3$s)",
                item.getDeficiencyName(),
                getResources().getQuantityString(ResourceIds.order_count, deficiencyModel.getOrderCount()),
                deficiencyModel.getOrderCount()));
    }

    /**
     * Handler for the current load request; its service name matches the one passed to
     * createCommand in loadMessageDetails.
     */
    @ServiceName(name = "Epic.Mobile.InBasket.HIM.LoadCosignOrderMessageItem")
    private void onLoadCosignOrderMessageItem(Command<LoadCosignOrderMessageItem.Request, LoadCosignOrderMessageItem.Response> command) {
        // A transport error is shown and the stored response is left as it was.
        if (command.getError() != null) {
            showError(command.getError());
            return;
        }

        // The response is stored first because the lines below append ViewReport and MarkUnread
        // commands to its command list. getCommands later passes both through unchanged, since
        // neither is a HIM command it filters.
        setResponse(command.getResponse());

        getResponse().getCommands().add(new IBCommand(EpicCommand.ViewReport.getID(),
                "",
                EpicCommand.ViewReport.getID(),
                false,
                new int[0]));

        getResponse().getCommands().add(new IBCommand(EpicCommand.MarkUnread.getID(),
                "",
                EpicCommand.MarkUnread.getID(),
                false,
                null));

        // A message-level error with text is shown as a long toast, and the fragment returns to
        // the list without building the patient or the model.
        if (getResponse().getMessageItem().getError() != null && !TextUtils.isEmpty(getResponse().getMessageItem().getError().getMessage())) {
            Toast.makeText(getContext(), getResponse().getMessageItem().getError().getMessage(), Toast.LENGTH_LONG).show();
            returnToList();
            return;
        }

        IBPatient patient = getResponse().getMessageItem().getPatient();
        // The Patient combines the message's patient fields with the encounter DAT before it is
        // passed to initPatient; a null patient skips it.
        if (patient != null) {
            Patient newPatient = new Patient(patient.getAge(), patient.getPatientID(), getResponse().getMessageItem().getPatientEncounter().getDAT(),
                    patient.getPatientName(), patient.getPatientLegalName(), patient.getSex(), patient.getSexCat(),
                    patient.getGenderTitle(), patient.getGenderAbbv(), patient.getIsDeceased());

            initPatient(newPatient);
        }
        // The model is built from the stored response before content loading and onMessageLoaded,
        // because the views and commands built afterwards read deficiencyModel.
        buildDeficiencyModel();
        loadContentIfVisible();
        onMessageLoaded();
    }

    /**
     * Handler for the legacy message-list request, sent when the server lacks the 2018 capability.
     * It converts the legacy response into the same Response type, so the rest of the fragment
     * reads one shape.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetStaffMessages")
    private void onLoadLegacyMessageResponse(Command<LoadLegacyIBMessageList.Request, CosignClinicOrdersLegacyMessageListResponse> command) {
        if (command.getError() != null) {
            showError(command.getError());
            return;
        }

        // The commands come from the cosign message type's data in the in-basket holder. They are
        // handed to the conversion along with the context and the locale settings.
        List<IBCommand> ibCommands = InBasketHolder.getInBasket(getEpicContext()).getFolder(MessageType2.CosignClinicOrders).getCommands();
        setResponse(command.getResponse().transformToLoadCosignOrderMessageItemResponse(getContext(), ((HaikuApplication) getActivity().getApplication()).getLocaleSettings(), ibCommands));

        if (getResponse().getMessageItem().getError() != null && !TextUtils.isEmpty(getResponse().getMessageItem().getError().getMessage())) {
            Toast.makeText(getContext(), getResponse().getMessageItem().getError().getMessage(), Toast.LENGTH_LONG).show();
            returnToList();
            return;
        }

        IBPatient patient = getResponse().getMessageItem().getPatient();

        // A null patient skips initPatient; the model is still built and content still loads.
        if (patient != null) {
            Patient newPatient = new Patient(patient.getAge(), patient.getPatientID(), getResponse().getMessageItem().getPatientEncounter().getDAT(),
                    patient.getPatientName(), patient.getPatientLegalName(), patient.getSex(), patient.getSexCat(),
                    patient.getGenderTitle(), patient.getGenderAbbv(), patient.getIsDeceased());

            initPatient(newPatient);
        }

        buildDeficiencyModel();
        loadContentIfVisible();
        onMessageLoaded();
    }

    @Override
    protected Class<? extends CommandExecutor> getExecutorClass(IBCommand command) {
        // The four HIM deficiency commands go to the legacy or the current HIM executor, according
        // to each command's own check against the server info. Every other command uses the base
        // class choice.
        switch (command.getEpicCommand()) {
            case HIMDefDecline:
            case HIMDefSignMultiSelect:
            case HIMDefSelect:
            case FakeHIMDefSignMultiple:
                if (command.getEpicCommand().usesLegacyCommandExecutor(getEpicConnection().getServerInfo())) {
                    return LegacyHIMCommandExecutor.class;
                } else {
                    return HIMCommandExecutor.class;
                }
            default:
                return super.getExecutorClass(command);
        }
    }

    @Override
    protected void initViews() {
        // Returns without drawing until a response with a message item has arrived, since
        // everything below reads it.
        if (getResponse() == null || getResponse().getMessageItem() == null) {
            return;
        }

        Context context = getContext();
        DeficiencyMessageItem item = getResponse().getMessageItem();

        RecyclerView recycleView = rootView.findViewById(InBasketIds.detail_order_list);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflated against the RecyclerView without attaching, so it gets that parent's layout
        // params before it is handed to HeaderFooterAdapter as the header view.
        View header = LayoutInflater.from(context).inflate(InBasketLayouts.cosign_detail_header, recycleView, false);

        if (header != null) {
            TextView warningText = header.findViewById(InBasketIds.detail_unsupported_warning);
            bindMessageHeader(header, item);

            // The warning is changed only when the message has unsupported orders, and its text
            // includes the application name.
            if (getResponse().getMessageItem().hasUnsupportedOrders()) {
                warningText.setVisibility(View.VISIBLE);
                warningText.setText(getString(InbasketResourceIds.unsupported_orders_message, AppEnvironment.getInstance().getApplicationName()));
            }
        }

        // The order rows come from deficiencyModel, so buildDeficiencyModel must already have run
        // on this response. The header is wrapped above the rows, with no footer.
        String patientID = item.getPatient() != null ? item.getPatient().getPatientID() : null;
        DeficiencyOrderAdapter adapter = new DeficiencyOrderAdapter(getContext(), deficiencyModel.getOrders(), patientID, getEpicSettings(), InBasketLayouts.deficiency_order_item);
        recycleView.setAdapter(new HeaderFooterAdapter<>(adapter, header, null));
        recycleView.setVisibility(View.VISIBLE);

        // Base view setup runs last, after the list and the header are in place.
        super.initViews();
    }

    /**
     * Replaces deficiencyModel from the current response's orders and order groups. When no
     * message item is loaded it does nothing, which leaves any restored model in place.
     */
    private void buildDeficiencyModel() {
        if (getResponse() == null || getResponse().getMessageItem() == null) {
            return;
        }

        DeficiencyMessageItem messageItem = getResponse().getMessageItem();
        deficiencyModel = new DefModel(messageItem.getDeficiencyOrders(), messageItem.getDeficiencyOrderGroups());
    }

    /**
     * Linear search that returns the first command whose EpicCommand matches, or null when the
     * list has none. That null is passed straight into HIMCommandParameters.
     */
    private IBCommand findCommand(EpicCommand command, List<IBCommand> commands) {
        for (IBCommand ibCommand : commands) {
            if (ibCommand.getEpicCommand() == command) {
                return ibCommand;
            }
        }

        return null;
    }

    /**
     * True only when no order is unsupported and the server lacks the 2018 capability, so it is
     * never true together with canSelectOrders.
     */
    private boolean canUseLegacySignMultiple() {
        if (getResponse().getMessageItem().hasUnsupportedOrders()) {
            return false;
        }

        return !getEpicConnection().getServerInfo().hasCapability(HaikuCapability.IB_ACTIVITY_COMMAND_EXECUTION_2018);
    }

    /**
     * Any unsupported order blocks declining. Servers at version 8.4 or later allow it outright.
     * Older servers need every order's can-be-declined flag, and an empty order list passes.
     */
    private boolean canDecline() {
        if (getResponse().getMessageItem().hasUnsupportedOrders()) {
            return false;
        }

        if (getEpicConnection().getServerInfo().versionIsAtLeast("8.4")) {
            return true;
        } else {
            for (DeficiencyOrder order : getResponse().getMessageItem().getDeficiencyOrders()) {
                if (!order.getCanBeDeclined()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Select is offered only with the 2018 capability and no unsupported orders, which is the
     * mirror of canUseLegacySignMultiple.
     */
    private boolean canSelectOrders() {
        if (getResponse().getMessageItem().hasUnsupportedOrders()) {
            return false;
        }

        return getEpicConnection().getServerInfo().hasCapability(HaikuCapability.IB_ACTIVITY_COMMAND_EXECUTION_2018);
    }

    /**
     * Same shape as canDecline, but here the capability, not the version, lifts the per-order
     * check. Without the capability, a single order that cannot be signed blocks signing.
     */
    private boolean canSignOrders() {
        if (getResponse().getMessageItem().hasUnsupportedOrders()) {
            return false;
        }

        if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.IB_ACTIVITY_COMMAND_EXECUTION_2018)) {
            return true;
        } else {
            for (DeficiencyOrder order : getResponse().getMessageItem().getDeficiencyOrders()) {
                if (!order.getCanBeSigned()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected List<IBCommand> getCommands() {
        // On the current load path, this list already holds the ViewReport and MarkUnread commands
        // appended by the load handler.
        List<IBCommand> commands = getResponse().getCommands();
        List<IBCommand> newCommands = new ArrayList<>();

        // Each HIM command is kept only if its check passes. It is then copied with
        // HIMCommandParameters built from deficiencyModel, the shared HIMSystemConfig, the cosign
        // type ID, the order deficiency type and the message's authentication flag. Other commands
        // pass through unchanged, in their original order.
        for (IBCommand command : commands) {
            if (command.getEpicCommand() == EpicCommand.HIMDefDecline) {
                if (canDecline()) {
                    newCommands.add(IBCommand.createCommandWithParameters(command,
                            new HIMCommandParameters(deficiencyModel,
                                    null, null,
                                    getEpicContext().sharedObject(HIMSystemConfig.class),
                                    MessageType2.CosignClinicOrders.getID(),
                                    HIMDeficiencyType.HIMDeficiencyTypeOrder,
                                    null,
                                    null,
                                    null, getResponse().getMessageItem().isAuthenticationRequired())));
                }
            } else if (command.getEpicCommand() == EpicCommand.HIMDefSignMultiSelect) {
                if (canSignOrders()) {
                    newCommands.add(IBCommand.createCommandWithParameters(command,
                            new HIMCommandParameters(deficiencyModel,
                                    null, null,
                                    getEpicContext().sharedObject(HIMSystemConfig.class),
                                    MessageType2.CosignClinicOrders.getID(),
                                    HIMDeficiencyType.HIMDeficiencyTypeOrder,
                                    null,
                                    null,
                                    null, getResponse().getMessageItem().isAuthenticationRequired())));
                }
            } else if (command.getEpicCommand() == EpicCommand.FakeHIMDefSignMultiple) {
                // The legacy multi-sign and select commands also carry the sign and decline
                // commands found in the same list; either may be null when absent.
                if (canUseLegacySignMultiple()) {
                    newCommands.add(IBCommand.createCommandWithParameters(command,
                            new HIMCommandParameters(deficiencyModel,
                                    null, null,
                                    getEpicContext().sharedObject(HIMSystemConfig.class),
                                    findCommand(EpicCommand.HIMDefSignMultiSelect, commands),
                                    findCommand(EpicCommand.HIMDefDecline, commands),
                                    MessageType2.CosignClinicOrders.getID(),
                                    HIMDeficiencyType.HIMDeficiencyTypeOrder,
                                    null,
                                    null,
                                    null, getResponse().getMessageItem().isAuthenticationRequired())));
                }
            } else if (command.getEpicCommand() == EpicCommand.HIMDefSelect) {
                // Selecting orders is not offered when there is exactly one order
                if (canSelectOrders()) {
                    // A null model does not count as having one order, so Select is still added in
                    // that case.
                    if (deficiencyModel == null || deficiencyModel.getOrders().size() != 1) {
                        newCommands.add(IBCommand.createCommandWithParameters(command,
                                new HIMCommandParameters(deficiencyModel,
                                        null, null,
                                        getEpicContext().sharedObject(HIMSystemConfig.class),
                                        findCommand(EpicCommand.HIMDefSignMultiSelect, commands),
                                        findCommand(EpicCommand.HIMDefDecline, commands),
                                        MessageType2.CosignClinicOrders.getID(),
                                        HIMDeficiencyType.HIMDeficiencyTypeOrder,
                                        null,
                                        null,
                                        null, getResponse().getMessageItem().isAuthenticationRequired())));
                    }
                }
            } else {
                newCommands.add(command);
            }
        }

        // Example: with the 2018 capability, no unsupported orders and a single order, decline
        // (when allowed) and multi-select sign are kept, while the legacy multi-sign and select
        // are dropped. The caller receives a read-only list.
        return Collections.unmodifiableList(newCommands);
    }

    @Override
    protected String getHeaderText() {
        return null;
    }

    @Override
    protected String getEncounterDAT() {
        return getResponse().getMessageItem().getPatientEncounter().getDAT();
    }

    @Override
    protected boolean isToolbarHidden() {
        // Messages whose recipient status is Done get no toolbar.
        return getResponse().getMessageItem().getRecipientStatus() == MessageSummary.RecipientStatus.Done;
    }

    @Override
    protected boolean shouldRefreshCommands() {
        // Returns false, so the base is told not to refresh commands; getCommands rebuilds them
        // from the stored response on each call.
        return false;
    }

    @Override
    public int getLayoutId() {
        return InBasketLayouts.cosign_detail;
    }

    @Override
    public MessageTypeSettings getMessageTypeSettings() {
        return InBasketHolder.getInBasket(getEpicContext()).getFolder(MessageType2.CosignClinicOrders).getSettings();
    }

    @Override
    public String getStatusText() {
        // Empty text when the message has no patient.
        return getPatientData() == null ? "" : getPatientData().getMTZWarning();
    }

    @Override
    public IBPatient getPatientData() {
        return getResponse().getMessageItem().getPatient();
    }

    @Override
    protected String getMessageTypeId() {
        return getResponse().getMessageItem().getTypeString();
    }

    @Override
    protected int getRecipientStatus() {
        return getResponse().getMessageItem().getRecipientStatus().getValue();
    }

    @Override
    protected MessageSummary.Priority getIconState() {
        // Every cosign message uses the routine icon state, whatever its data.
        return MessageSummary.Priority.Routine;
    }

    @Override
    public String getActionId() {
        return getResponse().getMessageItem().getPatientHIMWarningHTML();
    }

    @Override
    public MessageSummary.Responsibility getLoadingMode() {
        return getResponse().getMessageItem().getResponsibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the model saved under the same key that onSaveInstanceState writes. A later
        // load response rebuilds it from fresh data.
        if (savedInstanceState != null && savedInstanceState.getSerializable("DeficiencyModel") != null) {
            deficiencyModel = (DefModel) savedInstanceState.getSerializable("DeficiencyModel");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null model is stored as well, which the null check in onCreate handles.
        outState.putSerializable("DeficiencyModel", deficiencyModel);
    }

    @Override
    protected void loadMessageDetails() {
        // The 2018 capability chooses the request. Either the current service is called with
        // message ID and membership, or the legacy message-list service is called with the message
        // type ID, 2, and the ID and membership joined by a caret. Both requests suppress
        // connection errors and report to this fragment.
        if (getEpicConnection().hasCapability(HaikuCapability.IB_ACTIVITY_COMMAND_EXECUTION_2018)) {
            LoadCosignOrderMessageItem.Request request = new LoadCosignOrderMessageItem.Request(getMessageId(), getMembership());

            Command<LoadCosignOrderMessageItem.Request, LoadCosignOrderMessageItem.Response> command =
                    getEpicConnection().createCommand("Epic.Mobile.InBasket.HIM.LoadCosignOrderMessageItem", request, LoadCosignOrderMessageItem.Response.class);

            command.addOption(ConnectionOption.SuppressConnectionErrors);
            command.beginExecuteWithEvents(this);
        } else {
            LoadLegacyIBMessageList.Request request = new LoadLegacyIBMessageList.Request(MessageType2.CosignClinicOrders.getID(), 2, getMessageId() + "^" + getMembership());

            Command<LoadLegacyIBMessageList.Request, CosignClinicOrdersLegacyMessageListResponse> command =
                    new LegacyServerCommand<>(getEpicConnection(),
                            "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetStaffMessages",
                            request,
                            CosignClinicOrdersLegacyMessageListResponse.class);

            command.addOption(ConnectionOption.SuppressConnectionErrors);
            command.beginExecuteWithEvents(this);
        }
    }

}
