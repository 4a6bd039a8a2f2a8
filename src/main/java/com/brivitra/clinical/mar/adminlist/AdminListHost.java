/*
 * Declares the callbacks the administration list expects from its host: messages and warnings,
 * barcode scan context, order lookup, load state, refresh and item removal. It also combines the
 * MAR, authentication and pending-admin host contracts.
 */
package com.brivitra.clinical.mar.adminlist;

import com.brivitra.authentication.AuthenticatedHost;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsHost;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.ListItem;

import java.util.List;

public interface AdminListHost extends IMarHost, AuthenticatedHost, PendingAdminsHost {
    void showMessage(String s);

    BarcodeScanContext getBarcodeScanContext();

    boolean hasOrder(String s);

    boolean isLoaded();

    void refresh();

    void removeItem(ListItem listItem);

    void setLoading(boolean b, String title);

    void showWarnings(List<String> mainWarnings, String string);
}
