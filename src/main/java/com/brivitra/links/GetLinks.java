/*
 * Asks the server for the links of a links screen: the request names the screen's context (the
 * LinksSource's number), and the reply lists the links, each a map of "id", "link" (empty for a
 * report link) and "name", as LinksHostFragment.handleLink reads them.
 */
package com.brivitra.links;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class GetLinks
{
	private GetLinks()
	{
	}

	public static void load(CallContext callContext, Connection connection, LinksHostFragment.LinksSource source, ResponseDelegate<? super Request, ? super Response> delegate)
	{
		Request request = new Request(source.getIntForContext());
		new Command<>(connection, "Epic.Mobile.SolbeRen.GetLinks", request, Response.class).beginExecuteWithDelegate(callContext, delegate);
	}

	@TransportClass(name = "Epic.Mobile.SolbeRen.GetLinks.Request")
	public static final class Request implements Serializable
	{
		private int _context;

		public Request()
		{
		}

		public Request(int context)
		{
			_context = context;
		}
	}

	@TransportClass(name = "Epic.Mobile.SolbeRen.GetLinks.Response")
	public static final class Response implements Serializable
	{
		private ArrayList<HashMap<String, String>> _links;

		/**
		 * Never null: a reply without links gives an empty list.
		 */
		public ArrayList<HashMap<String, String>> getLinks()
		{
			return _links == null ? new ArrayList<HashMap<String, String>>() : _links;
		}
	}
}
