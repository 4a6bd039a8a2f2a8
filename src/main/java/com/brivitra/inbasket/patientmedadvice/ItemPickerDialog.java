/*
 * Dialog that lists items and reports the picked position to a host callback. The items come
 * through the arguments made by createArguments and are read in onCreateSecure. onCreateDialog
 * builds a ListView whose ItemPickerAdapter reads that same list, so the arguments must be in
 * place before the list is shown. A tap sends the row position to the listener, if there is one,
 * and dismisses the dialog.
 */
package com.brivitra.inbasket.patientmedadvice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;

import java.util.ArrayList;

public class ItemPickerDialog extends BaseDialogFragment
{
    private ItemPickerListener listener;
    /**
     * Set from the arguments in onCreateSecure; the inner adapter reads it for both the row count
     * and the row contents.
     */
    private ArrayList<Pair<String,String>> items = null;

    /**
     * Stores the list serialized under the key that onCreateSecure reads back.
     */
    public static Bundle createArguments(ArrayList<Pair<String, String>> items )
    {
        Bundle args = new Bundle();
        args.putSerializable("ITEMS_KEY", items);
        return args;
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        listener = ActivityServiceLocator.findCallback(this, ItemPickerListener.class);
    }

    /**
     * Cancelling only closes the dialog; the listener is not told.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The adapter is created with no data of its own. Its overridden getCount and getView read
        // items instead of the ArrayAdapter's storage.
        ListView list = new ListView(getHostActivity());
        list.setAdapter(new ItemPickerAdapter(getHostActivity(), InBasketLayouts.picker_list_item));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is the row index, which is also the index into items.
                if (listener != null)
                    listener.onItemSelected(position);
                dismiss();
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getHostActivity()).setView(list).create();
        // A touch outside the dialog cancels it, which leads to onCancel.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState)
    {
        super.onCreateSecure(savedInstanceState);
        if(getSecureArguments() == null) return;
        // Unchecked cast of the serialized list back to its element type.
        items = (ArrayList<Pair<String,String>>) getSecureArguments().getSerializable("ITEMS_KEY");
    }

    public interface ItemPickerListener
    {
        void onItemSelected(int position);
    }

    /**
     * A non-static inner class, so it can read the dialog's items field.
     */
    public class ItemPickerAdapter extends ArrayAdapter<Pair<String, String>>
    {

        public ItemPickerAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when one is given and inflates a new row only otherwise.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(InBasketLayouts.picker_list_item, parent, false);
            }

            // A null entry leaves the row's texts untouched.
            Pair<String, String> cur = items.get(position);
            if (cur != null)
            {
                TextView text1 = (TextView) convertView.findViewById(InBasketIds.item_title);
                TextView text2 = (TextView) convertView.findViewById(InBasketIds.item_detail);
                // The title view gets cur.first and the detail view gets cur.second; each view is checked
                // because the layout may lack it.
                if (text1 != null)
                {
                    text1.setText(cur.first);
                }

                if (text2 != null)
                {
                    text2.setText(cur.second);
                }
            }
            return convertView;
        }
    }

}
