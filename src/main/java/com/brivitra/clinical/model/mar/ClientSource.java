/*
 * Where an administration was documented.
 */
package com.brivitra.clinical.model.mar;

public enum ClientSource {
    Epic,
    ExternalDenmark
}
