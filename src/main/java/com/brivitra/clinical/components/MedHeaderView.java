/*
 * Shows a medication header: a title line and a subtitle describing an administration, hiding
 * whichever line is empty and the whole view when both are. The texts can come from XML
 * attributes, from setHeader, or from bindMedication and bindAdministration, which look the
 * medication and administration up in a MARSession. Every setter ends by calling updateViews. Both
 * texts are saved and restored in a Bundle that wraps the superclass state.
 */
package com.brivitra.clinical.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.HaikuActivity;

import java.util.Date;

public class MedHeaderView extends LinearLayout {

	protected TextView titleView;
	protected TextView subtitleView;
	
	/**
	 * Hold the texts that updateViews displays; null or empty means that line is hidden.
	 */
	private String title = null;
	private String subtitle = null;

	private static String superStateKey = "headerView.superClass";

	public MedHeaderView(Context context) {
		this(context, null);
	}
	
	public MedHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MedHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(attrs != null) {
			Resources.Theme theme = context.getTheme();
			// Reads the title and subtitle from the styled attributes; recycling in finally
			// releases the TypedArray even when a read throws.
			TypedArray a = theme.obtainStyledAttributes(attrs, StyleableResIds.headerViewAttrs, defStyle, 0);
			try {
				title = a.getString(StyleableResIds.titleIndex);
				subtitle = a.getString(StyleableResIds.subtitleIndex);
			}
			finally {
				a.recycle();
			}
		}
		// The children are inflated here, but the texts are first shown in onFinishInflate or by a
		// later bind or setHeader.
		init(context);
	}
	
	private void computeSubtitle(HaikuActivity activity, Admin admin) {
		// With no administration the subtitle is cleared, so only the title shows.
		if(admin == null) {
			subtitle = null;
		}
		else {
			AdminDescriber describer = new AdminDescriber(admin, activity);
			subtitle = describer.getAdministeredText();
		}
	}
	
	private void updateViews() {
		if(TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle)) {
			setVisibility(GONE);
		}
		else {
			// Making this view visible also makes every child visible through the setVisibility
			// override, so the checks below must follow it to hide the empty lines.
			setVisibility(VISIBLE);
			
			if(TextUtils.isEmpty(title)) {
				titleView.setVisibility(GONE);
			}
			else {
				titleView.setVisibility(VISIBLE);
				titleView.setText(title);
			}
			
			if(TextUtils.isEmpty(subtitle)) {
				subtitleView.setVisibility(GONE);
			}
			else {
				subtitleView.setVisibility(VISIBLE);
				subtitleView.setText(subtitle);
			}
		}
	}
	
	protected void init(Context context) {
		setOrientation(VERTICAL);

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(ComponentLayouts.medHeader, this);
		titleView = (TextView)view.findViewById(ComponentIds.titleId);
		subtitleView = (TextView)view.findViewById(ComponentIds.subtitleId);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Applies any texts read from XML attributes once the children exist.
		updateViews();
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		//begin boilerplate code so that superclass has a chance to save its own state
		Parcelable superState = super.onSaveInstanceState();
		
		Bundle state = new Bundle();
		// The superclass state is stored under its own key so that onRestoreInstanceState can hand
		// it back.
		state.putParcelable(superStateKey, superState);
		state.putString("headerView.title", title);
		state.putString("headerView.subtitle", subtitle);
		return state;
	}
		
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Bundles are unpacked to recover the texts; any other state goes straight to the
		// superclass.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			
			//begin boilerplate code that allows parent classes to restore their state
			Parcelable superState = bundle.getParcelable(superStateKey);
			super.onRestoreInstanceState(superState);
			
			title = bundle.getString("headerView.title");
			subtitle = bundle.getString("headerView.subtitle");
			updateViews();
		}
		else {
			super.onRestoreInstanceState(state);
		}
	}
	
	/**
	 * A null medication clears both lines; otherwise the title is the medication name and the
	 * subtitle describes the given administration.
	 */
	public void bindMedication(Medication specificMedication, Admin specificAdmin, HaikuActivity activity) {
		if(specificMedication != null) {
			title = specificMedication.getName();
			computeSubtitle(activity, specificAdmin);
		}
		else {
			title = null;
			subtitle = null;
		}
		
		updateViews();
	}
	
	public void bindAdministration(String medID, Date administrationInstant, HaikuActivity activity, MARSession session) {
		// An empty or null medID clears the header. Otherwise the session's unvalidated admin
		// outside the cart is preferred, then the cart's admin for medID.
		if(TextUtils.isEmpty(medID) == false) {
			
			Admin unvalidatedAdminNotInCart = session.getUnvalidatedAdminNotInCart();
			Admin specificAdmin = unvalidatedAdminNotInCart != null ? unvalidatedAdminNotInCart : session.getCart().getAdmins().get(medID);
			Medication specificMedication = session.getMeds().get(medID);
			// The chosen admin is kept only if its administration instant equals the requested
			// one; otherwise the admin is looked up by that instant among the medication's admins.
			if(specificAdmin != null && specificAdmin.getInstantAdministered().equals(administrationInstant)) {
				//we already have the correct administration, yay!
			}
			else {
				//get the correct administration from the medication
				specificAdmin = specificMedication.getAdmins().get(administrationInstant);
			}
			
			bindMedication(specificMedication, specificAdmin, activity);
		}
		else {
			bindMedication(null, null, null);
		}
	}

	public void bindAdminSession(String medID, MARSession session) {
		// Binds with no instant and no activity.
		bindAdministration(medID, null, null, session);
	}
	
	public void setHeader(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		updateViews();
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		//apply the same visibility to every child
		for(int idx = 0, n = getChildCount(); idx < n; ++idx) {
			View view = getChildAt(idx);
			view.setVisibility(visibility);
		}
	}
}
