/*
 * Supplies a CommandCollection bound to this host as a call context, so every command started with
 * it can be cancelled together through cancelCommands.
 */
package com.brivitra.clinical.components.activities;

import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.CallContext;

public final class CommandHost implements CallContext {
    private CommandCollection commandCollection = new CommandCollection(this);

    public void cancelCommands() {
        this.commandCollection.cancelAll();
    }

    @Override // com.brivitra.communication.CallContext
    public CommandCollection getCommandCollection() {
        return this.commandCollection;
    }
}
