/*
 * Pairs a ChannelType with a display label, both fixed at construction. toString returns only the
 * label, so any text rendering of the object shows the label and not the channel type.
 */
package com.brivitra.clinical.mar.devices.pumpparameters;

import com.brivitra.clinical.model.mar.devices.services.ChannelType;

public class PumpChannelLabel {

   private final ChannelType _channelType;
   private final String _label;
   
   public PumpChannelLabel(final ChannelType channelType, final String label) {
      _channelType = channelType;
      _label = label;
   }
   
   public ChannelType getChannelType() {
      return _channelType;
   } 

   public String getLabel() {
      return _label;
   } 
   
   @Override
   public String toString() {
      return this.getLabel();
   } 
}
