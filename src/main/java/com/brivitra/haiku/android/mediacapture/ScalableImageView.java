/*
 * Draws the ImageView content scaled and shifted. horizontalScale and verticalScale stretch the
 * canvas, and originX/originY place the scaled image's top-left corner in view pixels. translate,
 * setOrigin, scaleAround and the setters each change these values and call invalidate. onDraw then
 * applies them, first pulling the origin back when bounds prevention is on so that the scaled
 * image still covers the view.
 */
package com.brivitra.haiku.android.mediacapture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScalableImageView extends ImageView {
	private float horizontalScale, verticalScale;
	/**
	 * Offset in screen pixels of the scaled content; onDraw divides it by the scale because the
	 * canvas is already scaled when it is applied.
	 */
	private float originX, originY;
	private boolean preventOffsetOutsideOfBounds;
	
	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
    private void init(Context context)
    {
    	horizontalScale = verticalScale = 1.0f;
    	originX = originY = 0;
    	preventOffsetOutsideOfBounds = false;
    }
    
    public void translate(float xTranslation, float yTranslation) {
    	originX += xTranslation;
    	originY += yTranslation;
    	invalidate();
    }
    
    public void setOrigin(float newOriginX, float newOriginY) {
    	originX = newOriginX;
    	originY = newOriginY;
    	invalidate();
    }
    
    // Scales to newScale while keeping the pivot point fixed on screen
    public void scaleAround(float newScale, float pivotX, float pivotY) {
    	// The content under the pivot lies (pivot - origin) from the origin and grows by
    	// newScale/oldScale; the delta is that growth. With origin 0, pivot 100 and scale 1 to 2,
    	// deltaX = 100*2 - 100 = 100, so the origin becomes -100 and content point 100 stays at
    	// screen 100. The old scale is read before setScale changes it.
    	float deltaX = (pivotX - originX) * (newScale / horizontalScale) - (pivotX - originX);
    	float deltaY = (pivotY - originY) * (newScale / verticalScale) - (pivotY - originY);
    	setScale(newScale);
    	translate(-deltaX, -deltaY);
    }
    
    public float getHorizontalScale() {
    	return horizontalScale;
    }
    
    public float getOriginX() {
    	return originX;
    }

    public float getOriginY() {
    	return originY;
    }
    
    public boolean getShouldPreventOffsetsOutsideOfBounds() {
    	return preventOffsetOutsideOfBounds;
    }
    
    public float getVerticalScale() {
    	return verticalScale;
    }
   
    @Override
	final protected void onDraw(Canvas canvas) {
    	canvas.save();
    	canvas.scale(horizontalScale, verticalScale);
    	
    	// The clamp writes back into originX/originY during drawing, so the getters return clamped
    	// values only after a draw has happened.
    	if(preventOffsetOutsideOfBounds) {
	    	float right = originX + (getWidth() * horizontalScale);
	    	float bottom = originY + (getHeight() * verticalScale);
    	
    	    // A positive origin would leave a gap at the left or top, and right < width a gap at
    	    // the right. Example: width 100, scale 2, originX -150 gives right 50, so originX
    	    // moves to -100.
    	    if(originX > 0) {
	    		originX = 0;
	    	}
	    	else if(right < getWidth()) {
	    		originX += getWidth() - right;
	    	}
	    	if(originY > 0) {
	    		originY = 0;
	    	}
	    	else if(bottom < getHeight()) {
	    		originY += getHeight() - bottom;
	    	}
    	}
    	
    	// Because the canvas is already scaled, the pixel origin is divided by the scale so that
    	// it lands at the intended screen offset.
    	canvas.translate(originX/horizontalScale, originY/verticalScale);
		super.onDraw(canvas);
		canvas.restore();
	}
    
    public void setHorizontalScale(float horizontalScale) {
    	this.horizontalScale = horizontalScale;
    	invalidate();
    }
    
    public void setOriginX(float originX) {
    	this.originX = originX;
    	invalidate();
    }

    public void setOriginY(float originY) {
    	this.originY = originY;
    	invalidate();
    }
    
    public void setScale(float newXAndYScale) {
    	horizontalScale = verticalScale = newXAndYScale;
    	invalidate();
    }
    
    public void setShouldPreventOffsetOutsideOfBounds(boolean preventOffsetOutsideOfBounds) {
    	this.preventOffsetOutsideOfBounds = preventOffsetOutsideOfBounds;
		invalidate();
    }
    
    public void setVerticalScale(float verticalScale) {
    	this.verticalScale = verticalScale;
    	invalidate();
    }
}
