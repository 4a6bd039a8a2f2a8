/*
 * How an order is linked to the other orders of its group: not at all, given together (And),
 * one of them (Or), or one after the other (FollowedBy).
 */
package com.brivitra.clinical.model.mar;

public enum LinkedOrderType {
    None,
    And,
    Or,
    FollowedBy
}
