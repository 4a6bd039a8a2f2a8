/*
 * Binds a list of SelectionItem into a RecyclerView, with one row per item, or a single "no items"
 * row when the list is empty. Tapping a row hands the item and the adapter's SelectionType to the
 * SelectionListener, and the row whose value equals the initial selection is highlighted. An item
 * whose value is "-1" opens a free-text dialog instead, and the typed text returns to the listener
 * as a new item. setItems swaps the backing list and redraws, which is how the fragment's search
 * filtering reaches the screen.
 */
package com.brivitra.clinical.controls.InputControls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.ColorIds;
import com.brivitra.clinical.controls.ColorIds2;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionItem;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionListener;
import com.brivitra.clinical.controls.InputControls.SelectionListFragment.SelectionType;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.MessageStrings;
import com.brivitra.clinical.controls.ResourceIds;

import java.util.ArrayList;

public class SelectionListAdapter extends RecyclerView.Adapter
{ 
	/**
	 * Must not be null, because getItemCount and getItemViewType call isEmpty on it.
	 */
	private ArrayList<SelectionItem> items;
	private SelectionListener listener;
	private Context context;
	private SelectionType selectionType;
	/**
	 * Matched by value rather than identity, so an equal item from a rebuilt or filtered list
	 * still highlights.
	 */
	private SelectionItem initialSelection;
	
	public SelectionListAdapter(
			ArrayList<SelectionItem> items, 
			SelectionListener listener,
			Context context,
			SelectionType type, 
			SelectionItem initialSelection)
	{	
		this.items = items;
		this.listener = listener;
		this.context = context;
		this.selectionType = type;
		this.initialSelection = initialSelection;
	}
	
	public void setItems(ArrayList<SelectionItem> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		// An empty list still reports one row so the placeholder message has somewhere to appear.
		if(items.isEmpty())
		{
			return 1;
		}
		else
		{
			return this.items.size();	
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// View type 1 marks the placeholder row. Both types use the same layout and holder, so
		// only onBindViewHolder tells them apart.
		if(items.isEmpty())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		// One holder class serves both view types, so this cast holds at every position.
		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		
		if (getItemViewType(position) == 0)
		{
			final SelectionItem item = this.items.get(position);
	        itemViewHolder.bindTitle(item.getTitle());
	        
			itemViewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onItemClicked(item);
				}
			});
			
			// Highlight is set on every bind, on or off, so a recycled holder never keeps the look
			// of an earlier row.
			itemViewHolder.setHighlighted(initialSelection != null && initialSelection.getValue().equals(item.getValue()));
		}
		else
		{
			itemViewHolder.bindTitle(context.getString(MessageStrings.noItems));
			// Removing the click listener stops a recycled placeholder row from still selecting
			// the item it last showed.
			itemViewHolder.itemView.setOnClickListener(null);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.selectionListItem, parent, false);
		ItemViewHolder vh = new ItemViewHolder(v);

		return vh;
	}
	
	private class ItemViewHolder extends RecyclerView.ViewHolder
	{		
		private View rootView;
		private TextView titleView;
		
		private ItemViewHolder(View itemView)
		{
			super(itemView);
			this.rootView = itemView;
			this.titleView = (TextView) itemView.findViewById(ResourceIds.itemTitle);
		}
		
		private void bindTitle(String title)
		{
			this.titleView.setText(title);
		}
		
		/**
		 * Both background and text colour are set in either state, so reuse leaves nothing from
		 * the previous binding.
		 */
		private void setHighlighted(boolean highlighted)
		{
			if (highlighted)
			{
				this.rootView.setBackgroundColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorIds.selectedBackground));
				this.titleView.setTextColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorIds.selectedText));
			}	
			else
			{
				this.rootView.setBackgroundColor(context.getResources().getColor(ColorIds2.itemBackground));
				this.titleView.setTextColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorIds.textColor));
			}
		}
	}
	
	/**
	 * Does nothing without a listener. "-1" is the value SelectionListFragment gives the Other row
	 * it appends; any other value is reported straight away with the adapter's type.
	 */
	private void onItemClicked(final SelectionItem item)
	{
		if (listener != null)
		{
			if (!TextUtils.equals(item.getValue(), "-1"))
			{
				this.listener.onItemSelected(item, this.selectionType);
			}
			else 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
				builder.setTitle(this.context.getString(MessageStrings.otherDialogTitle));
				
				View dialogView = LayoutInflater.from(context).inflate(LayoutIds.otherInputDialog, null);
				
				// The text box gets a rounded background with a thin border, set in code
				final EditText input = (EditText) dialogView.findViewById(ResourceIds.otherInput);
				GradientDrawable myGrad = new GradientDrawable();
				myGrad.setShape(GradientDrawable.RECTANGLE);
				myGrad.setColor(Color.WHITE);
				myGrad.setStroke(1, androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorIds.inputBorderColor));
				myGrad.setCornerRadius(5);
				input.setBackground(myGrad);
				
				input.setImeOptions(EditorInfo.IME_ACTION_DONE);
				input.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				// Caps the typed answer at 250 characters.
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(250) });
				
				builder.setView(dialogView);
				
				builder.setPositiveButton(this.context.getString(MessageStrings.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The typed text becomes the item's title and its value is empty; an empty
						// entry is still reported.
						listener.onItemSelected(new SelectionItem(input.getText().toString(), ""), selectionType);
					}
				});
				
				builder.setNegativeButton(this.context.getString(MessageStrings.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				
				final AlertDialog dialog = builder.create();
				
				Window window = dialog.getWindow();
				if (window != null)
				{
				    // Asks for the soft keyboard to open along with the dialog so typing can start
				    // at once.
				    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}

				dialog.show();
				
				// The Done action and the Enter key both click the OK button, so every way of
				// submitting runs the same positive handler. Returning false leaves the default
				// handling of the event in place.
				input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
						}
						return false;
					}
				});
				
				// Catches Enter sent as a key event rather than an editor action. Only the
				// key-down fires it, so one press submits once.
				input.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
						{
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
						}
						return false;
					}
				});
			}	
		}
	}
}
