/*
 * The order session of an Rx request (a refill request answered with orders).
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

public class RxRequestOrderSession implements IOrderSession, Serializable {
}
