/*
 * Wraps an inflated layout that holds an image view, a loading spinner and a retry container, and
 * switches among them so that one is shown at a time. Construction inflates the layout and binds
 * one image view. The attribute-set constructor reads an integer from the theme's styled
 * attributes: 1 selects the interactive variant, and any other value selects the scalable one. The
 * plain constructor always uses the scalable one. Callers then drive the view with
 * setDisplayState, push bitmaps or the placeholder into the bound image view, and fetch the reload
 * button to attach their own retry handling.
 */
package com.brivitra.clinical.flowsheets.ldadoc.wounds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brivitra.clinical.flowsheets.FlowsheetAttrs;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.mediacapture.InteractiveImageView;
import com.brivitra.haiku.android.mediacapture.ScalableImageView;

public class ImageLoaderView extends FrameLayout
{
	private ScalableImageView imageView;
	private ProgressBar progressBar;
	private FrameLayout retryContainer;
	private ImageView reloadButton;

	public ImageLoaderView(Context context)
	{
		super(context);

		initView(context, 0);
	}
	
	public ImageLoaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Read before initView because the value decides which child image view gets bound.
		int imageVariation = readIntAttr(context, attrs);

		initView(context, imageVariation);
	}
	
	private int readIntAttr(Context context, AttributeSet attrs) 
	{
		// The read is wrapped so that a failure returns 0, which falls back to the scalable image
		// view; recycle sits in finally, so the TypedArray is released on both the normal and the
		// early-return path.
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, FlowsheetAttrs.styleableAttrs, 0, 0);
		int intValue = 0;
		
		try 
		{ 
			intValue = array.getInteger(FlowsheetAttrs.defaultStyle, 0); 
		} 
		catch (Throwable e)
		{
			// fall back to the default image type
			return 0;
		}
		finally 
		{ 
			array.recycle(); 
		}
		
		return intValue;
	}

	/**
	 * Initialize the internal component views:
	 * (1) retry button:
	 * (2) loading spinner:
	 * (3) normal image view when the image has loaded:
	 * 
	 * @param c context used to inflate the layout
	 * @param imageType 1 for an interactive image view, otherwise a scalable one
	 */
	public void initView(Context c, int imageType)
	{
		LayoutInflater inflater = LayoutInflater.from(c);
		inflater.inflate(LayoutIds2.imageLoaderView, this);

		// Only the view found here is driven by later calls; storing an InteractiveImageView in
		// the ScalableImageView field compiles only because it is a subtype.
		if (imageType != 1) {
			imageView = (ScalableImageView) findViewById(ViewIds.scalableImage);
		} else {
			imageView = (InteractiveImageView) findViewById(ViewIds.interactiveImage);
		}

		progressBar = (ProgressBar) findViewById(ViewIds.loadingSpinner);
		retryContainer = (FrameLayout) findViewById(ViewIds.retryContainer);
		reloadButton = (ImageView) findViewById(ViewIds.reloadButton);
	}

	public void showPlaceholder()
	{
		imageView.setImageResource(FlowsheetResourceIds2.placeholderImage);
	}

	public void setDisplayState(DisplayState state)
	{
		// Each case sets all three children explicitly, so the result never depends on the
		// previous state; for example, going from RetryView to ImageView hides the retry container
		// and shows the image.
		switch (state)
		{
			case ImageView:
				imageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				retryContainer.setVisibility(View.GONE);
				break;
			case LoadingSpinner:
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				retryContainer.setVisibility(View.GONE);
				break;
			case RetryView:
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				retryContainer.setVisibility(View.VISIBLE);
				break;
		}
	}

	public ScalableImageView getImageView()
	{
		return imageView;
	}

	public ImageView getReloadButtonView()
	{
		return reloadButton;
	}

	public void setImage(Bitmap bitmap)
	{
		imageView.setImageBitmap(bitmap);
	}

	public enum DisplayState
	{
		ImageView,
		LoadingSpinner,
		RetryView
	}
}
