/*
 * A command on its way to the Web API: posted as JSON to <service address>/<command name> over
 * the command's connection.
 */
package com.brivitra.communication.webservices.execution;

import com.brivitra.communication.Command;
import com.brivitra.util.ServiceOperation;

import java.net.MalformedURLException;
import java.net.URL;

public class CommandWebAPIServiceOperation extends ServiceOperation {
    private final Command<?, ?> command;

    public CommandWebAPIServiceOperation(Command<?, ?> command) {
        this.command = command;
        setHeader("Content-Type", "application/json; charset=utf-8");
    }

    @Override
    protected URL getUrl() throws MalformedURLException {
        return new URL(command.getConnection().getServerUrl().toString().replaceAll("/+$", "") + "/" + command.getName());
    }
}
