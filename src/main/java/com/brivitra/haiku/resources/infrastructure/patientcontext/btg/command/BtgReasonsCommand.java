/*
 * Named only in ResourceClassRegistry's lists of the resource server's classes. The first commit gives
 * nothing else of it: no identifier asks for it and no code calls it, so it holds no members, and the
 * resource server, which runs only resource controllers, passes over it.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.btg.command;

public class BtgReasonsCommand {
}
