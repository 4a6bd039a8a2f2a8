/*
 * Whether the in-basket message about a suspect height or weight was sent.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class SendHtWtIBMessageEntity extends Entity
{
    public boolean success;
    public String errorMessage;
}
