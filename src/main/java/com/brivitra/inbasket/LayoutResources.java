/*
 * What a message screen tells its hosts: the settings of its message type, and that hosting it
 * may (or may not) change the screen title.
 */
package com.brivitra.inbasket;

import androidx.fragment.app.Fragment;

import com.brivitra.android.CommonStrings;
import com.brivitra.inbasket.model.MessageTypeSettings;

public interface LayoutResources {
    MessageTypeSettings getMessageTypeSettings();

    void updateTitle(Fragment fragment, CommonStrings strings);
}
