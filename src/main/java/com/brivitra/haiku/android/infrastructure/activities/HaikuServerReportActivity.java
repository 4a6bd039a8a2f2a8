/*
 * A screen of its own for one server report (a note, an additional report of a message): the
 * report (GetReportHTMLIdentifier) in a report view under the screen's title, with the patient's
 * banner text as the subtitle.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;

/**
 * Shows one report: the intent from createIntent carries the report identifier, a title string
 * resource and the banner text used as the subtitle.
 */
public class HaikuServerReportActivity extends HaikuActivity {
    private static final String EXTRA_IDENTIFIER = "HaikuServerReportActivity.identifier";
    private static final String EXTRA_TITLE = "HaikuServerReportActivity.title";
    private static final String EXTRA_BANNER = "HaikuServerReportActivity.banner";

    /**
     * The identifier must survive as a Serializable extra, since onContentReady reads it back with
     * getSerializableExtra and a cast; pass 0 as titleResId to leave the action bar title
     * unchanged.
     */
    public static Intent createIntent(Context context, GetReportHTMLIdentifier identifier, int titleResId, CharSequence banner) {
        return new Intent(context, HaikuServerReportActivity.class)
                .putExtra(EXTRA_IDENTIFIER, identifier)
                .putExtra(EXTRA_TITLE, titleResId)
                .putExtra(EXTRA_BANNER, banner);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // 0 is both the default for a missing extra and the "no title" value.
        int title = getIntent().getIntExtra(EXTRA_TITLE, 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != 0) {
                getSupportActionBar().setTitle(title);
            }
            // Set even when the banner is null, which leaves the action bar with no subtitle.
            getSupportActionBar().setSubtitle(getIntent().getCharSequenceExtra(EXTRA_BANNER));
        }
        // After recreation the fragment manager restores the report fragment itself, so it is
        // launched only on a fresh start.
        if (savedInstanceState == null) {
            launchFragment(ReportHtmlFragment.class,
                    ReportHtmlFragment.toArguments((GetReportHTMLIdentifier) getIntent().getSerializableExtra(EXTRA_IDENTIFIER)));
        }
    }
}
