/*
 * Shows one warning message inside this vertical LinearLayout, with an icon, text color and color
 * strip chosen by severity. setWarning and clear store the text and severity, then call
 * updateView, which hides the whole banner when the text is empty or the severity is None. Text
 * and severity are saved in a Bundle that wraps the superclass state. Restoring only reloads the
 * two fields and then calls updateView to redraw the banner.
 */
package com.brivitra.clinical.adi.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.barcode.scan.ColorIds;
import app.barcode.scan.DrawableIds;
import app.barcode.scan.LayoutIds;
import app.barcode.scan.ViewIds;
import app.donation.model.BannerSeverity;

public class BloodAlertBannerView extends LinearLayout {
	private TextView messageView;
	private ImageView iconView;
	private String warningText;
	private BannerSeverity severity;
	private View colorStrip;

	public BloodAlertBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BloodAlertBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindViews(context);
    }

    private void bindViews(Context context)
	{
		setOrientation(LinearLayout.VERTICAL);
		// Inflating with this as the root attaches the layout's views as children of the banner,
		// so the lookups below search those children.
		View bannerView = LayoutInflater.from(context).inflate(LayoutIds.alertBanner, this);
		colorStrip = bannerView.findViewById(ViewIds.alertColorStrip);
		messageView = (TextView) bannerView.findViewById(ViewIds.alertMessage);
		iconView = (ImageView) bannerView.findViewById(ViewIds.alertIcon);
	}

	private void updateView()
	{
		if (!TextUtils.isEmpty(warningText) && severity != BannerSeverity.None)
		{
			setVisibility(VISIBLE);
			messageView.setText(warningText);
			// getTextColor returns a color resource id, which is resolved to a color here.
			// getBackgroundColor's id is applied as a background resource instead.
			messageView.setTextColor(getResources().getColor(getTextColor()));
			colorStrip.setBackgroundResource(getBackgroundColor());
			iconView.setImageResource(getImageResource());
		}
		else
		{
			setVisibility(GONE);
		}
    }

	/**
	 * The 0 defaults are never reached from updateView for None, because that severity hides the
	 * banner before any of these lookups run.
	 */
	private int getBackgroundColor() {
		switch (severity) {
			case Important:
				return ColorIds.importantBackground;
			case Critical:
				return ColorIds.criticalBackground;
			case Informational:
				return ColorIds.informationalBackground;
			default:
				return 0;
		}
	}

	private int getImageResource() {
		switch (severity) {
		case Important:
			return DrawableIds.importantIcon;
		case Critical:
			return DrawableIds.criticalIcon;
		case Informational:
			return DrawableIds.informationalIcon;
		default:
			return 0;
		}
	}

	private int getTextColor() {
		switch (severity) {
		case Important:
			// Important gets black text; Critical and Informational share white text.
			return android.R.color.black;
		case Critical:
		case Informational:
			return android.R.color.white;
		default:
			return 0;
		}
	}

    public void clear() {
		setWarning("", BannerSeverity.None);
    }

    public void setWarning(String warningText, BannerSeverity severity) {
		this.warningText = warningText;
		this.severity = severity;
		updateView();
    }

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Applies the initial state after inflation. With no warning set yet, warningText is null,
		// so the banner starts out GONE.
		updateView();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Only a Bundle made by onSaveInstanceState carries the extra keys. Any other state goes
		// straight to the superclass.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			Parcelable rawState = bundle.getParcelable(WARNING_VIEW_SUPER_CLASS_KEY);
			super.onRestoreInstanceState(rawState);

			warningText = bundle.getString(WARNING_TEXT_KEY);
			// The severity was stored with putSerializable, so it is read back the same way and
			// cast.
			severity = (BannerSeverity) bundle.getSerializable(SEVERITY_KEY);
			updateView();
		}
		else
		{
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();
		Parcelable rawState = super.onSaveInstanceState();
		bundle.putParcelable(WARNING_VIEW_SUPER_CLASS_KEY, rawState);

		bundle.putString(WARNING_TEXT_KEY, warningText);
		bundle.putSerializable(SEVERITY_KEY, severity);
		return bundle;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// Each direct child gets the same visibility, so the inflated children follow the banner
		// when it is shown or hidden.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View v = getChildAt(i);
			v.setVisibility(visibility);
		}
	}

	private static final String WARNING_TEXT_KEY = "warningBannerView.warningText";
	private static final String SEVERITY_KEY = "warningBannerView.severity";
	private static final String WARNING_VIEW_SUPER_CLASS_KEY = "warningBannerView.superClass";
}
