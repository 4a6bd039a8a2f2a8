/*
 * Builds the user drawer's action list by adding to the base provider's actions. Each entry is a
 * MenuItemModel keyed with the string the activity switches on. Every entry appears only when its
 * check passes, and its enabled state comes from the action provider or the settings. It also
 * writes whether the PIN can be changed into the "SHOW_CHANGE_PIN" setting, then reads it back to
 * decide the PIN entry. A restricted profile hides the IP sign, PIN and theme entries but not the
 * profile or offline entries.
 */
package com.brivitra.rover.user;

import com.brivitra.haiku.android.AppDrawables;
import com.brivitra.haiku.android.BaseMenuProvider;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeExpirationData;
import com.brivitra.haiku.android.authentication.multifactor.ecf.ChallengeExpiration;
import com.brivitra.haiku.android.infrastructure.menu.MenuItemModel;
import com.brivitra.haiku.android.profile.ProfileAccess;
import com.brivitra.haiku.communication.model.HaikuMenuAction;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.login.multifactor.ecf.ChallengeType;
import com.brivitra.rover.DrawableResourceIds;
import com.brivitra.rover.StringResourceIds;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.MenuActionProvider;

import java.util.List;

public class UserMenuProvider extends BaseMenuProvider
{
    @Override
    protected List<MenuItemModel> createMenuActions(MenuActionProvider actionProvider)
    {
        // Base actions come first, so the entries below follow them in the order they are added.
        List<MenuItemModel> menuActions = super.createMenuActions(actionProvider);

        if(PrinterSelectionFragment2.isPrinterSelectionAvailable(getEpicSettings()))
        {
            MenuItemModel.Builder printerMenuAction = new MenuItemModel.Builder();
            printerMenuAction.setTitle(StringIds.changePrinter);
            printerMenuAction.setKey("CHANGE PRINTER");
            printerMenuAction.setIcon(AppDrawables.changePrinter);
            printerMenuAction.setAccessibility(actionProvider.getAccessibility(HaikuMenuAction.ChangePrinter));
            menuActions.add(printerMenuAction.build());
        }

        // The PIN expiration comes from a shared context object. The setting is "true" only when
        // an expiration exists and allows a user change. It is written before the restriction
        // check, so it is updated even when the entry stays hidden.
        ChallengeExpirationData.ChallengeExpirationDataHolder challengeExpirationDataHolder = getEpicContext().sharedObject(ChallengeExpirationData.ChallengeExpirationDataHolder.class);
        ChallengeExpiration pinExpiration = challengeExpirationDataHolder.getChallengeExpirationData().getExpiration(ChallengeType.PIN);
        getEpicSettings().putSetting("SHOW_CHANGE_PIN", String.valueOf(pinExpiration != null && pinExpiration.canUserChangeChallenge()));

        if(!ProfileAccess.isRestricted(getEpicSettings()))
        {
        // Visibility depends on the connection granting IPSignInOrOut as Enabled, while the
        // entry's enabled state comes from the separate IPSignIn menu action.
        if(getEpicConnection() != null && getEpicConnection().getAccessibility(HaikuSecurityPoint.IPSignInOrOut) == AccessLevel.Enabled)
        {
            MenuItemModel.Builder ipSignInOut = new MenuItemModel.Builder();
            ipSignInOut.setTitle(StringResourceIds.ipSignInOut);
            ipSignInOut.setKey("IP SIGN IN OUT");
            ipSignInOut.setIcon(DrawableResourceIds.ipSignInOut);
            ipSignInOut.setAccessibility(actionProvider.getAccessibility(HaikuMenuAction.IPSignIn));
            menuActions.add(ipSignInOut.build());
        }

        // Reads back the value written a few lines above, so the two always agree within one
        // build.
        if(getEpicSettings().getSetting("SHOW_CHANGE_PIN").equals("true"))
        {
            MenuItemModel.Builder changePin = new MenuItemModel.Builder();
            changePin.setTitle(StringResourceIds.changePin);
            changePin.setKey("CHANGE PIN");
            changePin.setIcon(DrawableResourceIds.changePin);
            changePin.setAccessibility(actionProvider.getAccessibility(HaikuMenuAction.ChangePin));
            menuActions.add(changePin.build());
        }

        // The theme entry is offered only from server version "8.3" on.
        if(getEpicSettings() != null && getEpicSettings().getServerInfo().versionIsAtLeast("8.3"))
        {
            MenuItemModel.Builder selectTheme = new MenuItemModel.Builder();
            selectTheme.setTitle(StringResourceIds.selectTheme);
            selectTheme.setKey("SELECT THEME");
            selectTheme.setIcon(DrawableResourceIds.selectTheme);
            selectTheme.setAccessibility(actionProvider.getAccessibility(HaikuMenuAction.SelectTheme));
            menuActions.add(selectTheme.build());
        }


        }

        // From "8.4" on, the profile entry is gated on UnifiedDirectory, and before that on
        // ProfilePhoto. The same point decides both visibility and enabled state.
        HaikuSecurityPoint directoryAccessKey = getEpicSettings().getServerInfo().versionIsAtLeast("8.4") ? HaikuSecurityPoint.UnifiedDirectory : HaikuSecurityPoint.ProfilePhoto;
        if(HaikuSecurityUtils.hasAccess(getEpicSettings(), directoryAccessKey))
        {
            MenuItemModel.Builder myProfile = new MenuItemModel.Builder();
            myProfile.setTitle(StringResourceIds.myProfile);
            myProfile.setKey("MY PROFILE");
            myProfile.setIcon(DrawableResourceIds.myProfile);
            myProfile.setAccessibility(getEpicSettings().getAccessibility(directoryAccessKey));
            menuActions.add(myProfile.build());
        }

        // Needs both OfflineMode access and an offline account. The title shows the action
        // available now, for example "work online" while offline.
        if(HaikuSecurityUtils.hasAccess(getEpicSettings(), HaikuSecurityPoint.OfflineMode) && getHaikuApplication().getOfflineAccount() != null)
        {
            MenuItemModel.Builder workOffline = new MenuItemModel.Builder();
            workOffline.setTitle(getHaikuApplication().isOffline() ? StringResourceIds.workOnline : StringResourceIds.workOffline);
            workOffline.setKey("WORK_OFFLINE");
            workOffline.setIcon(DrawableResourceIds.workOffline);
            workOffline.setAccessibility(getEpicSettings().getAccessibility(HaikuSecurityPoint.OfflineMode));
            menuActions.add(workOffline.build());
        }

        return menuActions;
    }
}
