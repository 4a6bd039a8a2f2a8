/*
 * Sends the favorites and the last selections to the server. save snapshots the manager's lists
 * and the given selections into a Request, wraps it in a Command under IC_NAME and starts it. The
 * Response carries no fields.
 */
package com.brivitra.clinical.devicefinding.command;

import com.brivitra.clinical.devicefinding.FavoritesManager;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.serialization.RemoteType;
import com.brivitra.core.Record;

import java.io.Serializable;
import java.util.List;

public final class SaveFavorites
{
    /**
     * Command name, which is also the prefix of the Request and Response remote type names.
     */
    private static final String IC_NAME = "Epic.Mobile.DeviceFinding.SaveFavorites";

    @RemoteType(name = "Epic.Mobile.DeviceFinding.SaveFavorites.Request")
    public static final class Request implements Serializable
    {

        /**
         * Creates a request holding a snapshot of the favorites and last selections.
         */
        public Request(FavoritesManager favoritesManager, List<Record> departments, DeviceSpecialType
                specialType, Record record)
        {
            // Copying is left to the Favorites snapshot constructor, so departments must be
            // non-null here.
            _favorites = new Favorites(favoritesManager, departments, specialType, record);
        }

        public Request()
        {
        }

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

    @RemoteType(name = "Epic.Mobile.DeviceFinding.SaveFavorites.Response")
    public static final class Response implements Serializable
    {

        /**
         * Creates an empty response object.
         */
        public Response()
        {
        }
    }

    /**
     * Because the request is a snapshot taken before the command starts, editing the manager's
     * lists after this call does not change what is sent.
     */
    public static void save(Connection session, FavoritesManager favoritesManager, List<Record> departments,
                            DeviceSpecialType specialType, Record record)
    {
        Request request = new Request(favoritesManager, departments, specialType, record);
        Command<Request, Response> command = new Command<>(session, IC_NAME, request, Response.class);
        command.beginExecuteWithDelegate(null, null);
    }
}
