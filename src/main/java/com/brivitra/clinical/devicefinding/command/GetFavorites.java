/*
 * Requests the stored favorites from the server. fetch builds an empty Request, wraps it in a
 * Command under the GetFavorites name and starts it. The Response, whose only content is a
 * Favorites payload that FavoritesManager can wrap, goes to the given delegate.
 */
package com.brivitra.clinical.devicefinding.command;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;

public final class GetFavorites
{
    @RemoteType(name = "Epic.Mobile.DeviceFinding.GetFavorites.Request")
    public static final class Request implements Serializable
    {

        /**
         * Creates an empty request object.
         */
        public Request()
        {
        }
    }

    @RemoteType(name = "Epic.Mobile.DeviceFinding.GetFavorites.Response")
    public static final class Response implements Serializable
    {

        public Favorites getFavorites()
        {
            return _favorites;
        }

        public void setFavorites(Favorites value)
        {
            _favorites = value;
        }

        private Favorites _favorites;
    }

    /**
     * A fresh empty Request is built on each call, and the method returns nothing; any result
     * reaches the caller only through the delegate.
     */
    public static void fetch(Connection session, ResponseDelegate<? super Request, ? super Response> delegate)
    {
        Request request = new Request();
        Command<Request, Response> command = new Command<Request, Response>(session,
                "Epic.Mobile.DeviceFinding.GetFavorites", request, Response.class);
        command.beginExecuteWithDelegate(null, delegate);
    }
}
