/*
 * A MAR screen or dialog host that gives its children the MAR session they work on.
 */
package com.brivitra.clinical.model.mar;

public interface IMarHost {

    MARSession getSession();
}
