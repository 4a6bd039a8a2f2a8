/*
 * Callback contract that extends AuthenticatedHost with one more operation, clearCollection.
 */
package com.brivitra.clinical.worklist;

import com.brivitra.authentication.AuthenticatedHost;

public interface WorklistCallback extends AuthenticatedHost {
    void clearCollection();
}
