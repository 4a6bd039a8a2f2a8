/*
 * Orders that must be called in to the pharmacy (their e-prescription could not be sent), as the
 * signing reply lists them.
 */
package com.brivitra.clinical.orders.command;

import java.io.Serializable;

public final class CallIn {
    private CallIn() {
    }

    public static final class Order implements Serializable {
        private String _node;
        private String _title;

        public String getNode() {
            return _node;
        }

        public String getTitle() {
            return _title;
        }
    }
}
