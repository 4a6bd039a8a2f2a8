/*
 * Draws a colored notice strip with an icon, a message, optional action text and a divider,
 * configured from XML attributes. The constructor inflates the child layout and then reads the
 * attributes, but the child views are looked up only in onFinishInflate, so the text setters
 * called during construction just store their strings. onFinishInflate then finds the views,
 * attaches the click handler and applies everything through setupBanner. A click anywhere on the
 * banner goes to the BannerDelegate if one is set.
 */
package com.brivitra.clinical.lab.sharedviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.util.ValueHolder;

import app.core.graphics.ColorUtils;
import app.resource.ids.AppColors;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.common.ui.lab.ColorIds;
import app.common.ui.lab.DrawableIds;
import app.resource.ids.ResourceIds;

public class LabBanner extends LinearLayout {
	private BannerDelegate delegate;
	private boolean dividerHidden;
	private ImageView icon;
	private TextView messageView;

	private String bannerActionText;
	private String bannerText;
	/**
	 * Raw integer from the bannerType attribute, compared against the BannerType values. It is -1
	 * when the attribute is absent, which matches no branch in setupBanner.
	 */
	private int bannerType;

	/**
	 * Records whether hideAction set the action view to GONE. It starts false, so the first
	 * hideAction always applies, and showAction does nothing until something has been hidden.
	 */
	private boolean actionHidden;
	private TextView actionView;
	private View divider;

	public enum BannerType implements ValueHolder<Integer> {
		NormalBannerType(0),
		PositiveBannerType(1),
		SuggestionBannerType(2),
		KeySuggestionBannerType(3),
		ImportantBannerType(4),
		MissingRequiredBannerType(5);

		final int _value;

		private BannerType(int value) {
			_value = value;
		}

		@Override
		public Integer getValue() {
			return _value;
		}
	}

	public interface BannerDelegate {
		void onBannerAction(int viewId);
	}

	public LabBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		readAttributes(context, attrs);
	}

	private void hideAction() {
		if (!actionHidden) {
			actionView.setVisibility(GONE);
			actionHidden = true;
		}
	}
	private void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children directly to the banner, and the
		// vertical orientation stacks them in order.
		inflater.inflate(AppLayouts.lab_banner, this);
		setOrientation(LinearLayout.VERTICAL);
	}
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.LabBanner, 0, 0);

		try {
			// The child views are still null at this point, so these setters only record values
			// for setupBanner to apply later.
			this.setBannerType(a.getInteger(ResourceIds.LabBanner_bannerType, -1));
			this.setBannerText(a.getString(ResourceIds.LabBanner_bannerText));
			this.setBannerActionText(a.getString(ResourceIds.LabBanner_bannerActionText));
			this.dividerHidden = a.getBoolean(ResourceIds.LabBanner_hideDivider, false);
		} finally {
			// Recycling in finally returns the TypedArray even if one of the reads throws.
			a.recycle();
		}
	}
	private void showAction() {
		if (actionHidden) {
			actionView.setVisibility(VISIBLE);
			actionHidden = false;
		}
	}

	/**
	 * Only stores the value; setupBanner runs once from onFinishInflate, so the type takes effect
	 * only if it is set before then.
	 */
	private void setBannerType(int type) {
		bannerType = type;
	}

	// Unknown banner types get no background, icon or divider color.
	private void setupBanner(int bannerType) {
		final Resources resources = getContext().getResources();
		Drawable iconDrawable = null;
		int background = 0;
		int messageColor = 0;
		int separatorColor = 0;

		// NormalBannerType (0) and ImportantBannerType (4) have no branch of their own, so they
		// end up like unknown types, with every color 0 and no icon.
		if (bannerType == BannerType.KeySuggestionBannerType.getValue()) {
			background = getResources().getColor(ColorIds.key_suggestion_banner_background);
			messageColor = ColorUtils.getThemeColor(getContext(), AppColors.keySuggestionBannerTextColor);
			separatorColor = getResources().getColor(ColorIds.key_suggestion_banner_divider);
			iconDrawable = resources.getDrawable(DrawableIds.ic_banner_key_suggestion);
		} else if (bannerType == BannerType.SuggestionBannerType.getValue()) {
			background = getResources().getColor(ColorIds.suggestion_banner_background);
			messageColor = ColorUtils.getThemeColor(getContext(), AppColors.suggestionBannerTextColor);
			separatorColor = getResources().getColor(ColorIds.suggestion_banner_divider);
			iconDrawable = resources.getDrawable(DrawableIds.ic_banner_suggestion);
		} else if (bannerType == BannerType.PositiveBannerType.getValue()) {
			background = getResources().getColor(ColorIds.positive_banner_background);
			messageColor = ColorUtils.getThemeColor(getContext(), AppColors.positiveBannerTextColor);
			separatorColor = getResources().getColor(ColorIds.positive_banner_divider);
			iconDrawable = resources.getDrawable(DrawableIds.ic_banner_positive);
		} else if (bannerType == BannerType.MissingRequiredBannerType.getValue()) {
			background = getResources().getColor(ColorIds.missing_required_banner_background);
			messageColor = ColorUtils.getThemeColor(getContext(), AppColors.missingRequiredBannerTextColor);
			// MissingRequiredBannerType reuses the suggestion divider color rather than having one
			// of its own.
			separatorColor = getResources().getColor(ColorIds.suggestion_banner_divider);
			iconDrawable = resources.getDrawable(DrawableIds.ic_banner_missing_required);
		}

		setBackgroundColor(background);
		icon.setImageDrawable(iconDrawable);
		messageView.setTextColor(messageColor);
		messageView.setText(bannerText);
		// Only the text is set here; the action view's visibility changes only through later
		// setBannerActionText calls.
		actionView.setText(bannerActionText);
		divider.setBackgroundColor(separatorColor);
		divider.setVisibility(dividerHidden ? GONE : VISIBLE);
	}

	public BannerDelegate getDelegate() {
		return delegate;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		icon = (ImageView) findViewById(AppIds.lab_banner_icon);
		messageView = (TextView) findViewById(AppIds.lab_banner_text);
		actionView = (TextView) findViewById(AppIds.lab_banner_action);
		divider = findViewById(AppIds.lab_banner_divider);

		// The listener is on the banner itself, so v.getId() is the banner's own ID, which lets
		// one delegate tell several banners apart.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onBannerAction(v.getId());
				}
			}
		});

		setupBanner(bannerType);
	}

	public void setBannerActionText(String bannerActionText) {
		this.bannerActionText = bannerActionText;

		// Before onFinishInflate, actionView is null and only the field is updated. After it,
		// empty or null text hides the action and any other text shows it.
		if (actionView != null) {
			actionView.setText(bannerActionText);
			if (TextUtils.isEmpty(bannerActionText)) {
				hideAction();
			} else {
				showAction();
			}
		}
	}

	public void setBannerText(String bannerText) {
		this.bannerText = bannerText;

		if (messageView != null) {
			messageView.setText(bannerText);
		}
	}

	public void setDelegate(BannerDelegate delegate) {
		this.delegate = delegate;
	}
}
