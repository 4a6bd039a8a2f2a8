package com.brivitra.clinical.supplies.command;

/**
 * An object that has a title and a message string.
 */
public interface DisplayMessage
{
    /**
     * Gets the message string.
     */
    String getMessage();

    /**
     * Gets the title string.
     */
    String getTitle();
}
