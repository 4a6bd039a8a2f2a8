/*
 * Base for administration field rows that share label, lock-icon and requirement-icon handling.
 * The final bind sets the label title from the admin, lets the subclass fill its own content,
 * derives editability from the admin and session, and then styles the requirement icon. Subclasses
 * supply only that content and their views, through the abstract getters.
 */
package com.brivitra.clinical.mar.medhome;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.graphics.ColorUtils;

import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetail;
import com.brivitra.clinical.mar.medhome.AdministrationTabsAdapter.AdminDetailItem;
import com.brivitra.clinical.mar.medhome.AdministrationTabsAdapter.ItemViewHolder;
import com.brivitra.clinical.mar.medhome.AdministrationTabsAdapter.QuickDocListener;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.MARSession;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseAdminFieldViewHolder<T extends AdminDetailItem<? extends AdminDetail>>
	extends ItemViewHolder<T>
{
    /**
     * Order matters: content is bound before applyInteractive runs, so subclass overrides act on
     * freshly bound views, and the requirement styling comes last.
     */
    @Override
    public final void bind(T model, QuickDocListener listener)
    {
		Intrinsics.checkNotNullParameter(model, "model");
		Intrinsics.checkNotNullParameter(listener, "listener");
		AdminDetail adminDetail = model.getAdminDetail();
		TextView labelView = getLabelView();
		Admin admin = adminDetail.getAdmin();
		AdminFieldType fieldType = adminDetail.getFieldType();
		View itemView = this.itemView;
		Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
		Context context = itemView.getContext();
		labelView.setText(admin.quickDocFieldDisplayTitle(fieldType, context));
		bindContent(model, listener);
		setInteractive(isAdminFieldEditable(adminDetail, model.getSession()));
		updateRequirementIcon(adminDetail);
    }

	/**
	 * Editable only while the admin is in admin mode and the admin enables this field type for the
	 * session; subclasses can override this for rows with other rules.
	 */
	protected boolean isAdminFieldEditable(AdminDetail adminDetail, MARSession session)
    {
		Intrinsics.checkNotNullParameter(adminDetail, "adminDetail");
		Intrinsics.checkNotNullParameter(session, "session");
		Admin admin = adminDetail.getAdmin();
		return admin.isInAdminMode() && admin.shouldEnableAdminField(adminDetail.getFieldType(), session);
    }

	/**
	 * Final entry point, so every caller goes through the overridable applyInteractive.
	 */
	public final void setInteractive(boolean enabled)
    {
		applyInteractive(enabled);
    }

	/**
	 * A field that has a value always hides the icon and uses the normal label colour. A missing
	 * value shows the required icon with the required label colour, or the recommended icon with
	 * the normal colour; any other requirement, or none, hides the icon.
	 */
	protected void updateRequirementIcon(AdminDetail adminDetail)
    {
		Intrinsics.checkNotNullParameter(adminDetail, "adminDetail");

		if (!adminDetail.getAdmin().isValueMissing(adminDetail.getFieldType()))
        {
			getRequirementIcon().setVisibility(View.GONE);
			TextView labelView = getLabelView();
			View itemView = this.itemView;
			Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
			Context context = itemView.getContext();
			labelView.setTextColor(ColorUtils.getColor(context, MarColorIds.labelText));
			return;
        }
	
		DataRequirement requirement = adminDetail.getRequirement();

		if (requirement!= null)
			switch(requirement)
        {
			case Required:
				getRequirementIcon().setImageResource(AdminIconIds.requiredIcon);
				getRequirementIcon().setVisibility(View.VISIBLE);
				{
					TextView labelView = getLabelView();
					View itemView = this.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
					Context context = itemView.getContext();
					labelView.setTextColor(ColorUtils.getColor(context, MarColorIds.requiredLabelText));
					return;
				}
				
			case Recommended:
				getRequirementIcon().setImageResource(AdminIconIds.recommendedIcon);
				getRequirementIcon().setVisibility(View.VISIBLE);
				{
					TextView labelView = getLabelView();
					View itemView = this.itemView;
					Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
					Context context = itemView.getContext();
					labelView.setTextColor(ColorUtils.getColor(context, MarColorIds.labelText));
					return;
				}

			default:
				break;
		}
		
		getRequirementIcon().setVisibility(View.GONE);
		TextView labelView = getLabelView();
		View itemView = this.itemView;
		Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
		Context context = itemView.getContext();
		labelView.setTextColor(ColorUtils.getColor(context, MarColorIds.labelText));
    }

    /**
     * The lock icon is visible exactly when the row is not interactive.
     */
    protected void applyInteractive(boolean enabled)
    {
        getLockIcon().setVisibility(
            enabled ? View.GONE : View.VISIBLE);
    }

	/**
	 * Called from bind before interactivity and requirement styling are applied.
	 */
	public abstract void bindContent(T model, QuickDocListener listener);

	public abstract TextView getLabelView();

	public abstract ImageView getLockIcon();

	public abstract ImageView getRequirementIcon();

    public BaseAdminFieldViewHolder(View view)
    {
		super(view);
    }
}
