/*
 * Adds touch handling on top of ScalableImageView. Every touch event goes first to a
 * ScaleGestureDetector for pinch zoom and then to a GestureDetector for taps, double taps and
 * drags. A pinch is clamped to the minScale..maxScale range and applied through scaleAround, so
 * the pinch focus stays put on screen. A drag moves the origin through translate. Tap, double-tap
 * and zoom callbacks go to optional listeners that can be set at any time, and each callback is
 * skipped while its listener is null.
 */
package com.brivitra.haiku.android.mediacapture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class InteractiveImageView extends ScalableImageView {
	public interface DoubleTapListener {
		public void onDoubleTapped();
	}
	
	private GestureDetector gestureDetector;
	/**
	 * Lower bound for pinch zoom, and also the scale above which the parent is asked not to
	 * intercept touches; ScalableImageView starts at 1.0, so the view begins at this bound.
	 */
	private float minScale = 1.0f;
	private float maxScale = 2.0f;
	private ScaleGestureDetector scaleDetector;

	private TapListener tapListener;
	private DoubleTapListener doubleTapListener;
	private ZoomListener zoomListener;
	/**
	 * When false, onScaleBegin returns false and onScale exits early, so pinches do nothing while
	 * drags and taps still work.
	 */
	private boolean zoomEnabled;

	public interface TapListener {
		public void onTap();
	}
	
	public interface ZoomListener {
		public void onZoomIn();
		public void onZoomOut();
	}
	
	public InteractiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupDetectors(context);
	}
	
	// Sets field values to defaults and sets up the gesture and scale detectors
	private void setupDetectors(Context context) {
		// Makes ScalableImageView pull the origin back at draw time, so panning cannot expose
		// empty space past the image edges.
		setShouldPreventOffsetOutsideOfBounds(true);
		setZoomEnabled(true);
		gestureDetector = new GestureDetector(context, new GestureListener(this));
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
	}
	
	public float getMaxScale() {
		return maxScale;
	}
	
	public float getMinScale() {
		return minScale;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only the horizontal scale is checked because scaleAround sets both axes to the same
		// value; while zoomed, the parent cannot steal moves, so horizontal drags pan the image.
		if(getHorizontalScale() > minScale)
			getParent().requestDisallowInterceptTouchEvent(true);
		// Both detectors get every event, and returning true keeps the rest of the gesture coming
		// to this view.
		scaleDetector.onTouchEvent(e);
		gestureDetector.onTouchEvent(e);
		return true;
    }
	
	public void setDoubleTapListener(DoubleTapListener listener) {
		this.doubleTapListener = listener;
	}
	
	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}
	
	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}
	
	public void setTapListener(TapListener listener) {
		this.tapListener = listener;
	}
	
	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}
	
	public void setZoomListener(ZoomListener listener) {
		this.zoomListener = listener;
	}
	
	// Custom gesture listener to listen for tap, double tap and scroll events
	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		ScalableImageView scalableView;
		
		public GestureListener(ScalableImageView scalableView) {
			this.scalableView = scalableView;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(doubleTapListener != null) {
				doubleTapListener.onDoubleTapped();
				return true;
			}
			
			return super.onDoubleTap(e);
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the down event lets the detector go on to report scrolls and taps
			// for this gesture.
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX and distanceY are the previous position minus the current one, so they are
			// negated: a finger moving right by 10 px gives distanceX -10 and shifts the origin by
			// +10.
			scalableView.translate(-distanceX, -distanceY);
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(tapListener != null) {
				tapListener.onTap();
				return true;
			}
			
			return super.onSingleTapConfirmed(e);
		}
	}
	
	// Custom scale listener to listen on scale events for zooming
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		ScalableImageView scalableView;

		public ScaleListener(ScalableImageView scalableView)
		{
			this.scalableView = scalableView;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			if(!zoomEnabled)
				return false;
			
			float relativeOriginX, relativeOriginY;
			
			relativeOriginX = detector.getFocusX();
			relativeOriginY = detector.getFocusY();

			// Clamps the product of the current scale and the pinch factor; at 1.8 with factor
			// 1.25 the raw 2.25 becomes maxScale 2.0, and at 1.1 with factor 0.8 the raw 0.88
			// becomes minScale 1.0.
			float newXScale = Math.min(Math.max(scalableView.getHorizontalScale() * detector.getScaleFactor(), 
							getMinScale()),
					getMaxScale());
			
			if(zoomListener != null) {
				// Equality holds exactly whenever the clamp hit the lower bound, so a pinch at the
				// minimum reports onZoomOut on each scale event, while any scale above it reports
				// onZoomIn.
				if(newXScale == minScale) {
					zoomListener.onZoomOut();
				}
				else if(newXScale > minScale) {
					zoomListener.onZoomIn();
				}
			}
			
			// Only the horizontal scale is computed here, and scaleAround applies it to both axes.
			scalableView.scaleAround(newXScale, relativeOriginX, relativeOriginY);

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			return zoomEnabled;
		}
	}
}
