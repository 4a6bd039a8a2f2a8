package com.brivitra.clinical.brain;

/**
 * Empty marker interface.
 */
public interface BrainMarker
{
}
