/*
 * Names the request of a legacy command: the element its request is wrapped in on the wire
 * ("CompTaskRequest"). of, from, forCommand and track all give the command's tracker; tag, track
 * and setRequestName all set the name.
 */
package app.messages;

import com.brivitra.communication.Command;

public final class ServiceRequestTracker {
    private final Command<?, ?> command;

    private ServiceRequestTracker(Command<?, ?> command) {
        this.command = command;
    }

    public static ServiceRequestTracker of(Command<?, ?> command) {
        return new ServiceRequestTracker(command);
    }

    public static ServiceRequestTracker from(Command<?, ?> command) {
        return of(command);
    }

    public static ServiceRequestTracker forCommand(Command<?, ?> command) {
        return of(command);
    }

    public static ServiceRequestTracker track(Command<?, ?> command) {
        return of(command);
    }

    public void setRequestName(String requestName) {
        command.setRequestName(requestName);
    }

    public void tag(String requestName) {
        setRequestName(requestName);
    }

    public void track(String requestName) {
        setRequestName(requestName);
    }

    public String getRequestName() {
        return command.getRequestName();
    }
}
