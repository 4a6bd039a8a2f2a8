/*
 * The OrderGroup part of an HIM deficiency message as the server sends it; the co-sign screen only
 * carries it along.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class OrderGroup implements Serializable {
}
