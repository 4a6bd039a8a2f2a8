/*
 * Runs patient call message commands in two stages. handleCommand claims the commands that need
 * patient access and requests that access, opens the composer for reply-type commands, and passes
 * all others to MessageCommandExecutor. Once access is granted, onBtgComplete clears the pending
 * request and carries out the action for the stored command.
 */
package com.brivitra.inbasket.patientcalls;

import com.brivitra.haiku.android.infrastructure.btg.callbacks.BtgCallback;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.executor.MessageCommandExecutor;
import com.brivitra.inbasket.model.IBCommand;

public class PatientCallCommandHandler extends MessageCommandExecutor implements BtgCallback
{
	
	@Override
	protected void handleCommand(String messageID,String messageTypeID,String recipientHandle,int membershipCode,int recipientStatus,IBCommand command)
	{
		switch(command.getEpicCommand())
		{
			case QuickNote:
			case SignEncounter:
			case DialPatient:
				// The command is marked handled at once, even though its action only runs later in
				// onBtgComplete.
				setHandled(true);
				requestPatientAccess();
				break;
			case Reply:
			case Forward:
			case ReplyToAll:
				setHandled(true);
				openComposer();
				break;
			
			default:
				super.handleCommand(messageID,messageTypeID,recipientHandle,membershipCode,recipientStatus,command);
		}
	}

	@Override
	public void onBtgComplete()
	{
		// getCommand must still return the command that handleCommand received; commands other
		// than the three listed do nothing here.
		clearPendingAccess();
		EpicCommand command=getCommand().getEpicCommand();
		switch(command)
		{
			case QuickNote:
				openComposer();
				break;
			case SignEncounter:
				signEncounter(true);
				break;
			case DialPatient:
				dialPatient();
				break;
		}
		
	}	

}
