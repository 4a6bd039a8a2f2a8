/*
 * A button with a round red badge attached near one corner, built from an inflated layout. Each
 * measure pass makes the badge square using its larger measured side and uses negative margins to
 * push it outward by half its size, shifted further by badgeOffset. Alpha is read from the inner
 * button and written to both the button and the badge.
 */
package com.brivitra.clinical.avatar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.avatar.core.icons.IconIds;
import app.avatar.icons.ResourceIntIdsExtra;

public class BadgeButton extends RelativeLayout {

   private Button button;
   private TextView badge;
   private Point badgeOffset = new Point(0, 0);

	public BadgeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
   public BadgeButton(Context context) {
      super(context);
      init(context);
   }

   private void init(Context context) {
      View root = LayoutInflater.from(context).inflate(ResourceIntIdsExtra.thirdId, this);
      
      setClipChildren(false);
      setClipToPadding(false);
      
      button = (Button) root.findViewById(IconIds.buttonId);
      // Removing the button's default background leaves only the inflated content.
      button.setBackground(null);
      badge = (TextView) root.findViewById(IconIds.badgeId);
      
      ShapeDrawable oval_red = new ShapeDrawable(new OvalShape());
      oval_red.getPaint().setColor(Color.RED);
      
      badge.setBackground(oval_red);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {

      // When disabled, no child receives touch events.
      if (!isEnabled())
         return false;
      
      return super.dispatchTouchEvent(ev);
   }

   /**
    * No relayout is requested, so a new offset only takes effect at the next measure.
    */
   public void setBadgeOffset(int x, int y) {
      badgeOffset.x = x;
      badgeOffset.y = y;
   }

   @Override
   public float getAlpha() {
      // Reports the inner button's alpha, since setAlpha changes the children and not this view.
      return button.getAlpha();
   }

   public TextView getBadge() {
      return badge;
   }

   public Point getBadgeOffset() {
      return badgeOffset;
   }

   public ShapeDrawable getBadgeShape() {
      return (ShapeDrawable) badge.getBackground();
   }

   public Button getButton() {
      return button;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

      if (badge.getVisibility() != View.GONE) {

         measureChild(badge, widthMeasureSpec, heightMeasureSpec);

         // A 20x14 badge becomes 20x20 with margins of -10 minus the offset, so it extends past
         // the edge by half its size.
         LayoutParams params   = (LayoutParams) badge.getLayoutParams();
         int          badgeSize = Math.max(badge.getMeasuredWidth(), badge.getMeasuredHeight());

         params.width              = badgeSize;
         params.height             = badgeSize;
         params.rightMargin        = -badgeSize / 2 - badgeOffset.x;
         params.topMargin          = -badgeSize / 2 - badgeOffset.y;

         badge.setLayoutParams(params);
      }

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   public void setAlpha(float value) {
      button.setAlpha(value);
      badge.setAlpha(value);
   }
}
