/*
 * The server-rendered patient report screen as the notification and in-basket screens show it:
 * ReportHtmlFragment with its argument builders.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

public class ReportFragment extends ReportHtmlFragment {
}
