/*
 * Reply payload for the CanConversationRun command: whether a conversation may be created, users
 * split into accepted and failed lists, the current user's profile, the matched patient and a
 * message text. Values are only stored and returned, and nothing here checks that the flag agrees
 * with the lists.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.clinical.unifieddirectory.services.ChatSearchResult;
import com.brivitra.communication.transport.TransportType;
import com.brivitra.haiku.android.profile.command.MyProfileInfo;
import com.brivitra.patientmanagement.patientlookup.command.PatientSearch$ECFPatientSearchResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response definition for command Epic.Mobile.SecureChat.CanConversationRun
 */
@TransportType(name = "Epic.Mobile.SecureChat.CanConversationRun.Response")
public final class CanConversationRun$Response implements Serializable
{
    /**
     * Primitive, so it reads false until set.
     */
    private boolean _canCreateConversation;
    /**
     * Kept apart from _users. Both lists and every object field stay null until their setter is
     * called.
     */
    private ArrayList<ChatSearchResult> _failedUsers;
    private ArrayList<ChatSearchResult> _users;
    private MyProfileInfo _myProfileInfo;
    private PatientSearch$ECFPatientSearchResult _patient;
    /**
     * Stored as given, with no formatting or lookup applied here.
     */
    private String _userNotLocalText;

    public boolean getCanCreateConversation()
    {
        return _canCreateConversation;
    }

    public ArrayList<ChatSearchResult> getFailedUsers()
    {
        return _failedUsers;
    }

    public MyProfileInfo getMyProfileInfo()
    {
        return _myProfileInfo;
    }

    public PatientSearch$ECFPatientSearchResult getPatient()
    {
        return _patient;
    }

    public String getUserNotLocalText()
    {
        return _userNotLocalText;
    }

    public ArrayList<ChatSearchResult> getUsers()
    {
        return _users;
    }

    public void setCanCreateConversation(boolean canCreateConversation)
    {
        _canCreateConversation = canCreateConversation;
    }

    public void setFailedUsers(ArrayList<ChatSearchResult> failedUsers)
    {
        _failedUsers = failedUsers;
    }

    public void setMyProfileInfo(MyProfileInfo myProfileInfo)
    {
        _myProfileInfo = myProfileInfo;
    }

    public void setPatient(PatientSearch$ECFPatientSearchResult patient)
    {
        _patient = patient;
    }

    public void setUserNotLocalText(String userNotLocalText)
    {
        _userNotLocalText = userNotLocalText;
    }

    public void setUsers(ArrayList<ChatSearchResult> users)
    {
        _users = users;
    }
}
