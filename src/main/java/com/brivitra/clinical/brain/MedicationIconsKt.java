/*
 * Maps schedule items to drawable resource IDs and display text for a medication schedule list.
 * Medications and tasks get a status icon picked by a fixed precedence: complete first, then high
 * priority, then pended. Two adjacent medications that share a unique linked group key get a
 * divider icon for their link type. Titles put a medication's MAR hold status in front of its
 * name, and start times are formatted through ViewUtils.formatDateTime. Every function is static
 * and keeps no state.
 */
package com.brivitra.clinical.brain;

import android.content.Context;

import com.brivitra.clinical.brain.model.LinkedOrderInformation;
import com.brivitra.clinical.brain.model.Medication;
import com.brivitra.clinical.brain.model.MedicationInfo;
import com.brivitra.clinical.brain.model.MetaData;
import com.brivitra.clinical.brain.model.Task;
import com.brivitra.clinical.brain.model.TaskItem;
import com.brivitra.clinical.model.mar.LinkedOrderType;

import kotlin.jvm.internal.Intrinsics;

public final class MedicationIconsKt {

   /**
    * Returns the divider icon to draw between this medication and the next one, or null. Two
    * things must hold: both share a non-null unique linked group key, and this medication's link
    * type maps to an icon. Example: keys "A" and "A" with type And give linkAnd. Keys "A" and "B"
    * give null, and so does a shared key with type None. Only the first medication's link type is
    * read.
    */
   public static final Integer getLinkedDividerIconRes(Medication medication, Medication nextMedication) {
      Intrinsics.checkNotNullParameter(medication, "$this$dividerIconWithMedicationFollowing");
      Intrinsics.checkNotNullParameter(nextMedication, "nextMedication");
      Integer iconRes;
      if(isLinkedWith(medication, nextMedication)) {
         iconRes = getLinkIconRes(getLinkType(medication));
      } else {
         iconRes = null;
      }

      return iconRes;
   }

   /**
    * Or, And and FollowedBy each have their own icon. Any other value gives null, including the
    * None fallback from getLinkType, so no divider is drawn.
    */
   private static final Integer getLinkIconRes(LinkedOrderType type) {
      Integer iconRes;
      switch(type) {
      case Or:
         iconRes = Integer.valueOf(DrawableRes.linkOr);
         break;
      case And:
         iconRes = Integer.valueOf(DrawableRes.linkAnd);
         break;
      case FollowedBy:
         iconRes = Integer.valueOf(DrawableRes.linkFollowedBy);
         break;
      default:
         iconRes = null;
      }

      return iconRes;
   }

   /**
    * A task may give null when its type is not handled. A medication always gets an icon. Any
    * other TaskItem subtype gives null.
    */
   public static final Integer getIconRes(TaskItem item) {
      Intrinsics.checkNotNullParameter(item, "$this$iconRes");
      Object iconRes;
      if(item instanceof Task) {
         iconRes = getTaskIconRes((Task)item);
      } else if(item instanceof Medication) {
         iconRes = Integer.valueOf(getMedicationIconRes((Medication)item));
      } else {
         iconRes = null;
      }

      return (Integer)iconRes;
   }

   /**
    * Walks info, then linked order information, then order link type, and falls back to None as
    * soon as one of them is null. Callers therefore never get null back.
    */
   public static final LinkedOrderType getLinkType(Medication medication) {
      Intrinsics.checkNotNullParameter(medication, "$this$linkType");
      MedicationInfo info = medication.getInfo();
      LinkedOrderType orderLinkType;
      if(info != null) {
         LinkedOrderInformation linkedOrderInformation = info.getLinkedOrderInformation();
         if(linkedOrderInformation != null) {
            LinkedOrderType linkType = linkedOrderInformation.getOrderLinkType();
            if(linkType != null) {
               return linkType;
            }
         }
      }

      orderLinkType = LinkedOrderType.None;
      return orderLinkType;
   }

   /**
    * A medication counts as linked only when its unique linked group key is non-null with length
    * above zero. Both branches use the same precedence. A medication that is both complete and
    * high priority shows the complete icon, and one that is both high priority and pended shows
    * the high-priority icon.
    */
   private static final int getMedicationIconRes(Medication medication) {
      String uniqueLinkedGroupKey = medication.getUniqueLinkedGroupKey();
      boolean linked;
      if(uniqueLinkedGroupKey != null && uniqueLinkedGroupKey.length() > 0) {
         linked = true;
      } else {
         linked = false;
      }

      int iconRes;
      if(linked) {
         if(medication.getIsComplete()) {
            iconRes = DrawableRes.linkedMedicationComplete;
         } else if(medication.getIsHighPriority()) {
            iconRes = DrawableRes.linkedMedicationHighPriority;
         } else if(medication.getIsPended()) {
            iconRes = DrawableRes.linkedMedicationPended;
         } else {
            iconRes = DrawableRes.linkedMedication;
         }
      } else if(medication.getIsComplete()) {
         iconRes = DrawableRes.medicationComplete;
      } else if(medication.getIsHighPriority()) {
         iconRes = DrawableRes.medicationHighPriority;
      } else if(medication.getIsPended()) {
         iconRes = DrawableRes.medicationPended;
      } else {
         iconRes = DrawableRes.medication;
      }

      return iconRes;
   }

