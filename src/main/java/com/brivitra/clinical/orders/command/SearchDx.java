/*
 * Epic.Mobile.Clinical.Diagnosis.SearchDx: one page of diagnoses matching a query for the patient's
 * encounter. The reply holds the user's preference-list matches and the database matches; a 2018
 * server pages by offset and gives the total, an older one by the count of results remaining.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.model.clinical.diagnosis.Diagnosis;

import java.io.Serializable;

public final class SearchDx {
    private SearchDx() {
    }

    public static final class Request implements Serializable {
        private final String _patientID;
        private final String _encounterDAT;
        private final int _count;
        private final int _resultsRemaining;
        private final int _offset;
        private final String _query;

        public Request(String patientID, String encounterDAT, int count, int resultsRemaining, int offset, String query) {
            _patientID = patientID;
            _encounterDAT = encounterDAT;
            _count = count;
            _resultsRemaining = resultsRemaining;
            _offset = offset;
            _query = query;
        }
    }

    public static final class Response implements Serializable {
        private Diagnosis[] _preferenceListResults;
        private Diagnosis[] _databaseResults;
        private int _total;
        private int _resultsRemaining;

        public Diagnosis[] getPreferenceListResults() {
            return _preferenceListResults != null ? _preferenceListResults : new Diagnosis[0];
        }

        public Diagnosis[] getDatabaseResults() {
            return _databaseResults != null ? _databaseResults : new Diagnosis[0];
        }

        public int getTotal() {
            return _total;
        }

        public int getResultsRemaining() {
            return _resultsRemaining;
        }
    }
}
