/*
 * A screen of its own for one report fragment: the subclass names the fragment class and builds
 * its arguments from the screen's title resource; the title and the subtitle (the patient's banner
 * text) come from the intent createIntent made.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.HaikuActivity;

public abstract class ReportHostActivity<F extends Fragment> extends HaikuActivity {
    private static final String EXTRA_TITLE = "ReportHostActivity.title";
    private static final String EXTRA_SUBTITLE = "ReportHostActivity.subtitle";

    protected static Intent createIntent(Context context, int titleResId, CharSequence subtitle,
                                         Class<? extends ReportHostActivity<?>> activityClass) {
        return new Intent(context, activityClass)
                .putExtra(EXTRA_TITLE, titleResId)
                .putExtra(EXTRA_SUBTITLE, subtitle);
    }

    protected abstract Class<F> getFragmentClass();

    protected abstract Bundle createFragmentArguments(int titleResId);

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        int title = getIntent().getIntExtra(EXTRA_TITLE, 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != 0) {
                getSupportActionBar().setTitle(title);
            }
            getSupportActionBar().setSubtitle(getIntent().getCharSequenceExtra(EXTRA_SUBTITLE));
        }
        if (savedInstanceState == null) {
            launchFragment(getFragmentClass(), createFragmentArguments(title));
        }
    }
}
