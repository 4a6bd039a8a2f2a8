/*
 * The pump channel an infusion runs on.
 */
package com.brivitra.clinical.model.mar.devices.services;

public enum ChannelType {
    Primary,
    Secondary
}
