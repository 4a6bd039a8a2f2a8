/*
 * Holds one serializable command with an ID, a title, a parent command ID, a completing flag, a
 * disabled-context array and an optional parameters object. The parent ID is resolved to an
 * EpicCommand on each call to getEpicCommand. The parameters field is final. Only the copy
 * constructor and the factory createCommandWithParameters can give it a non-null value; the other
 * constructors set it to null. Equality and hashing look only at the command ID and the
 * parameters, so two commands with different titles can still be equal.
 */
package com.brivitra.inbasket.model;

import android.content.Context;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.inbasket.EpicCommand;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.InBasket.Command")
public final class IBCommand implements Serializable {
    private int[] _disableContexts;
    private boolean _isCompletingCommand;
    private String _commandID;
    private String _title;
    private String _parentCommandID;
    /**
     * Final, so parameters are fixed at construction; attaching parameters means building a new
     * instance through createCommandWithParameters.
     */
    private final Serializable _parameters;

    public IBCommand() {
        _parameters = null;
    }

    /**
     * The parent ID is the ID of the descriptor's EpicCommand, and the completing flag comes from
     * that command; disabled contexts are left null.
     */
    public IBCommand(CommandDescriptor command, Context context)
    {
        this(command.getCommandID(), command.getTitle(context), command.getCommand().getID(), command.getCommand().isCompletingCommand(), null);
    }

    public IBCommand(String commandID, String title, String parentCommandID, boolean completing, int[] disableContexts) {
        this._commandID = commandID;
        this._title = title;
        this._parentCommandID = parentCommandID;
        this._isCompletingCommand = completing;
        this._disableContexts = disableContexts;
        this._parameters = null;
    }

    /**
     * Copies field references, so the copy shares the same disableContexts array and parameters
     * object with the source.
     */
    public IBCommand(IBCommand otherCommand) {
        this._commandID = otherCommand._commandID;
        this._title = otherCommand._title;
        this._parentCommandID = otherCommand._parentCommandID;
        this._isCompletingCommand = otherCommand._isCompletingCommand;
        this._disableContexts = otherCommand._disableContexts;
        this._parameters = otherCommand._parameters;
    }
    
    /**
     * Same as the copy constructor except that the given parameters replace those of the base
     * command.
     */
    private IBCommand(IBCommand baseCommand, Serializable parameters)
    {
        _commandID = baseCommand._commandID;
        _title = baseCommand._title;
        _parentCommandID = baseCommand._parentCommandID;
        _isCompletingCommand = baseCommand._isCompletingCommand;
        _disableContexts = baseCommand._disableContexts;
        _parameters = parameters;
    }
    
    /*
     * Use this rather than new IBCommand(...) when creating a command with parameters
     */
    public static IBCommand createCommandWithParameters(IBCommand baseCommand, Serializable parameters) {

        // The base command is left unchanged; the result shares its ID, title, parent ID,
        // completing flag and context array.
        return new IBCommand(baseCommand, parameters);
    }
    
   public String getCommandID() {
        return _commandID;
   }
    
   public void setCommandID(String _commandID) {
        this._commandID = _commandID;
   }   
    
   public String getTitle() {
        return _title;
   }
    
   public void setTitle(String _title) {
        this._title = _title;
   }   

   public String getParentCommandID() {
       return _parentCommandID;
   }
    
   public void setParentCommandID(String parentCommandID) {
       this._parentCommandID = parentCommandID;
   }   

   @TransportField(local = true)
   public EpicCommand getEpicCommand() {
       // Looked up again on every call from the current parent ID, so a later setParentCommandID
       // changes the result.
       return EpicCommand.getCommandByID(_parentCommandID);
   }   
   
   public int[] getDisableContexts() {
        return _disableContexts;
   }
    
   public void setDisableContexts(int[] _disableContexts) {
        this._disableContexts = _disableContexts;
   }
    
   public boolean getIsCompletingCommand() {
        return _isCompletingCommand;
   }
    
   public void setIsCompletingCommand(boolean _isCompletingCommand) {
        this._isCompletingCommand = _isCompletingCommand;
   }    

   @TransportField(local = true)
   public Serializable getParameters() {
       return _parameters;
   }

   @Override
   public String toString() {
	   return _parameters == null ? "IBCommand[" + _commandID + ":" + getEpicCommand().name() + "]"
			   			: "IBCommand[" + _commandID + ":" + getEpicCommand().name() + ", params:" + _parameters.toString() + "]";
   }

    @Override
    public int hashCode() {
        // Requires a non-null _commandID, since hashCode is called on it directly; null parameters
        // add 0.
        int result = _commandID.hashCode();
        result = 31 * result + (_parameters != null ? _parameters.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        @SuppressWarnings("UnnecessaryLocalVariable")
        IBCommand that = (IBCommand) o;

        // The double negation reduces to: parameters are both null, or they are equal. Example: ID
        // "A" with no parameters equals another ID "A" with no parameters even if the titles
        // differ, but not ID "A" with parameters "x".
        return _commandID.equals(that._commandID) &&
                !(_parameters != null ? !_parameters.equals(that._parameters) : that._parameters != null);

    }
}
