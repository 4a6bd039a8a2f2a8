/*
 * Builds a circular plus-sign button that shows an expanded or collapsed state by color, border
 * and a 45-degree turn. The base class drops every touch while disabled and leaves setExpanded to
 * subclasses. PlusToggleButton builds its oval border, text and 40dp size in its constructor, and
 * setExpanded later recolors that same background and animates the rotation, so it depends on the
 * background set there.
 */
package com.brivitra.clinical.controls.traylayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatButton;

import com.brivitra.clinical.controls.ColorIds;
import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;

import app.core.graphics.ColorUtils;

public abstract class ToggleButtonBase extends AppCompatButton {

  public ToggleButtonBase(Context context)
  {
    super(context);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Returning false before dispatch means a disabled button never receives the touch at all.
    if (!isEnabled())
    {
      return false;
    }
    return super.dispatchTouchEvent(event);
  }

  public abstract void setExpanded(boolean expanded);

  public static class PlusToggleButton extends ToggleButtonBase
  {
    /**
     * Colors are resolved from the theme on every call rather than cached.
     */
    private static int getExpandedColor(Context context) {
      return ColorUtils.resolveColor(context, ColorIds.toggleExpandedColor);
    }

    private static int getCollapsedColor(Context context) {
      return ColorUtils.resolveColor(context, ColorIds.toggleCollapsedColor);
    }

    public PlusToggleButton(Context context)
    {
      super(context);
      // The stroke starts in the collapsed color; setExpanded later switches whether it is drawn.
      BorderDrawable drawable = new BorderDrawable(new OvalShape());
      drawable.setStrokeWidth(BorderDrawable.dpToPx(2, context.getResources()));
      drawable.getStrokePaint().setColor(getCollapsedColor(context));
      this.setBackgroundDrawable(drawable);
      setText("+");
      setPadding(0, 0, 0, 0);
      setIncludeFontPadding(false);
      setTypeface(Typeface.MONOSPACE);
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
      int size = (int)BorderDrawable.dpToPx(40, context.getResources());
      setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
    }

    @Override
    public void setExpanded(boolean expanded)
    {
      Context context = getContext();

      int newColor = expanded ? getExpandedColor(context) : getCollapsedColor(context);

      // The cast relies on the background still being the drawable installed by the constructor;
      // this paint is separate from the stroke paint set there.
      ShapeDrawable drawable = (ShapeDrawable)getBackground();
      Paint paint = drawable.getPaint();

      paint.setColor(newColor);

      setTextColor(expanded ? getCollapsedColor(getContext()) : Color.WHITE);
      getBackgroundShapeDrawable().setStrokeEnabled(expanded);

      float startAngle = getRotation();
      float endAngle;
      if (expanded)
        endAngle = 45.0f;
      else
        endAngle = 0.0f;

      // The view jumps to its final angle at once and the animation below plays an offset back to
      // zero, so it appears to turn from the old angle. Example: expanding from 0 sets rotation 45
      // and animates from -45 to 0 around the center over 200 ms.
      setRotation(endAngle);

      RotateAnimation rotation = new RotateAnimation(
              startAngle - endAngle, 0.0f,
              getWidth() / 2, getHeight() / 2);

      rotation.setInterpolator(new AccelerateDecelerateInterpolator());
      rotation.setDuration(200);

      startAnimation(rotation);
    }

    public BorderDrawable getBackgroundShapeDrawable()
    {
      return ((BorderDrawable)getBackground());
    }
  }
}
