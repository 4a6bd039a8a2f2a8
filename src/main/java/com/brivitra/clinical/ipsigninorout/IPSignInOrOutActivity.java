/*
 * Screen that hosts the sign-in-or-out flow: it shows GroupersContainerFragment as its content,
 * sets the action bar title from GroupersStart, lets its fragments change that title, and treats
 * the action bar's home button as back.
 */
package com.brivitra.clinical.ipsigninorout;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.brivitra.clinical.ipsigninorout.groupers.GroupersContainerFragment;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersState;
import com.brivitra.haiku.android.HaikuActivity;

public final class IPSignInOrOutActivity extends HaikuActivity
{
    /**************************************************************************************************************
    * Overriding onCreate(...) from parent class
    ***************************************************************************************************************/
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentFragmentOf(GroupersContainerFragment.class);

        // sets action bar back button

        ActionBar act = getSupportActionBar();
        if (act != null)
        {
            act.setDisplayHomeAsUpEnabled(true);
        }

        // add actionbar title

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setTitle(GroupersState.Companion.getTitleId());
        }

    } // end of onCreate(...)



    /**
     * Called from BaseSignInFragment.onStart so each fragment can show its own title; does nothing
     * when there is no support action bar.
     */
    public final void setActionBarTitle(int titleId){
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setTitle(titleId);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // android.R.id.home is the action bar's home button; it is routed through onBackPressed
        // and consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
