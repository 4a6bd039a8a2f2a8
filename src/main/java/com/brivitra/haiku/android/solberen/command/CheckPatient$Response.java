/*
 * Receives the server's answer to a patient check, chiefly the break-the-glass data: titles, legal
 * and return messages, encounter and patient values, and reason categories with their
 * requirements. The messaging layer fills it through the setters tagged with transport names.
 * Reason entries arrive one string per call and are parsed into _btgReasonCategories, keyed by
 * reason value. Requirement entries then update reasons already in that map, so they take effect
 * only when their reason arrived first. Newline-separated message fields are split into lists on
 * read, while the untagged setters hold values set elsewhere.
 */
package com.brivitra.haiku.android.solberen.command;

import android.text.TextUtils;

import com.brivitra.haiku.android.infrastructure.btg.BTGReason;
import com.brivitra.haiku.resources.infrastructure.patientcontext.btg.BTGRequirement;
import com.brivitra.util.EpochDateUtils;

import app.messages.MessageField;
import app.messages.MessageType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@MessageType
public final class CheckPatient$Response implements Serializable
{
    /**
     * Stays null until setChecks is called, and getChecks hands back the map itself.
     */
    private HashMap<String, String> _checks;
    private String _multipleTimeZoneTitle;
    private String _multipleTimeZoneMessage;

    private String _leaveOfAbsenceTitle;
    private String _leaveOfAbsenceMessage;

    private String _admittedRemotely;
    /**
     * A primitive, so it reads false until setCloseEncounter is called.
     */
    private boolean _closeEncounter;

    private String _btgValue;
    private String _btgTitle;
    private String _btgReturnMessage;
    private String _btgLegalMessage;

    private String _btgEncounterValue;
    private String _btgContactReturnMessage;
    private String _btgInappropriateAccessMessage;
    private String _explanationRequirement;
    private String _reasonRequirement;

    /**
     * Created in the constructor and never replaced, so setBTGReason can add to it directly;
     * getBtgReasons returns this same mutable map.
     */
    private HashMap<String, BTGReason> _btgReasonCategories;

    /**
     * Public, and used as the transport name of setBTGContactReturnMessage.
     */
    public static final String TAG_BTG_CONTACT_RETURN_MESSAGE = "BTG-ContactReturnMessage";

    private static final String TAG_BTG_INIT_INAPPROPRIATE = "BTG-Init-Inappropriate";
    /**
     * split takes a regular expression, so the pipe is escaped; an unescaped pipe would match the
     * empty string and split between every character.
     */
    private static final String PIPE = "\\|";
    private static final String CONTROL_CHAR_10 = "\n";

    public CheckPatient$Response()
    {
        _checks = null;
        _btgReasonCategories = new HashMap<String, BTGReason>();
    }

