/*
 * The generic clinical review list (Epic.Mobile.SolbeRen.SolbeRenList): the request names the
 * patient, the kind of list and the first item wanted; the reply's items are maps of the item's
 * fields, which the caller converts.
 */
package com.brivitra.clinical.solberen.command;

import java.util.Collection;
import java.util.Map;

public final class SolbeRenList {
    private SolbeRenList() {
    }

    public static class Request {
        public String PatientID;
        public String ListType;
        public int StartIndex;
    }

    public static class Response {
        private Collection<Map> Items;

        public Collection<Map> getItems() {
            return Items;
        }
    }
}
