/*
 * Sends a web-form login validation request and turns the reply into listener calls.
 * sendValidateRequest packs the login ID, context, device ID, header pass-through flag and token
 * into a request and starts it on the given connection with ResponseCallback as the handler, which
 * then reports either the returned emp ID or an error to the listener.
 */
package com.brivitra.authentication.command;

import com.brivitra.communication.BaseCommand;
import com.brivitra.communication.CommandCallback;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;

import org.jetbrains.annotations.NotNull;

/**
 * The validation command that sends the request for validating login creds
 */
public final class ValidateWebFormAuthCommand extends BaseCommand<ValidateWebFormAuthRequest, ValidateWebFormAuthResponse, ValidateWebFormAuthListener>
{
	/**
	 * One shared instance; the constructor is private and the command keeps no fields, so every
	 * request goes through this object.
	 */
	public static final ValidateWebFormAuthCommand INSTANCE = new ValidateWebFormAuthCommand();

	private ValidateWebFormAuthCommand()
	{}


	@Override
	public String getCommandName()
	{
		return "Epic.Mobile.Core.Authentication.ValidateWebFormAuth";
	}


	@NotNull
	@Override
	public Class<ValidateWebFormAuthResponse> getResponseClass()
	{
		return ValidateWebFormAuthResponse.class;
	}

	public void sendValidateRequest(@NotNull Connection connection, @NotNull String loginID, @NotNull String context, @NotNull String deviceID,
		boolean passThroughHeaders, @NotNull String token, @NotNull ValidateWebFormAuthListener listener)
	{
		ValidateWebFormAuthRequest request = new ValidateWebFormAuthRequest(loginID, context, deviceID, passThroughHeaders, token);
		beginCommand(connection, request, listener, ResponseCallback.INSTANCE);
	}

	public static final class ResponseCallback implements CommandCallback<ValidateWebFormAuthResponse, ValidateWebFormAuthListener>
	{
		public static final ResponseCallback INSTANCE = new ResponseCallback();

		private ResponseCallback()
		{}


		@Override
		public void onCommandError(@NotNull CommandError error, @NotNull ValidateWebFormAuthListener listener)
		{
			// Failures of the command itself always pass false as the flag.
			listener.onValidationError(error.getLocalizedMessage(), false);
		}

		@Override
		public void onCommandFinished(@NotNull ValidateWebFormAuthResponse response, @NotNull ValidateWebFormAuthListener listener)
		{

			// Success is signalled only by an empty error message; any text, even alongside an emp
			// ID, goes to onValidationError with the response's IdP flag. getErrorMessage must not
			// be null here.
			if(response.getErrorMessage().length() == 0) {
				listener.onEmpIdReceived(response.getEmpID());
			} else {
				listener.onValidationError(response.getErrorMessage(),response.getErrorFromIdP());
			}


		}
	}
}
