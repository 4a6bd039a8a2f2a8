/*
 * One time interval of the settings service's interval list.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

public class TimeInterval {
    public String DisplayName;
    public int IntervalSeconds;
    public boolean IsDefault;
    public String ShortDisplayName;
}
