/*
 * An order session as its hosts hand it out.
 */
package com.brivitra.clinical.orders.model;

public interface IOrderSession {
}
