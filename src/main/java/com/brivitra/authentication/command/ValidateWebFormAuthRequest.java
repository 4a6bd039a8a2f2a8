/*
 * Request of "Epic.Mobile.Core.Authentication.ValidateWebFormAuth": the login ID, the
 * authentication context and device, whether the identity provider's headers are passed through,
 * and the token the web form handed back.
 */
package com.brivitra.authentication.command;

public final class ValidateWebFormAuthRequest
{
	private final String loginID;
	private final String context;
	private final String deviceID;
	private final boolean passThroughHeaders;
	private final String token;

	public ValidateWebFormAuthRequest(String loginID, String context, String deviceID, boolean passThroughHeaders, String token)
	{
		this.loginID = loginID;
		this.context = context;
		this.deviceID = deviceID;
		this.passThroughHeaders = passThroughHeaders;
		this.token = token;
	}
}
