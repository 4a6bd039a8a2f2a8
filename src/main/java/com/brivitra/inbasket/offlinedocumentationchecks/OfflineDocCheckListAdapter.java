/*
 * Adapts a list of offline documentation check messages to the shared message list. It picks one
 * row layout, supplies the view-holder factory, and builds each row's text. The base
 * MessageListAdapter does the list management, and this subclass only answers its three per-row
 * hooks.
 */
package com.brivitra.inbasket.offlinedocumentationchecks;

import android.content.Context;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.ListItemContext;
import com.brivitra.inbasket.MessageListAdapter;
import com.brivitra.inbasket.MessageListSection;

import java.util.List;

public class OfflineDocCheckListAdapter extends MessageListAdapter<OfflineDocCheckMessage> {
    public OfflineDocCheckListAdapter(final EpicSettings epicSettings,
                                      final List<OfflineDocCheckMessage> offlineDocCheckMessages,
                                      final boolean hasCrudActions,
                                      final boolean showPatient,
                                      final boolean sectionLabelsEnabled) {
        super(epicSettings, offlineDocCheckMessages, hasCrudActions, showPatient, sectionLabelsEnabled);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // viewType is ignored; every row, whatever its type, uses the same offline documentation
        // check layout.
        return InBasketLayouts.offlineDocCheckListItem;
    }

    @Override
    protected MessageListSection.ViewHolderFactory<OfflineDocCheckMessage> getViewHolderFactory() {
        // Despite its name, this hook returns a view-holder factory, here the one
        // PatientCallViewHolder exposes.
        return PatientCallViewHolder.FACTORY;
    }

   @Override
   protected TooltipBuilder buildTooltip(Context context, OfflineDocCheckMessage messageItem,
                                               ListItemContext lineInfo) {
      // Each row shows the subject as its title and the patient name as a single line.
      TooltipBuilder builder = new TooltipBuilder(context);
      builder.setTitle(messageItem.getSubject());
      builder.addLine(messageItem.getPatientName());
      return builder;
   }
}
