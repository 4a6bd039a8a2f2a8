/*
 * Callbacks for a confirmation outcome: OK receives the session type, page and navigation
 * event, and cancel receives only the session type.
 */
package com.brivitra.clinical.model;

import com.brivitra.haiku.android.infrastructure.PageEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

public interface IConfirmExitDialogHost {

    void onConfirmationOk(RoverSessionType sessionType, PageEntry page, NavigationEvent navigationEvent);

    void onConfirmationCancel(RoverSessionType sessionType);
}
