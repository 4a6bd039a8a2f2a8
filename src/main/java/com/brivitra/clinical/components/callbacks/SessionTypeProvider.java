/*
 * Supplies the RoverSessionType of whatever object implements it.
 */
package com.brivitra.clinical.components.callbacks;

import com.brivitra.clinical.model.RoverSessionType;

public interface SessionTypeProvider {

    RoverSessionType getSessionType();
}
