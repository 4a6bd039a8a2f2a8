/*
 * Hosts the feedback screen. It inflates mmfeedback_activity, places a new MMFeedbackFragment in
 * R.id.container on first creation only, titles the action bar with feedback_title and sends the
 * action bar's home item to back handling.
 */
package com.talmezo.mobile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talmezo.mobile.ui.mmfeedback.MMFeedbackFragment;

public class MMFeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mmfeedback_activity);

        // The fragment is created only when there is no saved state, so a recreated activity does
        // not stack a second fragment on top of the one the fragment manager restores.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, MMFeedbackFragment.newInstance());
            transaction.commitNow();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.feedback_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
