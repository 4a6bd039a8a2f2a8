/*
 * A command built before it has a connection (for example one to send at logout): the connection
 * it goes through is set when it is run.
 */
package com.brivitra.communication;

public class ServiceCommand<Req, Resp> extends Command<Req, Resp> {
    public ServiceCommand(String name, Req request, Class<? extends Resp> responseClass) {
        super(null, name, request, responseClass);
    }
}
