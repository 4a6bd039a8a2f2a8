/*
 * Epic.Mobile.OrderEntry.LoadProvidersAndSupervisionTypes (file wizard servers): the provider
 * fields of signing an order session and the supervision types to choose from, in one request.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.infrastructure.command.SearchCategories;

import java.io.Serializable;

/**
 * Unlike the other types in this package, this class is itself a Command: its constructor supplies
 * the command name, the request and the reply class, and Response holds the two replies it
 * combines.
 */
public class LoadProvidersAndSupervisionTypes extends Command<Object, LoadProvidersAndSupervisionTypes.Response> {
    public static final class Request implements Serializable {
        private final String _orderSession;

        /**
         * Package-private, so only this class's constructor or other code in this package can
         * build the request.
         */
        Request(String orderSession) {
            _orderSession = orderSession;
        }
    }

    public static final class Response implements Serializable {
        private LoadProviders.Response _loadProvidersResponse;
        private SearchCategories.Response _searchCategoriesResponse;

        public LoadProviders.Response getLoadProvidersResponse() {
            // A missing part becomes a new empty reply object on each call, so callers can read it
            // without a null check.
            return _loadProvidersResponse != null ? _loadProvidersResponse : new LoadProviders.Response();
        }

        public SearchCategories.Response getSearchCategoriesResponse() {
            return _searchCategoriesResponse != null ? _searchCategoriesResponse : new SearchCategories.Response();
        }
    }

    public LoadProvidersAndSupervisionTypes(Connection connection, String orderSession) {
        // Passes the connection, the command name, a request wrapping the session and
        // Response.class to Command.
        super(connection, "Epic.Mobile.OrderEntry.LoadProvidersAndSupervisionTypes", new Request(orderSession), Response.class);
    }
}
