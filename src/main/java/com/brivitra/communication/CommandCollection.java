/*
 * The commands running for one CallContext. A command joins when it begins and leaves when it
 * finishes; cancelAll cancels every command still running.
 */
package com.brivitra.communication;

import java.util.ArrayList;
import java.util.List;

public final class CommandCollection {
    private final CallContext context;
    private final List<Command<?, ?>> commands = new ArrayList<>();

    public CommandCollection(CallContext context) {
        this.context = context;
    }

    public CallContext getContext() {
        return context;
    }

    synchronized void add(Command<?, ?> command) {
        commands.add(command);
    }

    synchronized void remove(Command<?, ?> command) {
        commands.remove(command);
    }

    /** How many of the commands are still running. */
    public synchronized int getRunningCount() {
        return commands.size();
    }

    public void cancelAll() {
        List<Command<?, ?>> running;
        synchronized (this) {
            running = new ArrayList<>(commands);
            commands.clear();
        }
        for (Command<?, ?> command : running) {
            command.cancel();
        }
    }
}
