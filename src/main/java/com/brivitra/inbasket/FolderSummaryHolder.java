/*
 * Builds the in-basket folder list from a folder-summary response and attaches to each folder its
 * message-type settings and available commands. The response can be in the current format or the
 * legacy counts format. Each constructor fills the folder lists and settings, then hands metadata
 * to setMetaData. That method parses the restricted-command settings first, then walks the caret-
 * and pipe-delimited message-type settings over folderSummaries. Only folderSummaries receive
 * commands; workstation-only folders are stored as given. After construction the holder is only
 * read, through getters that return read-only views.
 */
package com.brivitra.inbasket;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.model.BooleanFlags;
import com.brivitra.inbasket.model.CommandDescriptor;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBSummaryMetaData;
import com.brivitra.inbasket.model.LoadFolderSummaries;
import com.brivitra.inbasket.model.LoadLegacyIBFolderSummaries;
import com.brivitra.util.CapabilityProvider;
import com.brivitra.util.EpochDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FolderSummaryHolder{
    /**
     * Set from the response in the current format; after a legacy load whose response had no
     * counts it is never assigned and stays null.
     */
    private LoadFolderSummaries.FolderSummarySettings folderSettings;
    private final ArrayList<MessageFolder> folderSummaries = new ArrayList<>();
    /**
     * Workstation-only folders; buildCommands never sees this list, so these folders get no
     * message-type settings or commands here.
     */
    private final ArrayList<MessageFolder> workstationSummaries = new ArrayList<>();
    private IBSummaryMetaData metaData;
    private boolean supportsBaton;
    private final CapabilityProvider capabilityProvider;
    private final Context context;
    /**
     * Maps a message type ID to the command IDs restricted for it, filled from entries with two or
     * more caret fields; stays null when the restricted settings are blank, and the lookups treat
     * null as no restrictions.
     */
    private HashMap<String, ArrayList<String>> restrictedCommandsByType;
    /**
     * Message type IDs whose commands are all restricted, filled from single-field entries; also
     * stays null when the restricted settings are blank.
     */
    private ArrayList<String> restrictedCommandTypes;

    /**
     * Runs the whole load, including command building, so a holder is complete as soon as the
     * constructor returns.
     */
    public FolderSummaryHolder(Context context, CapabilityProvider capabilityProvider, LoadFolderSummaries.Response response){
        this.context = context;
        this.capabilityProvider = capabilityProvider;
        loadResponse(response);
    }

    @Deprecated
    public FolderSummaryHolder(Context context, CapabilityProvider capabilityProvider, LoadLegacyIBFolderSummaries.Response response){
        this.context = context;
        this.capabilityProvider = capabilityProvider;
        loadLegacyResponse(response);
    }

    public LoadFolderSummaries.FolderSummarySettings getFolderSettings(){
        return folderSettings;
    }

    public List<MessageFolder> getFolderSummaries(){
        return Collections.unmodifiableList(folderSummaries);
    }

    public IBSummaryMetaData getMetaData(){
        return this.metaData;
    }

    public List<MessageFolder> getWorkstationSummaries(){
        return Collections.unmodifiableList(workstationSummaries);
    }

    public boolean getSupportsBaton(){
        return supportsBaton;
    }

    /**
     * Null-tolerant membership test: a null list matches nothing, and TextUtils.equals lets a null
     * value match a null entry.
     */
    private static boolean containsString(String value, List<String> list) {
        if (list == null) {
            return false;
        }
        for (String entry : list) {
            if (TextUtils.equals(entry, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the type has an entry and the command ID appears in it; a null map or an
     * unlisted type means the command is allowed.
     */
    private static boolean isRestricted(HashMap<String,ArrayList<String>> restrictedCommandsByType, String commandId, String messageType) {
        if (restrictedCommandsByType != null) {
            List<String> commandsOfType = restrictedCommandsByType.get(messageType);

            if (commandsOfType != null) {
                for (String command : commandsOfType) {
                    if (TextUtils.equals(commandId, command)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fails fast with IllegalStateException rather than letting buildCommands dereference missing
     * settings.
     */
    private void applyMessageTypes(){
        IBSummaryMetaData metaData = this.metaData;

        if(metaData == null){
            throw new IllegalStateException("Metadata not initialized");
        }

        buildCommands(context, metaData, restrictedCommandsByType, capabilityProvider, folderSummaries, restrictedCommandTypes);
    }

    /**
     * Records in the message-type settings are separated by '^' and fields by '|'. Field 0 is the
     * type ID, field 1 the type definition and field 2 the responsibility flag, which is true when
     * unparsable. The command list is field 3 in the new format, or field 4 in the old one, where
     * field 3 is the Done flag. Every matching folder with at least three fields gets a fresh
     * command list starting with MarkUnread.
     */
    private static void buildCommands(
            Context context,
            IBSummaryMetaData metaData,
            HashMap<String, ArrayList<String>> restrictedCommandsByType,
            CapabilityProvider capabilityProvider,
            List<? extends MessageFolder> summaries, List<String> restrictedCommandTypes){

        String[] messageTypes = metaData.getMessageTypeSettings().split("\\^");
        // The INBASKET_CUSTOM_COMMANDS capability selects the new layout, where commands carry
        // server-given IDs and titles and no restriction or enabled checks apply.
        final boolean newCommandFormat = capabilityProvider.hasCapability(HaikuCapability.INBASKET_CUSTOM_COMMANDS);

        for (String typeSettings : messageTypes){
            String[] types = typeSettings.split("\\|");

            if (types.length<1){
                //This message type isn't in the right format
                break;
            }

            String messageTypeId = types[0];

            // A record is applied to every folder whose message type equals its ID, so several
            // folders of one type each get their own command list.
            for (MessageFolder messageFolder : summaries){
                if (!TextHelper.equalSequences(messageFolder.getMessageType(), messageTypeId)) {
                    continue;
                }
                // A folder matched by a record with fewer than three fields keeps whatever
                // settings and commands it already had.
                if (types.length < 3) {
                    //Too few parameters to read the type settings
                    continue;
                }

                String messageTypeDef = types[1];

                // Third field tells whether the message type is responsibility enabled
                boolean responsibilityEnabled = EpochDateUtils.parseBoolean(types[2], true);

                messageFolder.getSettings().setMessageTypeDef(messageTypeDef);
                messageFolder.getSettings().setResponsibilityEnabled(responsibilityEnabled);

                ArrayList<IBCommand> commands = new ArrayList<>();
                messageFolder.setCommands(commands);

                CommandDescriptor descriptor;

                descriptor = new CommandDescriptor();
                descriptor.setCommandID(EpicCommand.MarkUnread.getID());
                descriptor.setCommand(EpicCommand.MarkUnread);
                commands.add(new IBCommand(descriptor, context));

                // With exactly three fields the folder ends up with MarkUnread as its only
                // command.
                if (types.length < 4){
                    //Too few parameters to read any commands
                    continue;
                }

                // In the old format, a type listed whole in the restricted settings keeps only
                // MarkUnread.
                if (!newCommandFormat && containsString(messageFolder.getMessageType(), restrictedCommandTypes)) {
                    //Message type is restricted; skip all command processing
                    continue;
                }

                String[] commandTypes;

                // The old format first adds fixed commands by folder type: DialPatient for
                // PtMedAdvice, SendNewMessage for Results, and Done when field 3 parses true
                // (false when unparsable).
                if (!newCommandFormat){
                    if (MessageType2.PtMedAdvice.equals(messageFolder.getTypeInfo())){
                        descriptor = new CommandDescriptor();
                        descriptor.setCommandID(EpicCommand.DialPatient.getID());
                        descriptor.setCommand(EpicCommand.DialPatient);
                        commands.add(new IBCommand(descriptor, context));
                    }

                    if (MessageType2.Results.equals(messageFolder.getTypeInfo())){
                        descriptor = new CommandDescriptor();
                        descriptor.setCommandID(EpicCommand.SendNewMessage.getID());
                        descriptor.setCommand(EpicCommand.SendNewMessage);
                        commands.add(new IBCommand(descriptor, context));
                    }

                    boolean _do = EpochDateUtils.parseBoolean(types[3], false);

                    if (_do){
                        descriptor = new CommandDescriptor();
                        descriptor.setCommandID(EpicCommand.Done.getID());
                        descriptor.setCommand(EpicCommand.Done);
                        commands.add(new IBCommand(descriptor, context));
                    }

                    commandTypes = types.length > 4 ? types[4].split("\\?") : new String[0];
                } else {
                    commandTypes = types[3].split("\\?");
                }

                // Entries are read in groups of three starting at i. In the old format i+1 is the
                // command ID and i+2 its enabled flag. In the new format i is the descriptor ID,
                // i+1 the mapped command and i+2 the custom title. For a?b?c?d (length 4), i=0
                // reads a, b and c; at i=3, i+2 is 5 and the loop stops, dropping d.
                for (int i=0; i < commandTypes.length; i+=3){
                    if (i+2 >= commandTypes.length){
                        break;
                    }

                    String epicCommandId = commandTypes[i+1];

                    // The old format drops commands that are disabled or restricted for this
                    // folder's message type.
                    if (!newCommandFormat){
                        boolean commandEnabled = EpochDateUtils.parseBoolean(commandTypes[i + 2], false);
                        if(!commandEnabled || isRestricted(restrictedCommandsByType, epicCommandId, messageFolder.getMessageType())){
                            continue;
                        }
                    }

                    descriptor = new CommandDescriptor();

                    EpicCommand epicCommand = EpicCommand.getCommandByID(epicCommandId);

                    descriptor.setCommand(epicCommand);

                    // In the new format the descriptor keeps the server-given ID, which can differ
                    // from the mapped command's own ID.
                    if(newCommandFormat){
                        descriptor.setCustomTitle(commandTypes[i + 2]);
                        descriptor.setCommandID(commandTypes[i]);
                    } else {
                        descriptor.setCommandID(epicCommand.getID());
                    }

                    // Without INBASKET_LONG_COMMAND_ID the ID must parse as an int. An ID such as
                    // 12A, or one beyond int range, throws here, and the descriptor goes to the
                    // folder's addListener instead of its command list.
                    try{
                        if(!capabilityProvider.hasCapability(HaikuCapability.INBASKET_LONG_COMMAND_ID)) {
                            //Just verify that the ID is parsable.
                            Integer.parseInt(descriptor.getCommandID());
                        }

                        commands.add(new IBCommand(descriptor, context));

                    }catch(NumberFormatException ex){
                        messageFolder.addListener(descriptor);
                    }
                }
            }
        }
    }

    /**
     * Splits the restricted-command settings into ';'-separated entries, each split on '^'. A
     * single-field entry restricts a whole message type. Otherwise field 0 is the type and field 1
     * a restricted command ID; any further fields are ignored. For T1;T2^9;T2^10, T1 goes to
     * restrictedCommandTypes and T2 maps to [9, 10].
     */
    private void parseRestrictedCommands(){
        String settings = metaData.getRestrictedCmdSettings();

        if (TextHelper.isEmptyOrBlank(settings, true)) {
            return;
        }

        String[] restrictedCommands = settings.split(";");

        if (restrictedCommands.length<1){
            return;
        }

        restrictedCommandsByType = new HashMap<>();
        restrictedCommandTypes = new ArrayList<>();

        for (String restrictedCommand : restrictedCommands){
            String[] params = restrictedCommand.split("\\^");
            if (params.length == 1) {
                restrictedCommandTypes.add(params[0]);
                continue;
            }

            String messageTypeId = params[0];

            // Repeated entries for one type accumulate in a single list; duplicate command IDs are
            // kept as given.
            if (!restrictedCommandsByType.containsKey(messageTypeId)){
                ArrayList<String> cmds = new ArrayList<>();
                restrictedCommandsByType.put(messageTypeId, cmds);
            }

            restrictedCommandsByType.get(messageTypeId).add(params[1]);
        }
    }

    /**
     * Each legacy count becomes a folder, and staff composing is turned on only when some count
     * carries the Staff message type ID.
     */
    private void loadLegacyResponse(LoadLegacyIBFolderSummaries.Response response){
        folderSummaries.clear();

        if(response.getCounts() != null){

            List<LoadLegacyIBFolderSummaries.Count> counts = response.getCounts();

            folderSettings = new LoadFolderSummaries.FolderSummarySettings(false, 0);

            for(LoadLegacyIBFolderSummaries.Count count : counts){
                if (count.getMessageType().equals(MessageType2.Staff.getID())) {
                    folderSettings.setCanComposeStaffMessage(true);
                }
                folderSummaries.add(new MessageFolder(count));
            }
        }

        // Runs even when there are no counts, so a response without metadata always ends in
        // IllegalArgumentException from setMetaData.
        setMetaData(response.getMetaData());
    }

    /**
     * Clears both lists, copies the summary settings and turns each summary into a folder. Legacy
     * per-type flags are applied where the response's map has an entry for the folder's message
     * type.
     */
    private void loadResponse(LoadFolderSummaries.Response response){
        folderSummaries.clear();
        workstationSummaries.clear();

        LoadFolderSummaries.FolderSummary[] summaries = response.getFolderSummaries();

        folderSettings = response.getSummarySettings();

        if(summaries != null) {
            for (LoadFolderSummaries.FolderSummary summary : summaries) {
                MessageFolder messageFolder = new MessageFolder(summary);
                String messageType = messageFolder.getMessageType();
                // A folder without a message type is kept, but no legacy flags are looked up for
                // it.
                if(messageType == null) {
                    folderSummaries.add(messageFolder);
                    continue;
                }
                HashMap<String, String> legacyMessageTypeSettings = response.getLegacyMessageTypeSettings();
                if(legacyMessageTypeSettings != null && legacyMessageTypeSettings.get(messageType) != null) {
                    String messageTypeSettings = legacyMessageTypeSettings.get(messageType);
                    messageFolder.updateSettings(new BooleanFlags(messageTypeSettings));
                }
                folderSummaries.add(messageFolder);
            }
        }

        summaries = response.getWorkstationOnlyFolderSummaries();

        if(summaries != null){
            for(LoadFolderSummaries.FolderSummary summary : summaries){
                workstationSummaries.add(new MessageFolder(summary));
            }
        }

        // Metadata is set only after folderSummaries is filled, because setMetaData builds
        // commands over that list.
        setMetaData(new IBSummaryMetaData(response.getLegacyInBasketSettings()));
        supportsBaton = response.getSupportBaton();
    }

    /**
     * Rejects null so the later steps always have metadata; both load paths reach restriction
     * parsing and command building only through here.
     */
    private void setMetaData(IBSummaryMetaData metaData){
        if(metaData == null){
            throw new IllegalArgumentException("Metadata cannot be null");
        }
        this.metaData = metaData;
        // Restrictions must be known before the commands are built
        parseRestrictedCommands();
        applyMessageTypes();
    }
}
