/*
 * A message screen that runs the commands its report offers (a command chosen in the report, or
 * the report's own action).
 */
package com.brivitra.inbasket.reportcommands;

import com.brivitra.inbasket.EpicCommand;

public interface CommandHandler {
    void onCommandSelected(EpicCommand command);

    void onAction();
}
