/*
 * Extends the record-search command with a patient identifier pair. Its Request reuses every
 * SearchRecords.Request field and adds _patientID and _patientDAT. Its Response adds nothing and
 * only gives the subclass its own descriptor name. Because both nested classes inherit, code that
 * accepts a SearchRecords.Request or Response also accepts these.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.communication.serialization.CommandDescriptor;
import com.brivitra.haiku.android.infrastructure.model.SearchResults;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

import java.io.Serializable;

/**
 * Epic.Mobile.Core.SearchRecordsWithPatientInfo
 */
public final class SearchRecordsWithPatientInfo
{

    public static final String COMMAND_NAME = "Epic.Mobile.Core.SearchRecordsWithPatientInfo";

    private SearchRecordsWithPatientInfo()
    {
    }

    @CommandDescriptor(name = "Epic.Mobile.Core.SearchRecordsWithPatientInfo.Request")
    public static class Request
        extends SearchRecords.Request implements
        Serializable
    {
        /**
         * Runs the parent's no-argument constructor, so count stays 0 until setCount is called.
         */
        public Request()
        {
        }

        public Request(final String patientID, final String patientDAT, final String searchTerm,
            final
            ProblemRequest context, final long offset)
        {
            // Writes the inherited protected fields directly after the implicit super() call, so
            // _flags is never assigned and stays null, while _count is set to the shared page size
            // of 50.
            _patientID = patientID;
            _patientDAT = patientDAT;
            _searchTerm = searchTerm;
            _context = context;
            _offset = offset;
            _count = SearchRecords.RECORD_LOAD_COUNT;
        }

        public Request(final String patientID, final String patientDAT, final String searchTerm,
            final
            ProblemRequest context)
        {
            // Delegates with offset 0, which requests the first page.
            this(patientID, patientDAT, searchTerm, context, 0);
        }


        private String _patientID;

        /**
         * @return String
         */
        public String getPatientID()
        {
            return _patientID;
        }

        /**
         * @param patientID
         * String
         */
        public void setPatientID(String patientID)
        {
            _patientID = patientID;
        }

        private String _patientDAT;

        /**
         * @return String
         */
        public String getPatientDAT()
        {
            return _patientDAT;
        }

        /**
         * @param patientDAT
         * String
         */
        public void setPatientDAT(String patientDAT)
        {
            _patientDAT = patientDAT;
        }

    }

    @CommandDescriptor(name = "Epic.Mobile.Core.SearchRecordsWithPatientInfo.Response")
    public static class Response
        extends SearchRecords.Response
        implements
        SearchResults,
        Serializable
    {
    }

}
