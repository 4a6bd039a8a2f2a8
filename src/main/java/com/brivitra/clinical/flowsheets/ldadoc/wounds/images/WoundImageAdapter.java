/*
 * Shows wound images as ImageLoaderView cells, one per WoundBitmap. Each bitmap is combined with
 * the loaded flag of the WoundImage at the same index, and those images are fetched once from the
 * loader for the given pid. Each bind picks one of three outcomes: show the bitmap and make it
 * clickable, show a spinner or placeholder, or clear the image with a click handler that does
 * nothing. The item count follows the bitmap list, so the two lists line up by index.
 */
package com.brivitra.clinical.flowsheets.ldadoc.wounds.images;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.ldadoc.wounds.ImageLoaderView;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundBitmap;
import com.brivitra.clinical.model.flowsheets.FSImageDataLoader;
import com.brivitra.clinical.model.flowsheets.WoundImage;

import java.util.ArrayList;
import java.util.List;

public class WoundImageAdapter extends RecyclerView.Adapter<WoundImageAdapter.ImageViewHolder>
{
	private final OnImageClickListener listener;
	private final List<WoundImage> woundImages;
	private final List<WoundBitmap> bitmaps;
	private final boolean showLoading;

	public WoundImageAdapter(List<WoundBitmap> bitmaps, String pid, boolean showLoading, FSImageDataLoader imageDataLoader, OnImageClickListener listener)
	{
		this.listener = listener;
		this.bitmaps = bitmaps;
		this.showLoading = showLoading;
		this.woundImages = (imageDataLoader == null) ? new ArrayList<WoundImage>() : imageDataLoader.getWoundImages(pid);
	}

	public interface OnImageClickListener
	{
		void onImageClick(int position);
	}

	public class ImageViewHolder extends RecyclerView.ViewHolder
	{
		ImageLoaderView imageView;
		public ImageViewHolder(ImageLoaderView imageView)
		{
			super(imageView);
			this.imageView = imageView;
		}
	}

	@Override
	public void onBindViewHolder(final ImageViewHolder holder, int position)
	{
		// Positions at or past the wound image list's size get no bitmap, even when the bitmap
		// list is longer, and fall to the last branch.
		final WoundBitmap bitmap = (position < woundImages.size()) ? bitmaps.get(position) : null;
		final ImageLoaderView imageView = holder.imageView;
		// The loaded state comes from the WoundImage, not from WoundBitmap.isLoaded.
		boolean isLoaded = position < woundImages.size() && woundImages.get(position).isLoaded();

		if (bitmap != null && bitmap.getBitmap() != null && isLoaded)
		{
			imageView.setImage(bitmap.getBitmap());
			imageView.setDisplayState(ImageLoaderView.DisplayState.ImageView);
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reads the holder's adapter position at click time rather than the bound
					// position, so the index reported stays current if items shift.
					listener.onImageClick(holder.getAdapterPosition());
				}
			});
		}
		else if (bitmap != null && showLoading)
		{
			// Reaching here means the first branch failed. If the bitmap is present and not
			// loaded, the spinner shows. If the bitmap is null and not loaded, the spinner also
			// shows. Only a null bitmap on a loaded image gets the placeholder.
			if (bitmap.getBitmap() != null || !isLoaded)
			{
				imageView.setDisplayState(ImageLoaderView.DisplayState.LoadingSpinner);
			}
			else
			{
				imageView.setDisplayState(ImageLoaderView.DisplayState.ImageView);
				imageView.showPlaceholder();
			}
		}
		else
		{
			imageView.setImage(null);
			// Replaces any listener left from an earlier bind of this recycled view, so a cleared
			// cell never fires onImageClick.
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// no-op
				}
			});
		}
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ImageLoaderView v = new ImageLoaderView(parent.getContext());
		// Cells are built with the plain constructor, so they always use the scalable image view;
		// adjusted bounds with FIT_START keep the aspect ratio and pin the image to the top-left
		// of a wrap-content cell.
		v.getImageView().setAdjustViewBounds(true);
		v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		v.getImageView().setScaleType(ImageView.ScaleType.FIT_START);
		return new ImageViewHolder(v);
	}

	@Override
	public int getItemCount()
	{
		return (bitmaps != null) ? bitmaps.size() : 0;
	}
}
