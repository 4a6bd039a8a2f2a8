/*
 * Shared defaults for report folders: GenericReport summaries, MessageDetailFragment for the
 * detail view, new list loading always on, and no legacy response class. Subclasses still give the
 * ID, apps, icon, adapter and response class, and may set a gating capability.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.messagedetail.MessageDetailFragment;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.util.CapabilityProvider;

import java.io.Serializable;

public abstract class ReportMessageType extends AbstractMessageType {
    @Override
    public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities) {
        return MessageSummaryLoadingType.GenericReport;
    }

    @Override
    public Class<? extends LoadLegacyIBMessageList.Response<MessageSummary<?>>> getLegacyMessageListResponseClass() {
        return null;
    }

    @Override
    public Class<? extends BaseMessageFragment<? extends Serializable>> getMessageViewFragmentClass() {
        return MessageDetailFragment.class;
    }

    @Override
    public boolean isUsingNewMessageListLoading(CapabilityProvider capabilities) {
        return true;
    }
}
