/*
 * Hosts the settings screen. createIntent packs the BlockEnvironmentSelection flag into the intent
 * extras. onCreate closes at once when CollectionHost reports settings blocked; otherwise it
 * places a SettingsFragment in a bare frame and hands it those extras as its arguments.
 */
package com.brivitra.haiku.android.infrastructure.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.haiku.android.infrastructure.CollectionHost;

public class HaikuPrefsActivity extends AppCompatActivity {

    private static Bundle createArguments(boolean blockEnvironmentSelection) {
        final Bundle args = new Bundle();

        // SettingsFragment reads this same key in onCreate and defaults to false when it is
        // absent.
        args.putBoolean("BlockEnvironmentSelection", blockEnvironmentSelection);

        return args;
    }

    public static Intent createIntent(Context context, boolean blockEnvironmentSelection) {
        final Intent intent = new Intent(context, HaikuPrefsActivity.class);
        intent.putExtras(createArguments(blockEnvironmentSelection));

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(CollectionHost.isSettingsBlocked()) {
            finish();
            return;
        }

        FrameLayout frameLayout = new FrameLayout(this);
        // Giving the frame the id android.R.id.content lets the replace transaction below use it
        // as the container.
        frameLayout.setId(android.R.id.content);
        setContentView(frameLayout);
        PreferenceFragment fragment = new SettingsFragment();
        // SettingsFragment reads its arguments without a null check, so this activity should be
        // started through createIntent.
        fragment.setArguments(getIntent().getExtras());
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
