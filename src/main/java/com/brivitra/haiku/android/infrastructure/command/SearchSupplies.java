/*
 * Defines the supply-search command. Its Request extends SearchRecords.Request with _eptId and
 * _eptDat. Its Response stands alone and implements SearchResults over Supply items instead of
 * Record items. It keeps the same count, total and warning fields, and its setRecords refills the
 * list in the same way.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.communication.serialization.CommandDescriptor;
import com.brivitra.haiku.android.infrastructure.model.SearchResults;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class SearchSupplies
{
    public static final String COMMAND_NAME = "Epic.Mobile.Supplies.SearchSupplies";

    private SearchSupplies()
    {
    }

    @CommandDescriptor(name = "Epic.Mobile.Supplies.SearchSupplies.Request")
    public static class Request
        extends SearchRecords.Request implements
        Serializable
    {
        /**
         * This is the only constructor, so the subclass has no no-argument form.
         */
        public Request(final String searchTerm, final ProblemRequest context,
                final long offset, final String eptId, final String eptDat)
        {
            // Chains to the three-argument parent constructor, which leaves flags null and sets
            // count to RECORD_LOAD_COUNT.
            super(searchTerm, context, offset);
            _eptId = eptId;
            _eptDat = eptDat;
        }

        
        private String _eptDat;
       
        public String getEptDat()
        {
            return _eptDat;
        }
       
        public void setEptDat(String eptDat)
        {
            _eptDat = eptDat;
        }
        
        private String _eptId;
       
        public String getEptId()
        {
            return _eptId;
        }
       
        public void setEptId(String eptId)
        {
            _eptId = eptId;
        }
    }
    
    @CommandDescriptor(name = "Epic.Mobile.Supplies.SearchSupplies.Response")
    public static class Response
        implements
        SearchResults,
        Serializable
    {
        public Response()
        {
        }
        
        /**
         * Final list that setRecords fills in place and getRecords returns directly, with no copy.
         */
        private final ArrayList<Supply> _records  = new ArrayList<Supply>();
        
        private long _count;
       
        public long getCount()
        {
            return _count;
        }
       
        public void setCount(long count)
        {
            _count = count;
        }
        
        private long _total;
        
        @Override
        public long getTotal()
        {
            return _total;
        }
        
        public void setTotal(long total)
        {
            _total = total;
        }
        
        private String _warningMessage;
        
        @Override
        public String getWarningMessage()
        {
            return _warningMessage;
        }
        
        public void setWarningMessage(String warningMessage)
        {
            _warningMessage = warningMessage;
        }

        @Override
        public ArrayList<Supply> getRecords()
        {
            return _records;
        }
        
        public void setRecords(ArrayList<Supply> records)
        {
            // Replaces rather than appends, and a null argument leaves the list empty. The
            // null-stripping below also edits the caller's list.
            _records.clear();
            if (records != null)
            {
                // drop null entries before copying
                records.removeAll(Collections.singletonList(null));
                _records.addAll(records);
            }
        }
    }
}
