/*
 * Maps a scanned user barcode to login identifiers through a server command. resolveUserBarcode
 * wraps the barcode in a Request, sends it under the login service URN without the usual
 * authentication requirement, and leaves the outcome to the supplied call context. Response is the
 * typed result, holding an employee ID and a login ID.
 */
package com.brivitra.rover;

import app.messages.LegacyServerCommand;
import data.binding.core.api.TransportName;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;

public class ResolveUserBarcode {	
	/**
	 * Returns nothing itself. The Response or any failure reaches the caller only through
	 * delegate, because execution is begun with events routed to it.
	 */
	public static <Z extends CallContext> void resolveUserBarcode(Connection conn, String barcode, Z delegate)
	{
		ResolveUserBarcode.Request args = new ResolveUserBarcode.Request(barcode);
		
		Command<ResolveUserBarcode.Request, ResolveUserBarcode.Response> command =
			new LegacyServerCommand<ResolveUserBarcode.Request, ResolveUserBarcode.Response>(
			conn,
			"urn:epicsystems-com:EpicOnHand.2014.Services.Login.MapUserBarcodeToLoginInfo",
			args,
			ResolveUserBarcode.Response.class);
		
		// Bypasses the pre-auth checks
		command.setRequiresAuthentication(false);
		
		command.beginExecuteWithEvents(delegate);
	}

	/**
	 * The same request, with the outcome handed to the given delegate for the call context.
	 */
	public static void send(Connection conn, String barcode, CallContext context, ResponseDelegate<ResolveUserBarcode.Request, ResolveUserBarcode.Response> delegate)
	{
		Command<ResolveUserBarcode.Request, ResolveUserBarcode.Response> command =
			new LegacyServerCommand<ResolveUserBarcode.Request, ResolveUserBarcode.Response>(
			conn,
			"urn:epicsystems-com:EpicOnHand.2014.Services.Login.MapUserBarcodeToLoginInfo",
			new ResolveUserBarcode.Request(barcode),
			ResolveUserBarcode.Response.class);
		command.setRequiresAuthentication(false);
		command.beginExecuteWithDelegate(context, delegate);
	}
	
	@TransportName(transportName = "MapUserBarcodeToLoginInfoRequest")
	public static class Request {
		private String _barcode;
		private int _platformID;
		
		public Request(String barcode)
		{
			_barcode = barcode;
			// The platform ID is fixed here for every request, and only setPlatformID changes it.
			_platformID = 2;
		}
		
		public String getBarcode() 
		{
			return _barcode;
		}
		
		public int getPlatformID() {
			return _platformID;
		}
		
		public void setBarcode(String barcode) {
			this._barcode = barcode;
		}
		
		public void setPlatformID(int platformID) {
			this._platformID = platformID;
		}
	}
	
	@TransportName(transportName = "MapUserBarcodeToLoginInfoResponse")
	public static class Response {
		/**
		 * No constructor sets either field, so both stay null until their setters run.
		 */
		private String _empID;
		private String _loginID;
		
		public String getEmpID() {
			return _empID;
		}
		
		public String getLoginID() {
			return _loginID;
		}
		
		public void setEmpID(String empID) {
			this._empID = empID;
		}
		
		public void setLoginID(String loginID) {
			this._loginID = loginID;
		}
	}
}
