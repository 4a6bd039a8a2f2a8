/*
 * Runs a message's command on a server with in-basket command execution (2018): the command goes
 * to the server with the message and its folder, as MessageCommandExecutor sends it.
 */
package com.brivitra.inbasket.executor;

public class NewCommandExecutor extends MessageCommandExecutor {
}
