/*
 * Why a cart of administrations is sent to the server as pending: the app went to the background
 * (or another activity started), the session timed out at logout, or the cart is being saved
 * (pre-save). SaveAdmins marks each admin it sends with it.
 */
package com.brivitra.clinical.model.mar;

public enum PendingType {
    RoverBackground,
    TimeOut,
    RoverPresave
}
