/*
 * Defines the category-search command. The Context enum maps search contexts to integer codes,
 * Request carries a search term, that code and optional string flags, and Response returns an
 * array of GenericCategory results. Request constructors convert a Context to its integer through
 * getValue, and Response.getCategories never returns null.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.communication.serialization.CommandDescriptor;
import com.brivitra.core.GenericCategory;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Command Name:      Epic.Mobile.Core.SearchCategories
 */
public final class SearchCategories {

    public static final String COMMAND_NAME = "Epic.Mobile.Core.SearchCategories";

    /**
     * Flag strings provided for callers; nothing in this class inserts them into a flags map.
     */
    public static final String SEARCH_CATGEGORIES_FLAG_INI = "INI";
    public static final String SEARCH_CATGEGORIES_FLAG_ITEM = "ITEM";

    /**
     * Each constant carries an explicit, non-sequential code, so reordering or adding constants
     * changes no value that is sent; only the integer from getValue reaches the Request.
     */
    public enum Context implements ValueHolder<Integer> {
        GenericSearch(1),
        Specimen(300),
        ClinicalService(2002),
        SupervisingProviderType(3001),
        LabQuestionCategory(52001);
        private final int _value;

        Context(final int value){
            _value = value;
        }

        @Override
        public Integer getValue() {
            return _value;
        }

    }

    private SearchCategories() {
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.SearchCategories.Request")
    public static final class Request implements Serializable {

        private int _context;
        private String _searchTerm;
        private HashMap<String, String> _flags;

        public int getContext() {
            return _context;
        }

        public HashMap<String, String> getFlags() {
            return _flags;
        }

        public String getSearchTerm() {
            return _searchTerm;
        }

        public void setContext(int context) {
            _context = context;
        }

        public void setFlags(HashMap<String, String> flags) {
            _flags = flags;
        }

        public void setSearchTerm(String searchTerm) {
            _searchTerm = searchTerm;
        }

        /**
         * The two-argument form passes null flags, so getFlags returns null unless a map is
         * supplied here or set later.
         */
        public Request(final String searchTerm, final Context context) {
            this(searchTerm, context, null);
        }

        public Request(final String searchTerm, final Context context, final HashMap<String, String> flags) {
            // Unwraps the enum at this point, so a null context throws at context.getValue()
            // before the request is built.
            this(searchTerm, context.getValue(), flags);
        }

        public Request(final String searchTerm, final int context, final HashMap<String, String> flags) {
            _searchTerm = searchTerm;
            _context = context;
            _flags = flags;
        }

        /**
         * The no-argument constructor leaves _context at 0, which matches none of the Context
         * codes.
         */
        public Request() {
        }
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.SearchCategories.Response")
    public static final class Response implements Serializable {

        public Response() {
            // Starts with an empty array so that getCategories returns a zero-length array, not
            // null, when no categories have been set.
            _categories = new GenericCategory[0];
        }

        private GenericCategory[] _categories;

        public GenericCategory[] getCategories() {
            return _categories;
        }

        public void setCategories(GenericCategory[] categories) {
            // Null is ignored rather than stored, which keeps the non-null guarantee; for example,
            // setCategories(null) after a two-item array leaves those two items in place.
            if (categories != null) {
                _categories = categories;
            }
        }
    }
}
