/*
 * A reply type bound to TLClearMSOrdersResponse that has no fields, so it carries no data.
 */
package com.brivitra.clinical.worklist.services;

import data.binding.core.api.TransportName;

@TransportName(transportName = "TLClearMSOrdersResponse")
public class ClearMSOrders$Response {}
