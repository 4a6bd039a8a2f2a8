/*
 * Loading progress of a schedule, from not loaded through loading to loaded or error.
 */
package com.brivitra.clinical.brain.model;

public enum LoadState {
    NotLoaded,
    Loading,
    Loaded,
    Error;
}
