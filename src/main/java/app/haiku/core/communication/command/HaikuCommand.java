/*
 * Base of the commands that load a resource with one server call: getClient calls a legacy
 * service (by its urn) or a web API command (by its name) over the attached connection and gives
 * the reply as a task.
 */
package app.haiku.core.communication.command;

import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.messaging.ResourceController;

public abstract class HaikuCommand<I extends Identifier, E extends Entity> extends ResourceController<I, E> {
    private final Client client = new Client();

    protected final Client getClient() {
        return client;
    }

    public final class Client {
        private Client() {
        }

        public <Req, Resp> Task<Resp> callService(String service, Req request, Class<? extends Resp> responseClass) {
            return execute(service, request, responseClass);
        }

        public <Req, Resp> Task<Resp> callWebApi(String command, Req request, Class<? extends Resp> responseClass) {
            return execute(command, request, responseClass);
        }
    }
}
