/*
 * The MAR settings of the whole system (reason lists, units, blood matching...) as the MAR load
 * gives them.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class SystemSettings implements Serializable {
}
