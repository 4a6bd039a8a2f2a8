/*
 * An object commands call back into when they finish: the owner a command is begun for (a screen,
 * a view model, a CallContext).
 */
package com.brivitra.communication;

public interface InvocableObject {
}
