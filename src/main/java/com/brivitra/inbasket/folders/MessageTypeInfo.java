/*
 * Declares what every In Basket folder type must answer: its ID, the apps and capability that let
 * it appear, and its icon. It also names the summary-loading mode and the list response, adapter,
 * detail fragment and host fragment classes that drive the folder. MessageType2.allowType reads
 * the app set and capability to filter folders. MessageSummaryLoadingType reads the detail
 * fragment class for modes below GenericReport.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.InBasketHostFragment;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.util.CapabilityProvider;

import java.util.Set;

/**
 * AbstractMessageType subclasses implement this, and so do the MessageType2 constants that wrap
 * them. The two response classes form a pair: a type on new loading may leave the legacy one null,
 * and a legacy-only type may leave the new one null, as CosignClinicOrdersMessageType does.
 */
public interface MessageTypeInfo {

    /**
     * A String identifying this message type.
     */
    String getID();

    /**
     * Specifies the supported applications this typeDefinition can be used in.
     */
    Set<AppType> getSupportedApps();

    /**
     * Returns the capability required for this folder to appear, or null if none is required.
     */
    HaikuCapability getCapabilityToEnableFolder();

    /**
     * Returns the resource id for a drawable resource to use as this item's icon.
     */
    int getIconResourceID();

    /**
     * Returns a {@link MessageSummaryLoadingType} that this message type uses to load Summaries.
     */
    MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities);

    /**
     * Returns the legacy message list response class to use when using legacy loading for this message type.
     * <p>
     * Will be null if not using legacy loading.
     */
    @Deprecated
    Class<? extends LoadLegacyIBMessageList.Response> getLegacyMessageListResponseClass();

    /**
     * Returns the message list response class to use when not using legacy loading for this message type.
     * <p>
     * May be null.
     */
    Class<? extends LoadMessageList.Response> getMessageListResponseClass();

    /**
     * Gets the view class used when this message type is not using legacy loading methods.
     */
    @Deprecated
    Class<? extends BaseMessageFragment> getMessageViewFragmentClass();

    /**
     * Returns the class of the MessageListAdapter which will handle loading the message list UI.
     */
    Class<? extends MessageListAdapter> getMessageListAdapterClass();

    /**
     * A class of the InBasketHostFragment specific for this folder.
     */
    Class<? extends InBasketHostFragment> getMessageHostFragmentClass();

    /**
     * Whether this message type is using the new way of loading message lists.
     */
    @Deprecated
    boolean isUsingNewMessageListLoading(CapabilityProvider capabilities);
}
