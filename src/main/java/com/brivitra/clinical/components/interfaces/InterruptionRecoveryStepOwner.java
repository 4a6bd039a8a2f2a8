package com.brivitra.clinical.components.interfaces;

import com.brivitra.clinical.components.callbacks.SessionChangeListener;

/**
 * The parent of a recovery step worker (e.g. the MAR's order lock step): the step reports through
 * {@link #onSessionChanged} whether the interrupted session can go on.
 */
public interface InterruptionRecoveryStepOwner extends SessionChangeListener {
}
