/*
 * A security point: a right the server grants the user, asked of an ActivityRequirementsProvider.
 */
package com.brivitra.util;

public interface SecurityPoint {
}
