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

    /**
     * Whether the server did what was asked; when not, the title and message say why.
     */
    boolean getSuccess();
}
