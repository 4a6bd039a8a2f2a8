/*
 * Which order step asked for advisories: signing the orders.
 */
package com.brivitra.clinical.bpa.services;

public enum BpaSource {
    SignOrder
}
