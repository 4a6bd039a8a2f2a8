/*
 * Session lifecycle listener that can also be told which session type to select.
 */
package com.brivitra.clinical.components.callbacks;

import com.brivitra.clinical.model.RoverSessionType;

public interface SessionSelectionListener extends SessionLifecycleListener {

    void selectSession(RoverSessionType sessionType);
}
