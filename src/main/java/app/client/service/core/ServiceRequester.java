/*
 * Calls a server service for a facade: the service's urn, its request (sent under the request name
 * the service gives it) and the reply's class; the reply comes back as a task.
 */
package app.client.service.core;

import com.brivitra.switchboard.concurrent.Task;

public interface ServiceRequester {
    <Req, Resp> Task<Resp> request(String service, Req request, Class<? extends Resp> responseClass, String requestName);
}
