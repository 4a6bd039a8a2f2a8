/*
 * How far an admin's link to a line (an LDA such as an IV line) and its port is chosen.
 */
package com.brivitra.clinical.model.mar;

public enum LDALinkState {
    LineNotSelected,
    LineSelectedPortNotSelected,
    LineAndPortSelected
}
