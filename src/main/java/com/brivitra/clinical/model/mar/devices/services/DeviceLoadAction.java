/*
 * What a device load asks the server to do with the pumps of the MAR state: load them all,
 * unload them all, unload the unchanged ones, or save the changed ones.
 */
package com.brivitra.clinical.model.mar.devices.services;

public enum DeviceLoadAction {
    LoadAllDevices,
    UnloadAllDevices,
    UnloadCleanDevices,
    SaveAllDirtyDevices
}
