/*
 * Hosts one in-basket folder either as a pager over its messages or as a single message view,
 * chosen from the secure arguments that onCreateSecure reads into pagingEnabled and messageType.
 * onActivityCreated relies on those fields already being set: it titles the container from the
 * folder and, on a fresh start only, launches the chosen child fragment. Message changes go to the
 * pager's selectMessage when paging is on; otherwise control passes up to the list navigator.
 * Errors show a short Toast and then call G0 on the child fragment manager.
 */
package com.brivitra.inbasket;

import android.os.Bundle;
import android.widget.Toast;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.folders.MessageTypeInfo;
import com.brivitra.inbasket.patientmedadvice.AttachmentViewerFragment;

/**
 * Acts as the container for its children as well as their host, change listener, list navigator
 * and attachment listener, so child fragments call back into this class.
 */
public class InBasketHostFragment extends FragmentContainer
        implements PagerHost, BaseMessageFragment.FragmentHost,BaseMessageFragment.MessageChangeListener,BaseMessageFragment.ListNavigator, AttachmentViewerFragment.AttachmentViewerListener {

    private MessageTypeInfo messageType;
    /**
     * Finds the pager by the tag it was launched under, its class name. findFragmentByTag returns
     * null when no fragment has that tag, which is the case when the single-message view was
     * launched instead.
     */
    protected MessagePagerFragment getMessageListFragment() {
        return (MessagePagerFragment)getChildFragmentManager().findFragmentByTag(MessagePagerFragment.class.getName());
    }

    /**
     * Starts true and stays true when there are no secure arguments or they lack "PagingEnabled".
     */
    private boolean pagingEnabled = true;

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    /**
     * Does not navigate by itself; it forwards to the ListNavigator that ActivityServiceLocator
     * finds for this fragment.
     */
    @Override public void navigateToList(){ActivityServiceLocator.getListener(this, BaseMessageFragment.ListNavigator.class).navigateToList();}

    @Override
    public void showErrorMessage(String errorMessage) {
        Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onMessageChanged(String messageID, String itemCID) {

        // The pager exists only in paging mode, so this branch is the one place the lookup is
        // used; with paging off there is no pager to select in.
        if (pagingEnabled) {
            MessagePagerFragment list = getMessageListFragment();
            list.selectMessage(messageID, itemCID);
        } else {
            navigateToList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InBasketProvider provider = ActivityServiceLocator.findListener(this, InBasketProvider.class,false);
        // getFolder may return null, for example when messageType is null; the title is then left
        // unchanged.
        MessageFolder folder = provider.getInBasket().getFolder(messageType);

        if (folder != null) {
            setTitle(folder.getFolderSummary().getName());
        }

        // On restore the fragment manager brings back the existing children, so launching again
        // here would stack a second copy. The title is set above this return so it is applied on
        // restore too.
        if (savedInstanceState != null) {return;}

        Class messageFragmentClass;
        // The single view needs both paging off and a known type. Example: "PagingEnabled" false
        // but "messageType" unresolved, so messageType is null and the pager is launched.
        if(!pagingEnabled && messageType != null)
        {
            messageFragmentClass = messageType.getMessageSummaryLoadingType(getEpicSettings()).getMessageViewFragmentClass(messageType);
            showFragment(messageFragmentClass,getSecureArguments(),messageFragmentClass.getName(),true);
        }
        else
            showFragment(MessagePagerFragment.class, getSecureArguments(), MessagePagerFragment.class.getName(), true);
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);
        // With no arguments the defaults remain: paging on and messageType null.
        if (getSecureArguments() == null) {return;}

        pagingEnabled = getSecureArguments().getBoolean("PagingEnabled",true);
        messageType = MessageType2.getTypeByID(getSecureArguments().getString("messageType"));
    }

    @Override
    public FragmentContainer getFragmentLauncher() {
        return this;
    }
}
