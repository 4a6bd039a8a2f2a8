/*
 * A banner the message details reply carries (LoadMessageDetails.getBanners); the code reads none
 * of its values.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class Banner implements Serializable {
}
