/*
 * Lists every In Basket folder type and ties each constant to one AbstractMessageType definition,
 * forwarding all MessageTypeInfo queries to it. Static helpers filter the constants by the
 * capability provider and the running app to get the allowed folder IDs, as an array or joined
 * into one string. Another helper finds a constant by ID. Declaration order sets the order of the
 * allowed IDs.
 */
package com.brivitra.inbasket.folders;

import app.core.environment.AppEnvironment;
import com.brivitra.communication.AppType;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.InBasketHostFragment;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.util.CapabilityProvider;

import java.util.ArrayList;
import java.util.Set;

public enum MessageType2 implements MessageTypeInfo {

    /**
     * Some constants create their own definition and others reuse a singleton INSTANCE. Both work
     * because the enum only reads from the definition. A new folder needs a constant here with a
     * unique ID.
     */
    Staff(new StaffFolder()),
    PatientCalls(new PatientCallsMessageType()),
    Results(new ResultsFolder()),
    PtMedAdvice(new PatientMedAdviceFolder()),
    CosignClinicOrders(new CosignClinicOrdersMessageType()),
    RefillRequests(new RxRequestFolder()),
    OfflineDocumentationChecks(new OfflineDocumentationChecksMessageType()),
    ChartCompletion(new ChartCompletionMessageType()),
    CCCharts(CCChartsMessageType.INSTANCE),
    PatientReminder(new PatientReminderMessageType()),
    HomeCareCaseComm(HomeCareCaseCommMessageType.INSTANCE),
    Referrals(ReferralsFolder.INSTANCE),
    EVisit(EVisitMessageType.INSTANCE),
    VideoVisit(VideoVisitsFolder.INSTANCE),
    PatientEscalation(PatientEscalationMessageType.INSTANCE),
    EMessagingNotification(EMessagingNotificationMessageType.INSTANCE);

    /**
     * Every call on the constant goes to this definition, so the two always report the same
     * values.
     */
    private final AbstractMessageType _messageTypeDefinition;

    @Override
    public String getID() {
        return _messageTypeDefinition.getID();
    }

    @Override
    public Set<AppType> getSupportedApps() {
        return _messageTypeDefinition.getSupportedApps();
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder() {
        return _messageTypeDefinition.getCapabilityToEnableFolder();
    }

    @Override
    public int getIconResourceID() {
        return _messageTypeDefinition.getIconResourceID();
    }

    @Override
    public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities) {
        return _messageTypeDefinition.getMessageSummaryLoadingType(capabilities);
    }

    @Override
    public Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass() {
        return _messageTypeDefinition.getLegacyMessageListResponseClass();
    }

    @Override
    public Class<? extends LoadMessageList.Response> getMessageListResponseClass() {
        return _messageTypeDefinition.getMessageListResponseClass();
    }

    @Override
    public Class<? extends BaseMessageFragment> getMessageViewFragmentClass() {
        return _messageTypeDefinition.getMessageViewFragmentClass();
    }

    @Override
    public Class<? extends MessageListAdapter> getMessageListAdapterClass() {
        return _messageTypeDefinition.getMessageListAdapterClass();
    }

    @Override
    public Class<? extends InBasketHostFragment> getMessageHostFragmentClass() {
        return _messageTypeDefinition.getMessageHostFragmentClass();
    }

    @Override
    public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities) {
        return _messageTypeDefinition.isUsingNewMessageListLoading(capabilities);
    }

    MessageType2(AbstractMessageType messageTypeDefinition) {
        _messageTypeDefinition = messageTypeDefinition;
    }

    // A folder is allowed when its required capability (if any) is present and the running app supports it.
    private static boolean allowType(CapabilityProvider capabilityProvider, MessageTypeInfo messageType) {
        // A null capability means the folder is not gated; otherwise the provider must report that
        // capability.
        boolean canShowFolder = ((messageType.getCapabilityToEnableFolder() == null)
                || (capabilityProvider.hasCapability(messageType.getCapabilityToEnableFolder())));
        // Reads the running app's type from AppEnvironment on every call and checks that the
        // folder's set contains it. For example, CosignClinicOrders supports only Haiku, so it
        // fails this check in Rover.
        boolean folderSupportedForApp = messageType.getSupportedApps()
                .contains(AppType.fromInt(AppEnvironment.getInstance().getAppTypeValue()));
        return canShowFolder && folderSupportedForApp;
    }

    /**
     * Returns a {@code String[]} array with the ids of all message types allowed by the given capabilities and the
     * current app
     *
     * @param capabilityProvider A capability provider instance
     * @return The array
     */
    public static String[] getAllowedIBMessageTypesArray(CapabilityProvider capabilityProvider) {
        // The loop adds allowed IDs in declaration order.
        ArrayList<String> typeIds = new ArrayList<>();
        for (MessageType2 messageType : MessageType2.values()) {
            if (allowType(capabilityProvider, messageType)) {
                typeIds.add(messageType.getType().getID());
            }
        }

        // The array is sized to the list, so toArray fills and returns it. With nothing allowed
        // the result is an empty array, not null.
        String[] typeIdsArray = new String[typeIds.size()];
        return typeIds.toArray(typeIdsArray);
    }

    /**
     * Passes serverInfo on as the capability provider and puts the separator only between IDs. For
     * example, if only OfflineDocumentationChecks and ChartCompletion were allowed, "," would give
     * "264,380". With nothing allowed the result is the empty string.
     */
    public static String getAllowedIBMessagesTypesString(ServerInfo serverInfo, String separator) {
        StringBuilder stringArray = new StringBuilder();

        for (String string : getAllowedIBMessageTypesArray(serverInfo)) {
            if (stringArray.length() > 0) {
                stringArray.append(separator);
            }
            stringArray.append(string);
        }

        return stringArray.toString();
    }

    /**
     * Scans the constants in declaration order and returns the first whose ID equals the argument.
     * An unknown or null ID returns null, so callers must check for it.
     */
    public static MessageTypeInfo getTypeByID(String id) {
        for (MessageType2 type : MessageType2.values()) {
            if (type.getID().equals(id)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the constant itself, not the wrapped definition.
     */
    public MessageTypeInfo getType() {
        return this;
    }

}
