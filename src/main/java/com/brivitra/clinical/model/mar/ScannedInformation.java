/*
 * A serializable class that declares no fields or methods of its own.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class ScannedInformation implements Serializable {
}
