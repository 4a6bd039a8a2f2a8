/*
 * Hosts the web-form authentication screen and reports its outcome to the calling activity.
 * IntentFactory builds the launch intent carrying the form URL; onCreate wires the toolbar's
 * navigation button to cancel and shows WebFormAuthFragment, handing it the intent's extras so the
 * URL reaches the fragment. The fragment ends the activity through the Listener callbacks, each
 * setting its own result code, with the response attached only on success. Back presses and
 * toolbar navigation both take the cancel path.
 */
package com.brivitra.authentication.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brivitra.android.Title;
import com.brivitra.authentication.AuthDrawables;
import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.webform.model.WebFormAuthResponse;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.fragments.FragmentRequest;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Activity hosting the web form authentication flow.
 */
public final class WebFormAuthActivity extends HaikuActivity implements WebFormAuthFragment.Listener {
	public static final IntentFactory FACTORY = new IntentFactory();

	public void finishWithCancel() {
		// Each exit path uses a distinct result code so the caller can tell cancel, success and
		// failure apart.
		this.setResult(2766);
		this.finish();
	}

	@Override
	public void finishWithResponse(@NotNull WebFormAuthResponse response) {
		Intent intent = new Intent();
		// Only the success result carries data; the caller reads the response back under the same
		// "AuthResponse" key.
		intent.putExtra("AuthResponse", response);
		this.setResult(3567, intent);
		this.finish();
	}

	@Override
	public void finishWithFailure() {
		this.setResult(2730);
		this.finish();
	}

	@NotNull
	@Override
	public Title getTitleMode() {
		Title titleMode = Title.HIDE;

		return titleMode;
	}

	@NotNull
	@Override
	public Title getTitleText() {
		return new Title.Text(this.getString(AuthStrings.reauthenticationTitle));
	}

	@Override
	public void onBackPressed() {
		this.finishWithCancel();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Toolbar toolbar = (Toolbar) this.findViewById(AuthIds.toolbar);
		toolbar.setNavigationIcon(AuthDrawables.navigationIcon);
		toolbar.setNavigationContentDescription(AuthStrings.navigationDescription);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Toolbar navigation behaves exactly like the back button.
				finishWithCancel();
			}
		});
		this.showFragment(WebFormAuthFragment.class, new FragmentRequest.Configurer<WebFormAuthFragment>() {
			@Override
			public void configure(@NotNull FragmentRequest<WebFormAuthFragment> fragmentTransaction) {
				Intent intent = getIntent();
				Bundle extras = intent.getExtras();

				// The whole extras bundle, including "WebFormUrl", becomes the fragment's
				// arguments; an intent started without extras passes null here.
				fragmentTransaction.setBundle(extras);
			}
		});
	}

	@Override
	public boolean onNavigationChangeRequested(@NotNull NavigationEvent navigationEvent) {
		NavigationEntry menuItem = navigationEvent.getEntry();
		MenuEntry.MenuEntryKind event = menuItem.getKind();

		// Deep links are handled here and announced with a toast
		if (event == MenuEntry.MenuEntryKind.DeepLink) {
			// Returning true below consumes the event, so the base class never processes deep
			// links itself.
			navigationEvent.handleWith(this);

			Toast.makeText(this, AuthStrings.deepLinkMessage
				, Toast.LENGTH_LONG).show();

			return true;
		} else {
			// Handles any other cases not accounted for (if any)
			return super.onNavigationChangeRequested(navigationEvent);
		}
	}

	public static final class IntentFactory {
		@NotNull
		public final Intent createIntent(@NotNull Context context, @NotNull String webFormUrl) {
			Intent intent = new Intent(context, WebFormAuthActivity.class);
			// The key must match what the fragment reads from its arguments, since onCreate
			// forwards the extras unchanged.
			intent.putExtra("WebFormUrl", webFormUrl);

			return intent;
		}

		private IntentFactory() {
		}

	}
}
