/*
 * Pairs an EpicCommand with a string command id and an optional custom title so a command can be
 * stored, serialized and shown. It is filled either through the three-argument constructor or
 * through the empty constructor followed by the setters. getTitle resolves the text shown for the
 * command, preferring the custom title over the command's own string resource.
 */
package com.brivitra.inbasket.model;

import android.content.Context;

import com.brivitra.inbasket.EpicCommand;

import java.io.Serializable;

/**
 * Describes an Inbasket command: an EpicCommand together with a command id and an
 * optional custom title.
 */
public class CommandDescriptor implements Serializable {
   /**
    * Uses the command's own ID as its command id and has no custom title, so getTitle falls back
    * to the FakeHIMDefSignMultiple title resource.
    */
   @Deprecated
   public static final CommandDescriptor DEFAULT = new CommandDescriptor(
         EpicCommand.FakeHIMDefSignMultiple.getID(), EpicCommand.FakeHIMDefSignMultiple, null);

   private String commandID;

   private String customTitle;

   private EpicCommand command;

   /**
    * Returns the custom title of this command, if exists. Otherwise, return the
    * default title of the EpicCommand of this object
    */
   public String getTitle(Context context) {
      // A custom title always wins, even an empty one. Without it the command must be set, and a
      // title resource id of 0 is treated as "no title", so null is returned instead of calling
      // context.getString.
      if (customTitle == null) {
         if (command.getTitleStringID() == 0) {
            return null;
         } else {
            return context.getString(command.getTitleStringID());
         }
      } else {
         return customTitle;
      }
   }

   /**
    * Returns the identifier of this object
    */
   public String getCommandID() {
      return commandID;
   }

   /**
    * Returns the EpicCommand wrapped by this object
    */
   public EpicCommand getCommand() {
      return command;
   }

   /**
    * These setters support the empty constructor; command must be set before getTitle is called
    * unless a custom title is set.
    */
   public void setCommandID(String commandID) {
      this.commandID = commandID;
   }

   public void setCustomTitle(String customTitle) {
      this.customTitle = customTitle;
   }

   public void setCommand(EpicCommand command) {
      this.command = command;
   }

   /**
    * Creates an Inbasket command
    *
    * @param commandID
    *           The command id
    * @param command
    *           The epic command this object wraps
    * @param customTitle
    *           The custom-designated title of this command
    */
   public CommandDescriptor(String commandID, EpicCommand command,
         String customTitle) {
      this.commandID = commandID;
      this.command = command;
      this.customTitle = customTitle;
   }

   /**
    * Creates an empty Inbasket command
    */
   public CommandDescriptor() {

   }
}
