/*
 * The base of a drawer's menu provider: builds the action entries (MenuItemModel, each keyed with
 * the string the activity switches on in onMenuEntrySelected) for the activity it serves, which
 * hands itself in with getMenuActions. The base's entries: change department (when the session has
 * a department), the phone dialer (when the session names a "voipDialerLink") and the supervising
 * provider (when the department step gave recent supervising providers). Subclasses add their
 * entries after the base's and read the session through the activity.
 */
package com.brivitra.haiku.android;

import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.menu.MenuItemModel;
import com.brivitra.haiku.android.supervisingprovider.TempSupervisingProvidersInfoHolder;
import com.brivitra.util.MenuActionProvider;

import java.util.ArrayList;
import java.util.List;

public class BaseMenuProvider {
    private HaikuActivity activity;

    public List<MenuItemModel> getMenuActions(HaikuActivity activity, MenuActionProvider actionProvider) {
        this.activity = activity;
        return createMenuActions(actionProvider);
    }

    protected List<MenuItemModel> createMenuActions(MenuActionProvider actionProvider) {
        List<MenuItemModel> menuActions = new ArrayList<>();
        EpicSettings settings = getEpicSettings();
        if (settings == null) {
            return menuActions;
        }
        if (settings.getDepartment() != null) {
            menuActions.add(new MenuItemModel.Builder().setTitle(R.string.changeDepartment).setKey("CHANGE DEPARTMENT").build());
        }
        String dialerLink = settings.getSetting("voipDialerLink");
        if (dialerLink != null && !dialerLink.isEmpty()) {
            menuActions.add(new MenuItemModel.Builder().setTitle(R.string.phone).setKey("PHONE").build());
        }
        Object[] providers = settings.sharedObject(TempSupervisingProvidersInfoHolder.class).getRecentSupervisingProviders();
        if (providers != null && providers.length > 0) {
            menuActions.add(new MenuItemModel.Builder().setTitle(R.string.changeSupervisingProvider).setKey("CHANGE VACCINATION SUPERVISING PROVIDER").build());
        }
        return menuActions;
    }

    protected EpicSettings getEpicSettings() {
        return activity.getEpicSettings();
    }

    protected EpicSettings getEpicContext() {
        return activity.getEpicContext();
    }

    protected Connection getEpicConnection() {
        return activity.getEpicConnection();
    }

    protected HaikuApplication getHaikuApplication() {
        return (HaikuApplication) activity.getApplication();
    }
}
