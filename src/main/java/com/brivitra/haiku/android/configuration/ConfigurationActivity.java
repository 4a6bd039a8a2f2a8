/*
 * The server screen opened from settings: lists the environments the app's configuration holds by
 * name and description, the selected one checked.
 */
package com.brivitra.haiku.android.configuration;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ConfigNode;
import app.config.Environment;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppConfiguration configuration = ((HaikuApplication)getApplication()).getConfiguration();
        // The list is built from the current server settings, so it holds one environment, or none
        // when no valid server is set; in that case the screen is an empty list.
        final List<Environment> environments = configuration.getEnvironments();
        // Null when no valid server is set, so no row is checked.
        final ConfigNode selected = configuration.getSelectedNode();

        final List<String> names = new ArrayList<>();
        for (Environment environment : environments) {
            // Each row shows the name and the description on two lines.
            names.add(environment.getName() + "\n" + environment.getDescription());
        }
        final ListView list = new ListView(this);
        // In single-choice mode, checking one row unchecks the others, so only one row can be
        // checked.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < environments.size(); i++) {
            // Rows are matched to the selection by guid, not by instance, because getEnvironments
            // and getSelectedNode each build a new Environment.
            if (selected != null && environments.get(i).getGuid().equals(selected.getGuid())) {
                list.setItemChecked(i, true);
            }
        }
        setContentView(list);
    }
}
