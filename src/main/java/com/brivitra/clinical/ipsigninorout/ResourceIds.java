/*
 * A single fixed int constant named after a raw public certificate.
 */
package com.brivitra.clinical.ipsigninorout;

public final class ResourceIds {
    public static final int raw_public_certificate = 2131623993;
}
