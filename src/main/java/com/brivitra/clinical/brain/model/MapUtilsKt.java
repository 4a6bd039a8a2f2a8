/*
 * Map helpers for two jobs: removing every entry that matches a key-value predicate, and syncing
 * one item's entry, keyed by its event ID, with a map of fresh values.
 */
package com.brivitra.clinical.brain.model;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function2;

public final class MapUtilsKt {

    /**
     * Raw-typed public entry points that delegate to the typed private versions.
     */
    public static final void removeEntries(Map map, Function2 predicate) {
        removeWhere(map, predicate);
    }

    public static final void updateEntry(Map map, ScheduleItem scheduleItem, Map newEntries) {
        updateEventEntry(map, scheduleItem, newEntries);
    }

    private static final <Key, Value> void removeWhere(Map<Key, Value> map, Function2<? super Key, ? super Value, Boolean> predicate) {
        // keys are collected first so the map is not modified while iterating
        Set<Key> keysToRemove = new LinkedHashSet<>();
        for (Key key : map.keySet()) {
            if (predicate.invoke(key, map.get(key)).booleanValue()) {
                keysToRemove.add(key);
            }
        }

        for (Key key : keysToRemove) {
            map.remove(key);
        }
    }

    /**
     * Copies the fresh value for the item's event ID, or removes the existing entry when
     * newEntries has no value for it. For example, a newEntries map without E1 deletes E1. A null
     * event ID leaves the map untouched.
     */
    private static final <Value> void updateEventEntry(Map<String, Value> map, ScheduleItem scheduleItem, Map<String, ? extends Value> newEntries) {
        MetaData metaData = scheduleItem.getMetaData();
        String eventID = metaData.getEventID();
        if(eventID != null) {
            Value entry = newEntries.get(eventID);
            if(entry != null) {
                map.put(eventID, entry);
            } else {
                map.remove(eventID);
            }
        }

    }
}
