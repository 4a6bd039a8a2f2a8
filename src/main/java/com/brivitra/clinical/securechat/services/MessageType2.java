/*
 * Enumerates message kinds, each pairing a numeric string exposed through ValueHolder with a flag
 * that marks participant changes. Only the six Participant kinds and GroupDetached set that flag;
 * NormalMessage, ImageMessage and SystemMessage do not.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.util.ValueHolder;

public enum MessageType2 implements ValueHolder<String>
{
	NormalMessage("0", false),
	ParticipantJoined("1", true),
	ParticipantLeft("2", true),
	ParticipantAutoAdded("3", true),
	ParticipantAddedFromGroup("4", true),
	ParticipantTurnedOffChat("5", true),
	ParticipantRemovedFromGroup("6", true),
	GroupDetached("11", true),
	ImageMessage("100", false),
	SystemMessage("1000", false);

	private String _value;
	private boolean _isAParticipantChange;

	private MessageType2(String value, boolean isParticipantChange)
	{
		_value = value;
		_isAParticipantChange = isParticipantChange;
	}

	@Override
	public String getValue()
	{
		return _value;
	}

	public boolean isParticipantChangeMessage() { return _isAParticipantChange; }
}
