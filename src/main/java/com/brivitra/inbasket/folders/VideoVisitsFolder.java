/*
 * Singleton folder description for video visit messages, built on ReportMessageType. Its list side
 * is fixed to VideoVisitListAdapter and VideoVisitMessageListResponse, and summaries always use
 * E4C with no capability check. The one runtime choice is which capability enables the folder, and
 * that depends on DeviceTypes.isRover(). No legacy response class is supplied here.
 */
package com.brivitra.inbasket.folders;

import com.brivitra.communication.AppType;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.model.MessageItem;
import com.brivitra.inbasket.videovisits.VideoVisitListAdapter;
import com.brivitra.inbasket.videovisits.VideoVisitMessageFragment;
import com.brivitra.inbasket.videovisits.VideoVisitMessageListResponse;
import com.brivitra.util.CapabilityProvider;

import kotlin.collections.SetsKt;

import java.io.Serializable;
import java.util.Set;

/**
 * In basket folder for video visit messages.
 */
public final class VideoVisitsFolder extends ReportMessageType {

    /**
     * The private constructor below keeps INSTANCE the only object of this class.
     */
    public static final VideoVisitsFolder INSTANCE = new VideoVisitsFolder();

    private VideoVisitsFolder() {}

    @Override
    public String getID()
    {
        return "470";
    }

    @Override
    public int getIconResourceID() {
        return DrawableRes.videoVisitIcon;
    }

    /**
     * Returns the set of apps this message item type is relevant for.
     */
    @Override
    public Set<AppType> getSupportedApps() {
        return SetsKt.setOf(new AppType[]{AppType.Haiku, AppType.Rover});
    }

    @Override
    public Class<? extends MessageListAdapter<? extends MessageItem>> getMessageListAdapterClass() {
        return VideoVisitListAdapter.class;
    }

    @Override
    public Class<? extends LoadMessageList.Response<? extends MessageItem>> getMessageListResponseClass() {
        return VideoVisitMessageListResponse.class;
    }

    @Override
    public MessageSummaryLoadingType getMessageSummaryLoadingType(CapabilityProvider capabilities)
    {
        // Returned unconditionally: the capabilities argument is ignored, so every server gets E4C
        // summaries for this folder.
        return MessageSummaryLoadingType.E4C;
    }

    @Override
    public HaikuCapability getCapabilityToEnableFolder()
    {
        // Example: on a Rover device this returns ROVER_IB_VIDEO_VISIT_MESSAGE and elsewhere
        // IB_VIDEO_VISIT_MESSAGE, so the same folder is gated by a different capability in each
        // app.
        return DeviceTypes.isRover() ? HaikuCapability.ROVER_IB_VIDEO_VISIT_MESSAGE : HaikuCapability.IB_VIDEO_VISIT_MESSAGE;
    }

    /**
     * @return A fragment to display a specific message.
     */
    @Override
    public Class<? extends BaseMessageFragment<? extends Serializable>> getMessageViewFragmentClass() {
        return VideoVisitMessageFragment.class;
    }
}
