/*
 * Gives every item the same pixel gap on its left, right and bottom sides. The top offset is not
 * set here, so items get no added space above them.
 */
package com.brivitra.clinical.flowsheets.ldadoc.wounds.images;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration
{
	private int spacing;

	public SpacingDecoration(int spacing)
	{
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;
	}
}
