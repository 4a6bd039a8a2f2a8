/*
 * A command for the legacy "urn:" services (urn:epicsystems-com:EpicOnHand.2014.Services...).
 * It travels like any command, but its request goes on the wire wrapped in an element named by
 * its request name (ServiceRequestTracker), or by the request class's transport name.
 */
package app.messages;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;

public class LegacyServerCommand<Req, Resp> extends Command<Req, Resp> {
    public LegacyServerCommand() {
    }

    public LegacyServerCommand(Connection connection, String name, Req request, Class<? extends Resp> responseClass) {
        super(connection, name, request, responseClass);
    }

    /** A command with a new, empty request of the given class for the caller to fill. */
    public LegacyServerCommand(Connection connection, String name, Class<Req> requestClass, Class<? extends Resp> responseClass) {
        super(connection, name, null, responseClass);
        setRequestClass(requestClass);
    }

    @Override
    protected boolean wrapsRequest() {
        return true;
    }
}