    /**
     * Splits on newlines and drops empty pieces, so null or an empty string gives an empty list,
     * and the text A, blank line, B gives [A, B].
     */
    @MessageField(local=true)
    private List<String> getMessagesAsList(String returnMessageString)
    {
        List<String> messages = new ArrayList<String>();
        if(!TextUtils.isEmpty(returnMessageString))
        {
            String[] btgMessages = returnMessageString.split(CONTROL_CHAR_10);
            for(String message : btgMessages)
            {
                if(!TextUtils.isEmpty(message))
                {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    @MessageField(local=true)
    public List<String> getAllBTGReturnMessages()
    {
        List<String> returnMessages = new ArrayList<String>();
        returnMessages.addAll(getBTGReturnMessageList());
        returnMessages.addAll(getBTGContactReturnMessageList());
        return returnMessages;
    }

    public String getBTGContactReturnMessage()
    {
        return _btgContactReturnMessage;
    }

    public List<String> getBTGContactReturnMessageList()
    {
        return getMessagesAsList(getBTGContactReturnMessage());
    }

    public String getBTGInappropriateMessage()
    {
        return _btgInappropriateAccessMessage;
    }

    public String getBTGLegalMessage()
    {
        return _btgLegalMessage;
    }

    public String getBTGReturnMessage()
    {
        return _btgReturnMessage;
    }

    @MessageField(local = true)
    public List<String> getBTGReturnMessageList()
    {
        return getMessagesAsList(getBTGReturnMessage());
    }

    public String getBTGTitle()
    {
        return _btgTitle;
    }

    public Map<String, BTGReason> getBtgReasons()
    {
        return _btgReasonCategories;
    }

    public HashMap<String, String> getChecks()
    {
        return _checks;
    }

    public String getEncounterBTG()
    {
        return _btgEncounterValue;
    }

    public String getExplanationRequirement()
    {
        return _explanationRequirement;
    }

    public String getLOAMessage()
    {
        return _leaveOfAbsenceMessage;
    }

    public String getLOATitle()
    {
        return _leaveOfAbsenceTitle;
    }

    public String getMTZMessage()
    {
        return _multipleTimeZoneMessage;
    }

    public String getMTZTitle()
    {
        return _multipleTimeZoneTitle;
    }

    public String getPatientBTG()
    {
        return _btgValue;
    }

    public String getReasonRequirement()
    {
        return _reasonRequirement;
    }

    @MessageField(transportName = "BTG-AdmissionDAT")
    public void getBTGAdmissionDAT(String btgAdmissionDAT)
    {
        // value is accepted but not stored
    }
    @MessageField(transportName = "BTG-AdmissionEncounter")
    public void getBTGAdmissionEncounter(String btgAdmissionEncounter)
    {
        // value is accepted but not stored
    }
    @MessageField(transportName = "BTG-AdmissionEncounterReturnMessage")
    public void getBTGAdmissionReturnMessage(String btgAdmissionReturnMessage)
    {
        // value is accepted but not stored
    }

    @MessageField(local = true)
    public boolean isAdmittedRemotely()
    {
        // The stored text is parsed only here, with false passed as the default.
        return EpochDateUtils.parseBoolean(_admittedRemotely, false);
    }

    @MessageField(local = true)
    public boolean isEncounterClosed()
    {
        return _closeEncounter;
    }

    public void setAdmittedRemotely(String inAdmittedRemotely)
    {
        _admittedRemotely = inAdmittedRemotely;
    }

    @MessageField(transportName = TAG_BTG_CONTACT_RETURN_MESSAGE)
    public void setBTGContactReturnMessage(String contactReturnMessage)
    {
        _btgContactReturnMessage = contactReturnMessage;
    }

    @MessageField(transportName = TAG_BTG_INIT_INAPPROPRIATE)
    public void setBTGInappropriateMessage(String inInappropriate)
    {
        _btgInappropriateAccessMessage = inInappropriate;
    }

    @MessageField(transportName = "BTG-Init-Legal")
    public void setBTGLegalMessage(String inLegalMessage)
    {
        _btgLegalMessage = inLegalMessage;
    }

    @MessageField(transportName = "BTG-Init-Rsn")
    public void setBTGReason(String inBTGReason)
	{
        // Expects three pipe-separated parts: the third becomes the first constructor argument and
        // the first two follow in order, so a|b|c builds BTGReason(c, a, b). Fewer than three
        // parts throws ArrayIndexOutOfBoundsException, and a null argument throws
        // NullPointerException.
        String[] parameters = inBTGReason.split(PIPE);
        BTGReason reason = new BTGReason(parameters[2], parameters[0], parameters[1]);
        // A later reason with the same value replaces the earlier one in the map.
        _btgReasonCategories.put(reason.getValue(), reason);
	}

    @MessageField(transportName = "BTG-Init-Rsn-Req")
    public void setBTGReasonReq(String inBTGReasonReq)
    {
        if(inBTGReasonReq != null && inBTGReasonReq.length() > 0)
        {
            // Expects the category value on the first line and the requirement on the second;
            // input with no newline throws ArrayIndexOutOfBoundsException at reason[1].
            String[] reason = inBTGReasonReq.split(CONTROL_CHAR_10);
            String categoryValue = reason[0];
            BTGRequirement explanationReq = BTGRequirement.getRequirement(reason[1]);

            BTGReason category = _btgReasonCategories.get(categoryValue);
            // Only reasons already added and still at Unknown are updated, so the first
            // requirement for a category wins and a requirement for an unseen category is dropped.
            if(category != null && category.getExplanationRequirement() == BTGRequirement.Unknown)
            {
                category.setExplanationRequirement(explanationReq);
            }
        }
    }

    @MessageField(transportName = "BTG-ReturnMessage")
    public void setBTGReturnMessage(String inBTGReturnMessage)
    {
        _btgReturnMessage = inBTGReturnMessage;
    }

    @MessageField(transportName = "BTG-Init-Title")
    public void setBTGTitle(String inBTGTitle)
    {
        _btgTitle = inBTGTitle;
    }

    public void setChecks(HashMap<String, String> inChecks)
    {
        _checks = inChecks;
    }

    public void setCloseEncounter(boolean inCloseEncounter)
    {
        _closeEncounter = inCloseEncounter;
    }

    @MessageField(transportName = "BTG-Encounter")
    public void setEncounterBTG(String inEncounterBTG)
    {
        _btgEncounterValue = inEncounterBTG;
    }

    @MessageField(transportName = "BTG-Init-Expl-Default-DataReq")
    public void setExplanationRequirement(String inExplanationRequirement)
    {
        this._explanationRequirement = inExplanationRequirement;
    }

    public void setLOAMessage(String inLoaMessage)
    {
        _leaveOfAbsenceMessage = inLoaMessage;
    }

    public void setLOATitle(String inLoaTitle)
    {
        _leaveOfAbsenceTitle = inLoaTitle;
    }

    public void setMTZMessage(String inMtzMessage)
    {
        _multipleTimeZoneMessage = inMtzMessage;
    }

    public void setMTZTitle(String inMtzTitle)
    {
        _multipleTimeZoneTitle = inMtzTitle;
    }

    @MessageField(transportName = "BTG")
    public void setPatientBTG(String inPatientBTG)
    {
        _btgValue = inPatientBTG;
    }

    @MessageField(transportName = "BTG-Init-Rsn-Default-DataReq")
    public void setReasonRequirement(String inReasonRequirement)
    {
        this._reasonRequirement = inReasonRequirement;
    }
}
