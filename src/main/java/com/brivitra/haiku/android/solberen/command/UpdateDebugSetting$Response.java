/*
 * Reply of the UpdateDebugSetting service: the debug box content to show, an optional message with
 * its title, and whether the page must reload. Text fields default to empty, as the caller tests
 * them with isEmpty.
 */
package com.brivitra.haiku.android.solberen.command;

import com.brivitra.communication.ServiceName;

import java.io.Serializable;

@ServiceName(name = "Epic.Mobile.Core.UpdateDebugSetting.Response")
public final class UpdateDebugSetting$Response implements Serializable {
    private String _content = "";
    private String _messageTitle = "";
    private String _messageText = "";
    private boolean _refresh;

    public String getContent() { return _content; }

    public String getMessageTitle() { return _messageTitle; }

    public String getMessageText() { return _messageText; }

    public boolean getRefresh() { return _refresh; }
}
