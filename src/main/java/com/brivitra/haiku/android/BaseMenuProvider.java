/*
 * The base of a drawer's menu provider: builds the action entries (MenuItemModel, each keyed with
 * the string the activity switches on in onMenuEntrySelected) for the activity it serves, which
 * hands itself in with getMenuActions. Subclasses add their entries after the base's and read the
 * session through the activity.
 */
package com.brivitra.haiku.android;

import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.menu.MenuItemModel;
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
        return new ArrayList<>();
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
