/*
 * The command bar under a message: one button a command, titled with the command's title, that
 * asks the message screen to run it. Commands the screen lists as "none" get no button.
 */
package com.brivitra.inbasket;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivitra.inbasket.executor.CommandResultListener;
import com.brivitra.inbasket.model.IBCommand;

import java.util.List;
import java.util.Set;

public class IBToolbar extends LinearLayout {
    private CommandResultListener listener;

    public IBToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setToolbarListener(CommandResultListener listener) {
        this.listener = listener;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setup(List<IBCommand> commands, Set<EpicCommand> noneCommands) {
        removeAllViews();
        for (final IBCommand command : commands) {
            if (noneCommands.contains(command.getEpicCommand())) {
                continue;
            }
            Button button = new Button(getContext());
            button.setText(command.getTitle());
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCommandRequested(command);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }
}
