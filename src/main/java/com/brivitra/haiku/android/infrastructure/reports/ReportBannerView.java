/*
 * Shows a banner for one report. bind copies the report type and icon id from the model and hands
 * the display texts and a shared click listener to the base banner. A click passes the bound type
 * to whatever listener is set at click time, so bind and setOnViewReportListener may be called in
 * either order.
 */
package com.brivitra.haiku.android.infrastructure.reports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.android.BannerView;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.resources.solberen.reports.ReportType;

/**
 * Provides an informational banner, with a button for viewing the report, for a particular report.
 *
 */
public class ReportBannerView extends BannerView {

    /**
     * Read when the button is clicked, so a click after a second bind reports the newer type.
     */
    private ReportType reportType;
    private int iconResId;
    private OnViewReportListener listener;

    public ReportBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewReportListener(OnViewReportListener listener) {
        this.listener = listener;
    }

    public final void bind(ReportBanner model, int iconResId) {
        this.reportType = model.getReportType();
        this.iconResId = iconResId;
        showBanner(
                model.getDisplayText(),
                model.getDisplaySubtext(),
                getContext().getString(StringIds.view_report),
                clickListener
        );
    }

    @Override
    protected void setupBanner() {
        // Nothing to set up for this banner.
    }

    @Override
    protected int getIconDrawable() {
        // Zero until bind has been called.
        return iconResId;
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, clicks are dropped.
            if (listener != null)
                listener.onViewReport(reportType);
        }
    };
}
