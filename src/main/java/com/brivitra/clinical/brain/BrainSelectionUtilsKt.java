/*
 * Helpers for schedule selection state: they collect interval header keys, decide whether a time
 * slot shows an indicator, and toggle an item's membership in a mutable set. Each public function
 * hands off to a private one.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.model.BrainSchedule;
import com.brivitra.clinical.brain.model.ShiftWorklist;
import com.brivitra.clinical.brain.model.TimeSlot;
import com.brivitra.clinical.brain.viewmodel.IntervalHeaderViewModel2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class BrainSelectionUtilsKt {

   public static final Set collectItemKeys(BrainSchedule schedule) {
      return collectOtherItemKeys(schedule);
   }

   public static final boolean shouldShowIndicator(TimeSlot slot, boolean isExpanded) {
      return hasIndicatorState(slot, isExpanded);
   }

   public static final boolean toggleSelection(Set set, Object item) {
      return toggleInSet(set, item);
   }

   // Keys of all intervals other than the ones at, before and after now
   private static final Set<String> collectOtherItemKeys(BrainSchedule schedule) {
      // Membership is tested with contains, so TimeSlot equality decides which intervals are left
      // out.
      List currentIntervals = CollectionsKt.listOf(new TimeSlot[]{schedule.findIntervalAtNow(), schedule.findIntervalBeforeNow(), schedule.findIntervalAfterNow()});
      Iterable intervals = schedule.getTimeIntervals();
      ArrayList<TimeSlot> otherIntervals = new ArrayList<>();

      for(Object interval : intervals) {
         if(!currentIntervals.contains((TimeSlot)interval)) {
            otherIntervals.add((TimeSlot)interval);
         }
      }

      // Sized to the filtered list, since each remaining interval produces exactly one key.
      Collection keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(otherIntervals, 10));

      for(TimeSlot interval : otherIntervals) {
         // Keys come from each interval's start time, so two intervals with the same start time
         // give the same key.
         keys.add(IntervalHeaderViewModel2.Companion.buildId(interval.getStartTime()));
      }

      return CollectionsKt.toSet(keys);
   }

   private static final boolean hasIndicatorState(TimeSlot slot, boolean isExpanded) {
      boolean isShiftWorklist = slot instanceof ShiftWorklist;
      // A ShiftWorklist is judged only by its past tasks, never by events. Any other slot is
      // judged by its tasks and its events.
      boolean hasTaskItems = isShiftWorklist ? !((ShiftWorklist)slot).getPastTasks().isEmpty() : !slot.getTasks().isEmpty();
      boolean hasEvents = !isShiftWorklist && !slot.getEvents().isEmpty();
      // Tasks count as hidden when the slot reports having them and is collapsed. Example: take an
      // ordinary slot whose hasTasks is true, with tasks and no events. Collapsed it gives false,
      // and expanded it gives true. An ordinary slot with events always gives true.
      boolean hidden = (isShiftWorklist ? ((ShiftWorklist)slot).hasPastTasks() : slot.hasTasks()) && !isExpanded;
      return hasTaskItems && !hidden || hasEvents;
   }

   // Removes the item if present, otherwise adds it; returns whether it is now in the set
   private static final <T> boolean toggleInSet(Set<T> set, T item) {
      boolean added;
      if(set.contains(item)) {
         set.remove(item);
         added = false;
      } else {
         set.add(item);
         added = true;
      }

      return added;
   }
}
