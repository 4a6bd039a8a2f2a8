/*
 * Turns one item of the generic clinical review list (a map of the result's fields, named as in
 * GetResults' reply) into a result; an item without an order ID is no result (null).
 */
package solberen.model;

import com.brivitra.clinical.solberen.command.GetResults;

import java.util.Map;

public final class ResultConverter {
    private ResultConverter() {
    }

    public static GetResults.Result convert(Map item) {
        Object orderID = item.get("OrderID");
        if (orderID == null) {
            return null;
        }
        return new GetResults.Result(String.valueOf(orderID), asString(item.get("OrderDAT")), asString(item.get("Name")),
                asString(item.get("Date")), Boolean.TRUE.equals(item.get("Trendable")) || "true".equals(item.get("Trendable")));
    }

    private static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
