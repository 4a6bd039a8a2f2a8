/*
 * Describes the legacy service a command calls: the name of its request (the element its request
 * is wrapped in on the wire, "CompTaskRequest"), and the service's namespace, facade, method and
 * version, sent along with the request. A minimum server version or a required capability stops
 * the command before it is sent when the server lacks it. of, from, forCommand, track and
 * processingPendingAdmins all give the command's tracker; tag, setTag, track, named and
 * setRequestName all set the request name.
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

    public static ServiceRequestTracker processingPendingAdmins(Command<?, ?> command) {
        return of(command);
    }

    public void setNamespace(String namespace) {
        command.getServiceProperties().put("Namespace", namespace);
    }

    public void setServiceNamespace(String namespace) {
        setNamespace(namespace);
    }

    public void setFacade(String facade) {
        command.getServiceProperties().put("Facade", facade);
    }

    public void setMethodName(String methodName) {
        command.getServiceProperties().put("MethodName", methodName);
    }

    public void setVersion(String version) {
        command.getServiceProperties().put("Version", version);
    }

    public void setMinimumVersion(String version) {
        command.getServiceProperties().put("MinimumVersion", version);
    }

    public void setRequiredCapability(String capability) {
        command.getServiceProperties().put("RequiredCapability", capability);
    }

    public void setRequestName(String requestName) {
        command.setRequestName(requestName);
    }

    public void tag(String requestName) {
        setRequestName(requestName);
    }

    public void setTag(String requestName) {
        setRequestName(requestName);
    }

    public void track(String requestName) {
        setRequestName(requestName);
    }

    public void named(String requestName) {
        setRequestName(requestName);
    }

    public String getRequestName() {
        return command.getRequestName();
    }
}
