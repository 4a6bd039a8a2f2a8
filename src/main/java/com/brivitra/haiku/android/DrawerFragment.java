/*
 * The drawer of a HaikuActivity: it lists the activity's menu entries by name (a drawer action by
 * its title), and a tapped entry is handed to the activity as a menu selection.
 */
package com.brivitra.haiku.android;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.fragments.SecureFragment;

public class DrawerFragment extends SecureFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final HaikuActivity activity = (HaikuActivity) requireActivity();
        final NavigationEntry[] entries = activity.getMenuEntries() != null ? activity.getMenuEntries() : new NavigationEntry[0];
        String[] names = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = entries[i].getMenuEntry() != null ? entries[i].getMenuEntry().name()
                    : entries[i].getTitle() != 0 ? getString(entries[i].getTitle()) : entries[i].getKind().name();
        }
        ListView list = new ListView(inflater.getContext());
        // The drawer slides over the content, so it gets the theme's opaque background.
        TypedValue background = new TypedValue();
        inflater.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        list.setBackgroundColor(background.data);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> activity.onMenuEntrySelected(entries[position], null));
        return list;
    }
}