   /**
    * Only Flowsheets, WorkList and Lab have icons, and in each one complete wins over high
    * priority. Tasks have no pended variant. Other task types give null.
    */
   private static final Integer getTaskIconRes(Task task) {
      Object iconRes;
      switch(task.getTaskType()) {
      case Flowsheets:
         if(task.getIsComplete()) {
            iconRes = Integer.valueOf(DrawableRes.flowsheetsComplete);
         } else if(task.getIsHighPriority()) {
            iconRes = Integer.valueOf(DrawableRes.flowsheetsHighPriority);
         } else {
            iconRes = Integer.valueOf(DrawableRes.flowsheets);
         }
         break;
      case WorkList:
         if(task.getIsComplete()) {
            iconRes = Integer.valueOf(DrawableRes.worklistComplete);
         } else if(task.getIsHighPriority()) {
            iconRes = Integer.valueOf(DrawableRes.worklistHighPriority);
         } else {
            iconRes = Integer.valueOf(DrawableRes.worklist);
         }
         break;
      case Lab:
         if(task.getIsComplete()) {
            iconRes = Integer.valueOf(DrawableRes.labComplete);
         } else if(task.getIsHighPriority()) {
            iconRes = Integer.valueOf(DrawableRes.labHighPriority);
         } else {
            iconRes = Integer.valueOf(DrawableRes.lab);
         }
         break;
      default:
         iconRes = null;
      }

      return (Integer)iconRes;
   }

   /**
    * For a medication the title is built in a StringBuilder: first the MAR hold status and a
    * space, only when that status is non-empty, then the display name. Example: hold status "HOLD"
    * and display name "Drug" give "HOLD Drug". A null or empty status gives just "Drug". Any other
    * item returns its display name unchanged.
    */
   public static final CharSequence getTitle(TaskItem item) {
      Intrinsics.checkNotNullParameter(item, "$this$title");
      CharSequence title;
      if(item instanceof Medication) {
         StringBuilder builder = new StringBuilder();
         title = builder;
         Medication medication = (Medication)item;
         MedicationInfo info = medication.getInfo();
         if(info != null) {
            Intrinsics.checkNotNullExpressionValue(info, "it");
            CharSequence marHoldStatus = info.getMarHoldStatus();
            boolean isEmpty;
            if(marHoldStatus == null || marHoldStatus.length() == 0) {
               isEmpty = true;
            } else {
               isEmpty = false;
            }

            if(!isEmpty) {
               builder.append(info.getMarHoldStatus());
               builder.append(" ");
            }
         }

         MetaData metaData = medication.getMetaData();
         Intrinsics.checkNotNullExpressionValue(metaData, "metaData");
         builder.append(metaData.getDisplayName());
      } else {
         MetaData metaData = item.getMetaData();
         Intrinsics.checkNotNullExpressionValue(metaData, "metaData");
         title = metaData.getDisplayName();
         Intrinsics.checkNotNullExpressionValue(title, "metaData.displayName");
      }

      return title;
   }

   /**
    * Reads the link group key from the linked order information, not the unique linked group key
    * used by the icon and divider functions. Returns true only when that key is non-null and
    * non-empty.
    */
   public static final boolean isLinked(Medication medication) {
      Intrinsics.checkNotNullParameter(medication, "$this$isLinked");
      MedicationInfo info = medication.getInfo();
      boolean linked = false;
      if(info != null) {
         LinkedOrderInformation linkedOrderInformation = info.getLinkedOrderInformation();
         if(linkedOrderInformation != null) {
            CharSequence linkGroupKey = linkedOrderInformation.getLinkGroupKey();
            if(linkGroupKey != null && linkGroupKey.length() > 0) {
               linked = true;
            }
         }
      }

      return linked;
   }

   /**
    * Compares unique linked group keys with equals. A null other, or a null key on this
    * medication, gives false, so two medications whose keys are both null are never treated as
    * linked.
    */
   public static final boolean isLinkedWith(Medication medication, Medication other) {
      Intrinsics.checkNotNullParameter(medication, "$this$isLinkedWith");
      boolean linked = false;
      if(other == null) {
         linked = false;
      } else {
         String groupKey = medication.getUniqueLinkedGroupKey();
         String otherGroupKey = other.getUniqueLinkedGroupKey();
         if(groupKey != null && groupKey.equals(otherGroupKey)) {
            linked = true;
         }
      }

      return linked;
   }

   public static final String getStartDateTimeFormatted(TaskItem item, Context context) {
      Intrinsics.checkNotNullParameter(item, "$this$startDateTimeFormatted");
      Intrinsics.checkNotNullParameter(context, "context");
      MetaData metaData = item.getMetaData();
      Intrinsics.checkNotNullExpressionValue(metaData, "metaData");
      // trailing arguments: default-argument mask and marker
      return ViewUtilsKt.formatDateTimeDefaults(metaData.getStartTime(), context, false, 2, null);
   }
}
