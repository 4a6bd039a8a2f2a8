/*
 * Common view of every schedule item, giving access to its metadata.
 */
package com.brivitra.clinical.brain.model;

public interface ScheduleItem {

    public MetaData getMetaData();
}
