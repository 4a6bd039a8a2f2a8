/*
 * Sends a debug setting change to the server and shows the result in the hosting web view. execute
 * shows a busy indicator, builds an UpdateDebugSetting request from the descriptor and value
 * parameters, and starts the command with this provider as delegate. commandDidFinish then hides
 * the indicator and either refreshes the page's debug box through JavaScript, shows a message
 * dialog, or reloads the page. Both steps need a host that is an EpicFragment and a WebViewHost,
 * since the callback casts the call context to both.
 */
package com.brivitra.haiku.android.commandprovider;

import android.os.Bundle;

import com.brivitra.android.EpicFragment;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.solberen.command.UpdateDebugSetting$Request;
import com.brivitra.haiku.android.solberen.command.UpdateDebugSetting$Response;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.MessageDialog;
import com.brivitra.haiku.android.infrastructure.dialogs.showCartOnResume;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.JavaScriptCommand;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewHost;

import java.util.Map;

public class UpdateDebugSettingProvider extends CommandProvider implements ResponseDelegate<UpdateDebugSetting$Request, UpdateDebugSetting$Response> {
    @Override
    public boolean canHandle(final Map<String, String> commandParameters, final CommandProviderHost providerHost) {
        return providerHost instanceof EpicFragment
                && providerHost instanceof WebViewHost;
    }

    @Override
    public void execute(final Map<String, String> commandParameters, final CommandProviderHost providerHost) {
        if(!(providerHost instanceof EpicFragment)
                || !(providerHost instanceof WebViewHost)) {
            throw new IllegalStateException("Cannot execute "
                    + UpdateDebugSettingProvider.class.getSimpleName()
                    + " if provider host is not an instance of "
                    + EpicFragment.class.getSimpleName()
                    + " and "
                    + WebViewHost.class.getSimpleName());
        }
        EpicFragment epicHost = (EpicFragment) providerHost;

        // Shown before the command starts and hidden at the top of commandDidFinish, so it is
        // cleared on success and on error alike.
        BusyIndicator.show(epicHost);

        UpdateDebugSetting$Request request = new UpdateDebugSetting$Request();
        request.setDescriptor(commandParameters.get("descriptor"));
        request.setValue(commandParameters.get("value"));

        Command<UpdateDebugSetting$Request, UpdateDebugSetting$Response> command = epicHost.getEpicConnection().createCommand(
                "Epic.Mobile.Core.UpdateDebugSetting",
                request,
                UpdateDebugSetting$Response.class
        );

        // The host is passed as call context; commandDidFinish receives it back and casts it,
        // which is why execute checks both types first.
        command.beginExecuteWithDelegate(epicHost, this);
    }

    @Override
    public void commandDidFinish(CallContext context, Command<? extends UpdateDebugSetting$Request, ? extends UpdateDebugSetting$Response> command) {
        EpicFragment epicContext = (EpicFragment) context;

        BusyIndicator.hide(epicContext);

        if (command.hasError()) {
            // An error ends here, with nothing shown beyond hiding the indicator.
            return;
        }

        WebViewHost jsHost = (WebViewHost) context;

        UpdateDebugSetting$Response response = command.getResponse();

        // Update debug info box
        if (!response.getContent().isEmpty()
                && !response.getRefresh()) {
            // The debug box is updated only for a non-refresh response with content; a refresh is
            // handled by the dialog or the reload below.
            String functionName = "refreshDebugInfo";
            String descriptor = command.getRequest().getDescriptor();
            String jsCmd = "javascript:" + functionName + "(" + toJavaScriptString(descriptor) + ", " + toJavaScriptString(response.getContent()) + ", 'debug')";
            JavaScriptCommand jsCommand = new JavaScriptCommand(jsCmd);
            jsHost.executeJavaScript(jsCommand);
        }

        // Show message
        if (!response.getMessageText().isEmpty()) {
            // A refresh with a message uses RefreshDialog only when the host implements
            // showCartOnResume; otherwise a plain message dialog is shown.
            if (response.getRefresh()
                    && context instanceof showCartOnResume) {
                showCartOnResume.RefreshDialog dialog = new showCartOnResume.RefreshDialog();
                Bundle args = AlertDialogFragment.createArguments(response.getMessageTitle(), response.getMessageText(), true);
                dialog.setArguments(args);
                dialog.show(epicContext.getChildFragmentManager(), "refresh_report");
            } else {
                MessageDialog.newInstanceWithTitle(response.getMessageTitle(), response.getMessageText())
                        .show(epicContext.getFragmentManager(), "update_debug_setting_error");
            }
        } else if(response.getRefresh()) {
            // A refresh with no message text reloads the web view directly.
            jsHost.reload();
        }
    }

    private static String toJavaScriptString(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length() + 2);
        builder.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        builder.append('\'');
        return builder.toString();
    }
}
