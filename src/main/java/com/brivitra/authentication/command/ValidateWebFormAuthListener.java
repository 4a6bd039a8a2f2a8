package com.brivitra.authentication.command;

import com.brivitra.communication.CallContext;

import org.jetbrains.annotations.NotNull;

/**
 * The listener that is spawned off by the validation command
 */
public interface ValidateWebFormAuthListener extends CallContext {

	/**
	 * On a validation error, this is sent
	 * @param message the error message
	 * @param noRetry whether the error was reported by the identity provider
	 */
	void onValidationError(@NotNull String message, boolean noRetry);

	/**
	 * Passed the empid passed from the server upon successful login
	 */
	void onEmpIdReceived(@NotNull String empid);
}
