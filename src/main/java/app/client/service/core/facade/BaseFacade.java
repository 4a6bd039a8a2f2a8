/*
 * Base of the facades that load and save a resource through server services; getRequester calls
 * them over the connection the resource server attached.
 */
package app.client.service.core.facade;

import app.client.service.core.ServiceRequester;

import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.messaging.ResourceController;

public abstract class BaseFacade<I extends Identifier, E extends Entity> extends ResourceController<I, E> {
    private final ServiceRequester requester = new ServiceRequester() {
        @Override
        public <Req, Resp> Task<Resp> request(String service, Req request, Class<? extends Resp> responseClass, String requestName) {
            return execute(service, request, responseClass, requestName);
        }
    };

    protected final ServiceRequester getRequester() {
        return requester;
    }
}
