/*
 * A flowsheet row the order's mini flowsheet documents (an order's MiniFSRows): the row's ID and
 * name.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class FSRow implements Serializable {
    private Row row;

    public Row getRow() {
        return row;
    }

    public static class Row implements Serializable {
        private String rowID;
        private String name;

        public String getRowID() {
            return rowID;
        }

        public String getName() {
            return name;
        }
    }
}
