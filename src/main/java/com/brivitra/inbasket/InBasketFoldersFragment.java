/*
 * The home drawer's in-basket screen: it loads the user's in-basket (InBasketFragment) and lists
 * the folders with their new and total message counts; a folder opens its messages
 * (MessageListFragment), a message opens the pager over the folder's messages (InBasketHostFragment)
 * and going back to the list returns to the folder's messages. The loaded in-basket is what the
 * screens inside it read (InBasketProvider).
 */
package com.brivitra.inbasket;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.folders.MessageTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InBasketFoldersFragment extends FragmentContainer implements InBasketFragment.InBasketCallback, InBasketProvider,
        MessageListFragment.MessageListListener, BaseMessageFragment.ListNavigator {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.ib_in_basket_title);
        showProgressBar();
        InBasketFragment.addFragmentIfAbsent(getChildFragmentManager(), null, requireContext());
    }

    @Override
    public InBasketResponse getInBasket() {
        return InBasketHolder.getInBasket(getEpicSettings());
    }

    @Override
    public void onInBasketLoaded(InBasketResponse inBasket) {
        showContent();
        // A reload (the loader runs again on each resume) refreshes the counts of a folder list
        // that is shown; a folder's or a message's screen stays.
        if (getShownFragment() == null || getShownFragment() instanceof FolderList) {
            showFragment(FolderList.class, null, FolderList.class.getName(), true);
        }
    }

    @Override
    public void onInBasketError() {
        showContent();
        getHaikuActivity().showMessage(getString(R.string.ib_folder_unavailable), android.widget.Toast.LENGTH_LONG);
    }

    void openFolder(MessageFolder folder) {
        showFragment(MessageListFragment.class, MessageListFragment.newArguments(folder.getMessageType(),
                folder.getSettings().getResponsibilityEnabled(), folder.getSettings().getShowOverDue(), null, null),
                MessageListFragment.class.getName(), false);
    }

    @Override
    public void onMessageChanged(MessageTypeInfo mti, String messageID, String membership, boolean hasMoreMessages) {
        Bundle args = new Bundle();
        args.putString("messageType", mti.getID());
        args.putString("messageID", messageID);
        args.putString("membership", membership);
        args.putBoolean("hasMoreToLoad", hasMoreMessages);
        // The message type names its host (one that hands out the type's settings, or a report host).
        showFragment(mti.getMessageHostFragmentClass(), args, InBasketHostFragment.class.getName(), false);
    }

    @Override
    public void onLoadRequested(MessageTypeInfo mti, String focusMessageId, String focusMembership, boolean hasMoreMessages) {
        onMessageChanged(mti, focusMessageId, focusMembership, hasMoreMessages);
    }

    @Override
    public void navigateToList() {
        getChildFragmentManager().popBackStack();
    }

    /** The folders, one row each: the folder's name over its new and total message counts. */
    public static class FolderList extends ListFragment {
        private static final String NAME = "name";
        private static final String COUNTS = "counts";
        private final List<MessageFolder> folders = new ArrayList<>();

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            InBasketResponse inBasket = ActivityServiceLocator.findCallback(this, InBasketProvider.class).getInBasket();
            List<Map<String, String>> rows = new ArrayList<>();
            folders.clear();
            if (inBasket != null) {
                for (MessageFolder folder : inBasket.getFolderSummaries()) {
                    folders.add(folder);
                    Map<String, String> row = new HashMap<>();
                    row.put(NAME, folder.getFolderSummary().getName());
                    row.put(COUNTS, getString(R.string.ib_folder_counts, folder.getFolderSummary().getNewMessageCount(),
                            folder.getFolderSummary().getTotalMessageCount()));
                    rows.add(row);
                }
            }
            setListAdapter(new SimpleAdapter(requireContext(), rows, android.R.layout.simple_list_item_2,
                    new String[]{NAME, COUNTS}, new int[]{android.R.id.text1, android.R.id.text2}));
        }

        @Override
        public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
            ActivityServiceLocator.findCallback(this, InBasketFoldersFragment.class).openFolder(folders.get(position));
        }
    }
}
