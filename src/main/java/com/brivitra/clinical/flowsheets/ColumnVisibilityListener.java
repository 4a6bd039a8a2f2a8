/*
 * Lets a host tell its fragments that its load state changed.
 */
package com.brivitra.clinical.flowsheets;

/**
 * An interface for fragments to listen for load state changes from their host
 */
public interface ColumnVisibilityListener {
    void onLoadStateChanged(final boolean isLoading);
}
