/*
 * Defines the paged record-search command. Request carries a search term, a ProblemRequest
 * context, an offset, a page size and optional flags, and every non-default constructor fixes the
 * page size at RECORD_LOAD_COUNT. Subclasses in this package extend Request by writing its
 * protected fields directly. Response implements SearchResults: it holds the returned records, the
 * count, the overall total and a warning message, and reports whether more results exist.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.communication.serialization.CommandDescriptor;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.model.SearchResults;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Command Name:      Epic.Mobile.Core.SearchRecords
 */
public final class SearchRecords {

    /**
     * Page size used by every non-default Request constructor here, so changing it alters how
     * many records are requested.
     */
    public static final int RECORD_LOAD_COUNT = 50;

    public static final String COMMAND_NAME = "Epic.Mobile.Core.SearchRecords";

    private SearchRecords() {
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.SearchRecords.Request")
    public static class Request implements Serializable {
        protected String _searchTerm;
        protected ProblemRequest _context;
        protected long _offset;
        protected long _count;
        protected HashMap<String, String> _flags;

        /**
         * The only constructor that assigns fields. The three shorter ones delegate here with
         * offset 0 and/or null flags, so all of them set _count to 50.
         */
        public Request(final String searchTerm, final ProblemRequest context, final long offset, final HashMap<String, String> flags) {
            _searchTerm = searchTerm;
            _context = context;
            _offset = offset;
            _count = RECORD_LOAD_COUNT;
            _flags = flags;
        }

        public Request(final String searchTerm, final ProblemRequest context, final HashMap<String, String> flags) {
            this(searchTerm, context, 0, flags);
        }

        public Request(final String searchTerm, final ProblemRequest context) {
            this(searchTerm, context, 0, null);
        }

        public Request(final String searchTerm, final ProblemRequest context, final long offset) {
            this(searchTerm, context, offset, null);
        }

        /**
         * The no-argument constructor leaves _count at 0 rather than RECORD_LOAD_COUNT, so callers
         * that use it must call setCount.
         */
        public Request() {
        }

        public ProblemRequest getContext() {
            return _context;
        }

        public long getCount() {
            return _count;
        }

        public HashMap<String, String> getFlags() {
            return _flags;
        }

        public long getOffset() {
            return _offset;
        }

        public String getSearchTerm() {
            return _searchTerm;
        }

        public void setContext(ProblemRequest context) {
            _context = context;
        }

        public void setCount(long count) {
            _count = count;
        }

        public void setFlags(HashMap<String, String> flags) {
            _flags = flags;
        }

        public void setOffset(long offset) {
            _offset = offset;
        }

        public void setSearchTerm(String searchTerm) {
            _searchTerm = searchTerm;
        }
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.SearchRecords.Response")
    public static class Response implements SearchResults, Serializable {

        /**
         * Final list owned by the response. setRecords refills it in place, so a reference taken
         * from getRecords sees later updates.
         */
        private final ArrayList<Record> _records = new ArrayList<>();

        public Response() {
        }

        private long _count;

        public long getCount() {
            return _count;
        }

        private long _total;

        @Override
        public long getTotal() {
            return _total;
        }

        private String _warningMessage;

        @Override
        public String getWarningMessage() {
            return _warningMessage;
        }

        @TransportField(local = true)
        public boolean hasMoreResults(long offset) {
            // This page's records follow the request's offset. A total of 120 in pages of 50
            // gives true at offsets 0 and 50 and false at offset 100, whose page holds the last 20.
            return offset + getRecords().size() < this.getTotal();
        }

        public void setCount(long count) {
            _count = count;
        }

        public void setRecords(ArrayList<Record> records) {
            // Clearing first makes each call a replacement rather than an append, and a null
            // argument leaves the list empty.
            _records.clear();
            if (records != null) {
                // drop null entries before copying
                records.removeAll(Collections.singletonList(null));
                // The null removal above acts on the caller's list itself, so that list also loses
                // its null entries; only the non-null entries are copied here.
                _records.addAll(records);
            }
        }

        public void setTotal(long total) {
            _total = total;
        }

        public void setWarningMessage(String warningMessage) {
            _warningMessage = warningMessage;
        }

        @Override
        public ArrayList<Record> getRecords() {
            // Returns the internal list, not a copy.
            return _records;
        }
    }
}
