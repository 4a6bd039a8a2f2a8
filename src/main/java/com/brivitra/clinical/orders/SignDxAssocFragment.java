/*
 * The diagnosis association screen inside order signing: the association of the whole order
 * session being signed (no start order, no node check). Continue (its menu item) files the
 * association and signing goes on (openOrderSession); back files it too, and the signing, which
 * marked itself canceling on that back press, ends.
 */
package com.brivitra.clinical.orders;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brivitra.clinical.orders.dxassoc.DiagnosisAssociationFragment;
import com.brivitra.clinical.orders.model.IOrderSession;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

public class SignDxAssocFragment extends DiagnosisAssociationFragment implements BackPressHandler {
    private static final int CONTINUE_ITEM = 1;

    public static Bundle createArguments(IOrderSession orderSession) {
        return buildArguments(orderSession.getSessionID(), orderSession.getSessionID(), null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, CONTINUE_ITEM, Menu.NONE, OrderStrings.continue_action).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == CONTINUE_ITEM) {
            if (getLoadState() == LoadState.Loaded) {
                reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        reload();
        return true;
    }
}
