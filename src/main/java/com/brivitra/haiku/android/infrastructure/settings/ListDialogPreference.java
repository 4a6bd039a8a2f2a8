/*
 * Dialog preference that shows a list of string actions and a description text instead of OK
 * buttons. The owner sets the values, description and click listener before the dialog opens.
 * onPrepareDialogBuilder inflates the custom layout from them, and a tap on a row dismisses the
 * dialog, then forwards to the owner's listener. Values and description survive state restoration
 * by being wrapped in a Bundle together with the superclass state.
 */
package com.brivitra.haiku.android.infrastructure.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;

public class ListDialogPreference extends DialogPreference
{
	/**
	 * values and description are saved and restored with instance state; the click listener is
	 * not.
	 */
	private String[] values;
	private android.widget.AdapterView.OnItemClickListener itemClickListener;
	private CharSequence description;

	public ListDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ListDialogPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setValuesResource(int resId)
	{
		values = getContext().getResources().getStringArray(resId);
	}

	public void setDescription(CharSequence description)
	{
		this.description = description;
	}

	public void setItemClickListener(android.widget.AdapterView.OnItemClickListener listener)
	{
		itemClickListener = listener;
	}

	@Override
	protected void onPrepareDialogBuilder(android.app.AlertDialog.Builder builder)
	{
		android.widget.AdapterView.OnItemClickListener listener = new android.widget.AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id)
			{
				// The dialog closes before the owner's listener runs, and itemClickListener has to
				// be set before the dialog opens.
				getDialog().dismiss();
				itemClickListener.onItemClick(parent, view, position, id);
			}
		};

		// Clears the positive button, so a choice is made by tapping a row.
		builder.setPositiveButton(null, null);
		LayoutInflater i = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = i.inflate(ResourceIds.listDialog, null, false);
		android.widget.ListView lv = (android.widget.ListView)v.findViewById(ViewIds.list);
		// values must be set through setValuesResource before the dialog opens, because the
		// adapter cannot take a null array.
		lv.setAdapter(new ArrayAdapter(getContext(), ResourceIds.listDialogItem, ViewIds.listItemText, values));
		lv.setOnItemClickListener(listener);
		android.widget.TextView tv = (android.widget.TextView)v.findViewById(ViewIds.listDescription);
		tv.setText(description);
		builder.setView(v);

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onRestoreInstanceState(android.os.Parcelable state)
	{
		// Expects the Bundle built by onSaveInstanceState, and unwraps the superclass state from
		// its "super" entry before passing it on.
		android.os.Bundle b = (android.os.Bundle)state;
		values = b.getStringArray("values");
		description = b.getCharSequence("description");
		super.onRestoreInstanceState(b.getParcelable("super"));
	}

	@Override
	protected android.os.Parcelable onSaveInstanceState()
	{
		android.os.Parcelable p = super.onSaveInstanceState();
		android.os.Bundle b = new android.os.Bundle();
		b.putParcelable("super", p);
		b.putStringArray("values", values);
		b.putCharSequence("description", description);
		return b;
	}

}
