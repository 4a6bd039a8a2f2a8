/*
 * How the pump setup offers the pump's logged start times: the two settings under which no start
 * time is chosen for the user.
 */
package com.brivitra.clinical.model.mar.devices.services;

public enum StartTimeDisplaySetting {
    ShowAllNothingSelected,
    CollapseNothingSelected,
    CollapseAdminSelected
}
