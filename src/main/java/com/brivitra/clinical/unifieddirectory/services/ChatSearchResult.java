/*
 * Holds one directory search hit for a chat user: the user, a numeric status type with its display
 * string, favorite and group data, several chat permission flags and a map of miscellaneous
 * options. Every field is filled through plain setters and read back through matching getters,
 * with no validation or defaults beyond Java's zero values, so a new instance has false flags,
 * status type zero and null references. Identity rests only on the wrapped chat user, since equals
 * and hashCode both delegate to it, so the user must be set before either is called.
 */
package com.brivitra.clinical.unifieddirectory.services;

import com.brivitra.communication.contract.ContractName;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.availability.command.ChatUser;
import com.brivitra.haiku.android.profile.command.SearchResult;

import java.io.Serializable;
import java.util.HashMap;

@ContractName(name = "Epic.Mobile.SecureChat.SearchResult")
public final class ChatSearchResult extends SearchResult implements Serializable {

	/**
	 * The user this search result represents
	 */
	private ChatUser _chatUser;
	/**
	 * The type of status that the user is currently at
	 */
	private int _statusType;
	/**
	 * The user readable string version of the current status of the user
	 */
	private String _statusString;
	/**
	 * Whether the user is a favorite of the logged in user.
	 */
	private boolean _isFavorite;
	/**
	 * Each flag below is stored independently and nothing here ties related ones together, such as
	 * _hasTurnedOffChat and _chatOffMessage.
	 */
	private boolean _hasMembers;

	private boolean _hasSecureChatSecurity;
	private boolean _hasHyperspaceChatAccess;
	private boolean _hasSecureChatPatientSecurity;
	private String _groupDescription;
	/**
	 * Shared by reference, because the setter stores and the getter returns the caller's map
	 * without copying it.
	 */
	private HashMap<String, Boolean> _miscOptions;
	private String _group;
	private boolean _hasTurnedOffChat;
	private boolean _hasLoggedIntoMobileRecently;
	private String _chatOffMessage;
	private boolean _isNotLocal;
	private boolean _isFirstInGroup;
	/**
	 * Unlike _isNotLocal, this text and _isFirstInGroup have accessors marked TransportField(local
	 * = true).
	 */
	private String _userNotLocalText;

	@Override
	public boolean equals(Object obj) {
		// A null argument is never equal, as the equals contract requires.
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		// The class is final, so this check admits only ChatSearchResult itself and equality stays
		// symmetric.
		if (!(obj instanceof ChatSearchResult))
			return false;

		// Two results for the same user are equal even when status, favorite or group fields
		// differ; for example, an available copy and a busy copy of one user collapse to a single
		// entry in a HashSet. Throws NullPointerException if this result's _chatUser is null.
		return _chatUser.equals(((ChatSearchResult) obj)._chatUser);
	}

	public String getChatOffMessage() {
		return _chatOffMessage;
	}

	public ChatUser getChatUser() {
		return _chatUser;
	}

	public String getGroup() {
		return _group;
	}

	public String getGroupDescription() {
		return _groupDescription;
	}

	public boolean getHasHyperspaceChatAccess() {
		return _hasHyperspaceChatAccess;
	}

	public boolean getHasLoggedIntoMobileRecently() {
		return _hasLoggedIntoMobileRecently;
	}

	public boolean getHasMembers() {
		return _hasMembers;
	}

	public boolean getHasSecureChatPatientSecurity() {
		return _hasSecureChatPatientSecurity;
	}

	public boolean getHasSecureChatSecurity() {
		return _hasSecureChatSecurity;
	}

	public boolean getHasTurnedOffChat() {
		return _hasTurnedOffChat;
	}

	public boolean getIsFavorite() {
		return _isFavorite;
	}

	public boolean getIsNotLocal() {
		return _isNotLocal;
	}

	public HashMap<String, Boolean> getMiscOptions() {
		return _miscOptions;
	}

	public String getStatusString() {
		return _statusString;
	}

	/**
	 * The raw int is returned unchecked, so any range rules belong to whoever sets it.
	 */
	public int getStatusType() {
		return _statusType;
	}

	@TransportField(local = true)
	public String getUserNotLocalText() {
		return _userNotLocalText;
	}

	@Override
	public int hashCode() {
		// Hashes only the chat user, which keeps hashCode consistent with equals; a null user
		// throws here too.
		return _chatUser.hashCode();
	}

	@TransportField(local = true)
	public boolean isFirstInGroup() {
		return _isFirstInGroup;
	}

	public void setChatOffMessage(String chatOffMessage) {
		_chatOffMessage = chatOffMessage;
	}

	/**
	 * Changing the user after this object is in a hash-based collection changes its hash and
	 * leaves it in the wrong bucket.
	 */
	public void setChatUser(ChatUser chatUser) {
		_chatUser = chatUser;
	}

	public void setGroup(String group) {
		_group = group;
	}

	public void setGroupDescription(String groupDescription) {
		_groupDescription = groupDescription;
	}

	public void setHasHyperspaceChatAccess(boolean hasHyperspaceChatAccess) {
		_hasHyperspaceChatAccess = hasHyperspaceChatAccess;
	}

	public void setHasLoggedIntoMobileRecently(boolean hasLoggedIntoMobileRecently) {
		_hasLoggedIntoMobileRecently = hasLoggedIntoMobileRecently;
	}

	public void setHasMembers(boolean hasMembers) {
		_hasMembers = hasMembers;
	}

	public void setHasSecureChatPatientSecurity(boolean hasSecureChatPatientSecurity) {
		_hasSecureChatPatientSecurity = hasSecureChatPatientSecurity;
	}

	public void setHasSecureChatSecurity(boolean hasSecureChatSecurity) {
		_hasSecureChatSecurity = hasSecureChatSecurity;
	}

	public void setHasTurnedOffChat(boolean hasTurnedOffChat) {
		_hasTurnedOffChat = hasTurnedOffChat;
	}

	public void setIsFavorite(boolean isFavorite) {
		_isFavorite = isFavorite;
	}

	@TransportField(local = true)
	public void setIsFirstInGroup(boolean isFirstInGroup) {
		_isFirstInGroup = isFirstInGroup;
	}

	public void setIsNotLocal(boolean isNotLocal) {
		_isNotLocal = isNotLocal;
	}

	/**
	 * The map is kept as given, so later changes by the caller show through getMiscOptions.
	 */
	public void setMiscOptions(HashMap<String, Boolean> miscOptions) {
		_miscOptions = miscOptions;
	}

	public void setStatusString(String statusString) {
		_statusString = statusString;
	}

	public void setStatusType(int statusType) {
		_statusType = statusType;
	}

	@TransportField(local = true)
	public void setUserNotLocalText(String userNotLocalText) {
		_userNotLocalText = userNotLocalText;
	}
}
