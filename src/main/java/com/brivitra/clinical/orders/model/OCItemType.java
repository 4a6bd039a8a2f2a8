/*
 * The kinds of item an order composer dialog picks.
 */
package com.brivitra.clinical.orders.model;

public enum OCItemType {
    OrderClass
}
