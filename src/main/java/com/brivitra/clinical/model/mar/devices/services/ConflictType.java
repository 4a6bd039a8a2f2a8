/*
 * The kind of pump association conflict the server found: not checked yet, none, a pump on two
 * orders or two patients, an order on two pumps, or the same order already on the same pump.
 */
package com.brivitra.clinical.model.mar.devices.services;

public enum ConflictType {
    Unchecked,
    Undefined,
    OnePumpTwoOrders,
    OnePumpTwoPatients,
    OneOrderTwoPumps,
    SameOrderSamePump
}
