/*
 * Shows stashed images as full-screen ViewPager pages, starting at the ImageIndex extra, with an
 * optional footer that holds the title and description of the selected image. The images come from
 * a PreviewImageCache shared object, which must be set before launch. Each page is a
 * PreviewPageFragment built from its index and the EnableTransformation flag. Pages whose
 * fragments register this activity can call toggleFooter to slide the footer in or out. After
 * confirmation, the delete menu action finishes with RESULT_OK and the current index under
 * IndexToRemove.
 */
package com.brivitra.haiku.android.mediacapture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.android.CommonStrings;
import com.brivitra.haiku.android.AnimIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuIds;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import app.core.environment.AppEnvironment;

public class PreviewImageActivity extends HaikuActivity
		implements ImageFragment.FooterToggleListener {
	/**
	 * True while a show or hide animation runs; toggleFooter ignores calls until onAnimationEnd
	 * clears it, so rapid taps cannot start overlapping animations.
	 */
	private boolean footerAnimating;
	private View detailsFooter;
	private ViewPager imagePager;
	/**
	 * Records the state the footer is moving toward; it flips when an animation starts, not when
	 * it ends.
	 */
	private boolean footerVisible;

	@Override
	public void toggleFooter(int margin) {
		if (footerAnimating)
			return;

		if (footerVisible) { //currently showing, hide it
			Animation hideFooterAnimation = AnimationUtils.loadAnimation(this, AnimIds.hidetobottom);
			hideFooterAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					footerAnimating = false;
					// Hidden only after the slide finishes, so the footer stays drawn while it
					// animates out; INVISIBLE keeps its layout space.
					detailsFooter.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			detailsFooter.startAnimation(hideFooterAnimation);
		}
		else { //currently hidden, show it
			Animation showFooterAnimation = AnimationUtils.loadAnimation(this, AnimIds.showfrombottom);
			showFooterAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					footerAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// Made visible at the start of the animation so the slide-in can be seen.
					detailsFooter.setVisibility(View.VISIBLE);
				}
			});

			detailsFooter.startAnimation(showFooterAnimation);
		}

		// Both flags change immediately after the animation is started; the end callback clears
		// footerAnimating later.
		footerAnimating = true;
		footerVisible = !footerVisible;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onContentReady(Bundle savedInstanceState) {
		super.onContentReady(savedInstanceState);

		// A restored state takes priority over the launching intent, so a recreated activity
		// reopens on the page saved in onSaveExtras.
		Bundle extras = savedInstanceState;
		if (extras == null)
			extras = getIntent().getExtras();

		// Without an index there is nothing to open at, so the activity finishes without building
		// the pager.
		if (extras == null || !extras.containsKey("ImageIndex")) {
			AppEnvironment.i(PreviewImageActivity.class.getName(),
					PreviewImageActivity.class.getName() + " created without default image index");
			finish();
			return;
		}

		final int currentIndex = extras.getInt("ImageIndex");
		// Unlike the index, both flags are read from the launching intent on every creation and
		// default to false.
		final boolean enableTransformation = getIntent().getExtras().getBoolean("EnableTransformation", false);
		setContentView(ResourceIds.preview_images);

		detailsFooter = findViewById(ViewIds.details_footer);
		imagePager = (ViewPager) findViewById(ViewIds.preview_pager);

		footerVisible = true;
		final boolean showDetailsFooter = getIntent().getExtras().getBoolean("ShowDetailsFooter", false);
		if (showDetailsFooter)
			detailsFooter.setVisibility(View.VISIBLE);
		else
			detailsFooter.setVisibility(View.GONE);

		// Fails fast with IllegalStateException when either the cache or its image list is
		// missing.
		final PreviewImageCache cache = getEpicContext().sharedObject(PreviewImageCache.class);
		if (cache == null || cache.getStashedImages() == null) {
			throw new IllegalStateException(PreviewImageActivity.class.getName() + " requires the shared object "
					+ PreviewImageCache.class.getName() + " to be set");
		}

		// The count is captured once, so later changes to the stashed list do not change getCount.
		final int imageCount = cache.getStashedImages().size();
		imagePager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public androidx.fragment.app.Fragment getItem(int i) {
				// Pages are created only by index and flag; each page fragment looks up its own
				// image from that index.
				final Bundle fragmentArgs = PreviewPageFragment.createArguments(i, enableTransformation);
				final BaseFragment frag = new PreviewPageFragment();
				frag.setArguments(fragmentArgs);
				return frag;
			}

			@Override
			public int getCount() {
				return imageCount;
			}
		});

		final TextView titleView = (TextView) findViewById(ViewIds.preview_details_title);
		final TextView detailsView = (TextView) findViewById(ViewIds.preview_details_description);
		detailsView.setMovementMethod(new ScrollingMovementMethod());
		// Clearing first leaves this listener as the only page listener on the pager.
		imagePager.clearOnPageChangeListeners();
		final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				// Footer text is filled only when the footer was requested; otherwise page changes
				// do nothing here.
				if (showDetailsFooter) {
					final PreviewImageCache.StashedImage img = (PreviewImageCache.StashedImage) cache.getStashedImages().get(index);
					titleView.setText(img.title);

					// The text is the header string, a newline, then the description, or the
					// no-description string when the description is null or empty.
					String desc = TextUtils.isEmpty(img.description) ? String.format("%s\n%s", PreviewImageActivity.this.getString(StringIds.preview_details_header), PreviewImageActivity.this.getString(StringIds.preview_details_no_description))
							: String.format("%s\n%s", PreviewImageActivity.this.getString(StringIds.preview_details_header), img.description);
					detailsView.setText(desc);

					//reset scroll
					detailsView.scrollTo(0, 0);
				}
			}
		};
		imagePager.addOnPageChangeListener(pageListener);
		imagePager.setCurrentItem(currentIndex);
		// Called directly because setCurrentItem does not report a page that is already current,
		// such as index 0 on a fresh adapter, so the first footer would stay empty.
		pageListener.onPageSelected(currentIndex);
	}

	@Override
	protected void onSaveExtras(Bundle savedInstanceState) {
		super.onSaveExtras(savedInstanceState);
		// Uses the same key that onContentReady reads, which lets a recreated activity return to
		// the visible page.
		savedInstanceState.putInt("ImageIndex", imagePager.getCurrentItem());
	}

	@Override
	public CommonStrings getTitleProvider() {
		return CommonStrings.DEFAULT;
	}

	@Override
	public CommonStrings getDefaultTitleProvider() {
		return CommonStrings.DEFAULT;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		new android.view.MenuInflater(getApplication()).inflate(MenuIds.preview_images, menu);
		androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(ViewIds.haiku_action_bar_delete), 5);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The home button closes the preview without setting a result.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		else if (item.getItemId() == ViewIds.haiku_action_bar_delete) {
			// Only the positive button returns a result; it reuses the launching intent as result
			// data with the current page added under IndexToRemove.
			DialogInterface.OnClickListener removeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent data = getIntent();
					data.putExtra("IndexToRemove", imagePager.getCurrentItem());
					setResult(RESULT_OK, data);
					finish();
				}
			};

			new AlertDialog.Builder(this)
					.setTitle(getString(StringIds.remove_image_title))
					.setMessage(getString(StringIds.remove_image_message))
					.setPositiveButton(StringIds.remove_image_confirm, removeListener)
					.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//Do Nothing
						}
					}).create().show();
		}

		// The delete branch also reaches this line, so its return value comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The toolbar is looked up on every start; if the layout has none, the action bar is left
		// untouched.
		final Toolbar toolbar = (Toolbar) findViewById(ViewIds.preview_activity_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getString(StringIds.preview_toolbar_title));
				actionBar.setSubtitle(null);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		else {
			AppEnvironment.i(PreviewImageActivity.class.getName(), "Toolbar was null onStart");
		}
	}
}
