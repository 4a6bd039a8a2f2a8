/*
 * Reply of "Epic.Mobile.Core.Authentication.ValidateWebFormAuth": the signed-in user's emp ID, or
 * an error message and whether the identity provider reported it.
 */
package com.brivitra.authentication.command;

public final class ValidateWebFormAuthResponse
{
	private String empID;
	private String errorMessage;
	private boolean errorFromIdP;

	public String getEmpID()
	{
		return empID;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public boolean getErrorFromIdP()
	{
		return errorFromIdP;
	}
}
