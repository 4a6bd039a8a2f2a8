/*
 * Keeps one message folder in memory: its list of message items, its summary counts, its type
 * settings and the commands it allows. Items arrive from a list response or from wrappers, and
 * each is linked back to this folder as it is added. Callers find items by message ID plus
 * membership, step to the next or previous item that is not done, and remove items with a one-step
 * undo. The command list is rebuilt from the settings whenever setSettings runs, and
 * canPerformCommand checks requests against it.
 */
package com.brivitra.inbasket;

import android.util.Pair;

import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.folders.MessageTypeInfo;
import com.brivitra.inbasket.model.BooleanFlags;
import com.brivitra.inbasket.model.CommandDescriptor;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.LoadFolderSummaries;
import com.brivitra.inbasket.model.LoadLegacyIBFolderSummaries;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.model.MessageItem;
import com.brivitra.inbasket.model.MessageTypeSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MessageFolder<SummaryType extends MessageItem> implements Serializable {

    /**
     * Counts, name and message type for this folder; getMessageType and getTypeInfo read the type
     * from here.
     */
    private LoadFolderSummaries.FolderSummary folderSummary;
    private final List<CommandDescriptor> listeners = new ArrayList<CommandDescriptor>();
    private final ArrayList<SummaryType> summaries = new ArrayList<SummaryType>();
    private MessageTypeSettings settings;
    /**
     * Stays null until setSettings or setCommands runs, so getCommands relies on one of them
     * having been called; hasCommands checks for this.
     */
    private ArrayList<IBCommand> commands;
    /**
     * Index and item of the most recent removeSummaryAt call, kept so restoreRemoved can put it
     * back and findSummary can still find it.
     */
    private Pair<Integer, SummaryType> removedEntry;

    public MessageFolder() {
        this.folderSummary = new LoadFolderSummaries.FolderSummary();
        this.settings = new MessageTypeSettings();
    }

    public void addMessageSummaries(LoadMessageList.Response response) {
        if (response == null || response.getMessageSummaries() == null) {
            return;
        }
        // Each item is cast to the folder's item type without a check and linked back to this
        // folder so it can reach its folder.
        for (MessageItem summary : response.getMessageSummaries()) {
            summaries.add((SummaryType) summary);
            summary.setFolder(this);
        }
    }

    public void addSummaries(Iterable<MessageSummary<SummaryType>> messageSummaries) {
        if (messageSummaries == null) {
            return;
        }
        for (MessageSummary<SummaryType> summary : messageSummaries) {
            // Only the wrapped item is stored, not the wrapper.
            SummaryType msgSummary = summary.getIBMessageSummary();
            summaries.add(msgSummary);
            msgSummary.setFolder(this);
        }
    }

    public void removeMessage(String messageID, String membershipID) {
        if (summaries == null) {
            return;
        }

        // Removing through the iterator lets every item that matches both the ID and the
        // membership be dropped in one pass without a ConcurrentModificationException.
        Iterator<SummaryType> iter = summaries.iterator();
        while (iter.hasNext()) {
            MessageItem summary = iter.next();
            if (summary.getMessageID().equals(messageID)
                    && summary.getMembership().equals(membershipID)) {
                iter.remove();
            }
        }
    }

    private void initCommands() {
        if (settings == null) {
            return;
        }

        // The settings' command array is copied into a new list so that adding to it leaves the
        // settings' array unchanged.
        this.commands = new ArrayList<IBCommand>(Arrays.asList(settings.getCommands()));
        IBCommand mark_unread = new IBCommand(EpicCommand.MarkUnread.getID(),
                "", EpicCommand.MarkUnread.getID(), false, null);
        // contains compares by equals, so mark-unread is appended only when no equal command is
        // already in the list, and a second call adds no duplicate.
        if (!commands.contains(mark_unread)) {
            commands.add(mark_unread);
        }

    }

    public SummaryType removeSummaryAt(int idx) {
        // A new removal replaces the last one, so only one step can be undone.
        SummaryType entry = summaries.remove(idx);
        if(entry!=null)
            removedEntry = new Pair<Integer, SummaryType>(idx, entry);

        return entry;
    }

    public void updateSettings(BooleanFlags booleanFlags) {
        // The folder's name goes into the settings; the first flag sets whether messages can be
        // composed and the second whether overdue items are shown.
        settings.setName(folderSummary.getName());
        settings.setComposable(booleanFlags.getFirstFlag());
        settings.setShowOverDue(booleanFlags.getSecondFlag());

    }

    public void setSettings(MessageTypeSettings settings) {
        this.settings = settings;
        // Setting new settings always rebuilds the command list; setCommands replaces the list
        // directly and skips this rebuild.
        initCommands();
    }

    public void setCommands(ArrayList<IBCommand> commands) {
        this.commands = commands;
    }

    /**
     * Returns -1 when nothing has been removed; otherwise it puts the saved item back at its old
     * index and returns that index.
     */
    public int restoreRemoved() {
        if(removedEntry==null)
            return -1;
        int idx = removedEntry.first;
        SummaryType entry = removedEntry.second;
        summaries.add(idx, entry);
        removedEntry = null;
        return idx;
    }

    public void addListener(CommandDescriptor descriptor) {
        listeners.add(descriptor);
    }

    public void clearSummaries() {
        summaries.clear();
    }

    public List<CommandDescriptor> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    public LoadFolderSummaries.FolderSummary getFolderSummary() {
        return folderSummary;
    }

    public SummaryType getRemovedSummary() {
        return removedEntry==null ? null : removedEntry.second;
    }

    /**
     * Items are matched by message ID and membership together, not by object identity, so a fresh
     * copy of a stored message finds the stored entry's index.
     */
    public int indexOfSummary(MessageItem summary) {
        if (summary == null) {
            return -1;
        }
        return indexOfMessage(summary.getMessageID(), summary.getMembership());
    }

    public int indexOfMessage(String messageID, String membership) {
        for (int i=0; i<getSummaryCount(); i++) {
            if(summaries.get(i).getMessageID().equals(messageID)
                    && summaries.get(i).getMembership().equals(membership)) {
                return i;
            }
        }

        return -1;
    }

    public List<SummaryType> getSummaries() {
        return Collections.unmodifiableList(summaries);
    }

    public SummaryType findSummary(String messageID, String membership) {

        // Items still in the list are checked first. After them comes the last removed item, so a
        // message removed a moment ago can still be found by a lookup.
        for (SummaryType summary : summaries) {
            if (summary.getMessageID().equals(messageID) && membership.equals(summary.getMembership()))
                return summary;
        }
        if(removedEntry!=null) {
            SummaryType removed = removedEntry.second;
            if(removed.getMessageID().equals(messageID) && removed.getMembership().equals(membership))
                return removed;
        }

        return null;
    }

    public SummaryType getSummaryAt(int i) {
        // Returns null for any index at or beyond the count, rather than throwing.
        if (getSummaryCount() <= i)
            return null;
        return summaries.get(i);
    }

    public String getMessageType() {
        return folderSummary.getMessageType();
    }

    public MessageTypeSettings getSettings() {
        return settings;
    }


    /**
     * Steps one place at a time in the chosen direction and skips items marked done. For example,
     * starting at 2 going forward, if item 3 is done and item 4 is not, item 4 is returned.
     * Passing either end of the list returns null, and a start of -1 (item not found) returns null
     * at once.
     */
    private SummaryType seekSummary(int fromIndex, boolean inSequence) {
        if (fromIndex == -1) {
            return null;
        }
        int index = fromIndex;
        int d = inSequence ? 1 : -1;
        while (true) {
            index += d;
            if (index < 0 || index >= getSummaryCount()) {
                return null;
            }
            SummaryType summary = summaries.get(index);
            if (!summary.isMessageDone()) {
                return summary;
            }
        }
    }

    public SummaryType getNextSummaryAt(int i) {
        return seekSummary(i, true);
    }

    private SummaryType seekSummaryFrom(MessageItem refSummary, boolean inSequence) {
        // The start index comes from the item's ID and membership, so a copy of a stored item
        // works as the starting point.
        int fromIndex = indexOfSummary(refSummary);
        return seekSummary(fromIndex, inSequence);
    }

    public SummaryType getNextSummary(MessageItem prevSummary) {
        return seekSummaryFrom(prevSummary, true);
    }

    public int getNextIndex(int prevIndex) {
        if (prevIndex < 0 || prevIndex >= getSummaryCount()) {
            return -1;
        }
        // The item at the index is turned back into a position through indexOfSummary, which picks
        // the first entry with the same ID and membership. The result is then found with indexOf,
        // which compares by equals.
        SummaryType prevSummary = summaries.get(prevIndex);
        SummaryType nextSummary = getNextSummary(prevSummary);
        if (nextSummary == null) {
            return -1;
        }
        return summaries.indexOf(nextSummary);
    }

    public int getSummaryCount() {
        return summaries.size();
    }

    public int countNewMessages(){
        int newMessages =0;
        for(SummaryType summary : summaries){
            if(summary.isNewMessage()){
                newMessages++;
            }
        }
        return newMessages;
    }

    public SummaryType getPreviousSummary(MessageItem nextSummary) {
        return seekSummaryFrom(nextSummary, false);
    }


    public int getPreviousIndex(int nextIndex) {
        if (nextIndex < 0 || nextIndex >= getSummaryCount()) {
            return -1;
        }
        // Works like getNextIndex but seeks backward; -1 means the index is out of range or no
        // earlier item is left that is not done.
        SummaryType nextSummary = summaries.get(nextIndex);
        SummaryType prevSummary = getPreviousSummary(nextSummary);
        if (prevSummary == null) {
            return -1;
        }
        return summaries.indexOf(prevSummary);
    }


    public List<IBCommand> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    @Override
    public String toString() {
        MessageTypeInfo type = MessageType2.getTypeByID(getMessageType());
        // Text is added only when the type ID is recognised; otherwise the type ID is shown alone.
        String typeStr = (type == null) ? "" : ": " + type.toString() + "-like";
        return "IBMessageFolder[\"" + getMessageType() + "\"" + typeStr + "]";
    }

    public MessageTypeInfo getTypeInfo() {
        return MessageType2.getTypeByID(getFolderSummary().getMessageType());
    }

    public boolean hasCommands() {
        return commands != null && commands.size() > 0;
    }

    public boolean canPerformCommand(EpicCommand epicCommand, boolean requiresSearch) {
        // When responsibility is enabled and a search is needed, the command must work with
        // responsibility. In every other case, commands that need responsibility are refused.
        if (getSettings().getResponsibilityEnabled() && requiresSearch) {
            if (!epicCommand.worksWithResponsibility()) {
                return false;
            }
        } else {
            if (epicCommand.requiresResponsibility()) {
                return false;
            }
        }

        if (commands == null) {
            return false;
        }
        // Allowed only if some configured command lists this command's ID as its parent ID.
        for (IBCommand command : commands) {
            if (command.getParentCommandID().equals(epicCommand.getID())) {
                return true;
            }
        }
        return false;
    }

    public void replaceSummary(SummaryType summary) {
        // The replacement is linked to this folder even when no matching entry exists and nothing
        // is stored.
        summary.setFolder(this);
        int idx = indexOfSummary(summary);
        if(idx !=-1) {
            summaries.set(idx, summary);
        }
    }

    public MessageFolder(LoadFolderSummaries.FolderSummary folderSummary) {
        this.folderSummary = folderSummary;
        this.settings = new MessageTypeSettings();
    }

    public MessageFolder(LoadLegacyIBFolderSummaries.Count folderSummary) {

        this.folderSummary = new LoadFolderSummaries.FolderSummary();
        this.settings = new MessageTypeSettings();
        this.folderSummary.setName(folderSummary.getMsgType());
        // Integer.parseInt throws NumberFormatException if the type text is not a whole number.
        this.folderSummary.setMessageType(Integer.parseInt(folderSummary.getMessageType()));
        this.folderSummary.setNewMessageCount(folderSummary.getMsgCount());
        this.folderSummary.setTotalMessageCount(folderSummary.getMsgTotal());
        this.folderSummary.setHighPriorityNewMessageCount(folderSummary.getHighPrtyUnread());
        this.folderSummary.setHighPriorityMessageCount(folderSummary.getHighPrtyTotal());
        // The settings take their name and their compose and overdue flags straight from the same
        // count record, just as updateSettings does from the boolean flags.
        this.settings.setName(folderSummary.getMsgType());
        this.settings.setComposable(folderSummary.canSendMsg());
        this.settings.setShowOverDue(folderSummary.isDisplayOverdue());
    }


}
