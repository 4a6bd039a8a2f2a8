/*
 * Base of the activities that host the app's screens: gives them the session's context (its
 * connection and settings) and shows the title and subtitle their fragments set.
 */
package com.brivitra.android;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;

public class EpicHostActivity extends AppCompatActivity {
    private EpicApplication getEpicApplication() {
        return (EpicApplication) getApplication();
    }

    public EpicApplicationContext getEpicApplicationContext() {
        return getEpicApplication().getEpicApplicationContext();
    }

    public void setApplicationContext(EpicContext context) {
        getEpicApplication().setApplicationContext(context);
    }

    public EpicSettings getEpicSettings() {
        return getEpicApplication().getEpicSettings();
    }

    public EpicSettings getEpicContext() {
        return getEpicSettings();
    }

    public Connection getEpicConnection() {
        return getEpicApplication().getEpicConnection();
    }

    public void updateTitle(Fragment fragment, TitleText title) {
        setTitleText(asCommonStrings(title));
    }

    public void updateSubtitle(Fragment fragment, TitleText title) {
        setSubtitleText(asCommonStrings(title));
    }

    private static CommonStrings asCommonStrings(TitleText text) {
        if (text == null || text instanceof CommonStrings) return (CommonStrings) text;
        return new CommonStrings.Title(text.getValue());
    }

    // Without text of its own the activity keeps its label.
    public void setTitleText(CommonStrings title) {
        if (title != null && title.getValue() != null) {
            setTitle(title.getValue());
        }
    }

    public void setSubtitleText(CommonStrings subtitle) {
        if (getSupportActionBar() != null && subtitle != null) {
            getSupportActionBar().setSubtitle(subtitle.getValue());
        }
    }
}
