/*
 * Holds a lab questionnaire's identifiers, name, contexts and answer metadata plus its ordered
 * list of LabQuestion objects, in a serializable bean with plain getters and setters. It also
 * defines CommentDisplayMode, which LabQuestion uses for its own comment display setting, so both
 * levels draw from one set of values. Nothing here checks or copies what the setters receive.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.mapping.ServerType;
import com.brivitra.util.ValueHolder;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.ArrayList;

/**
* A collection of properties that define a lab questionnaire
*/
@ServerType(name="Epic.Mobile.Clinical.Questionnaire")
@TransportType(transportName="Questionnaire")
public final class LabQuestionnaire implements Serializable {

    private String _ID;
    private String _Dat;
    private String _name;
    private String _contexts;
    private String _hqaInfo;
    private String _answerID;
    private String _answerUpdateInstant;
    /**
     * The questions are kept in list order; the field stays null until setQuestions is called,
     * because the constructor does not create a list.
     */
    private ArrayList<LabQuestion> _questions;
    private CommentDisplayMode _commentDisplay;
    
    public LabQuestionnaire() {}
    
    public String getAnswerID() {
        return this._answerID;
    }
    
    public String getAnswerUpdateInstant() {
        return this._answerUpdateInstant;
    }
    
    public CommentDisplayMode getCommentDisplay() {
        return _commentDisplay;
    }
    
    public String getContexts() {
        return this._contexts;
    }
    
    public String getDat() {
        return this._Dat;
    }
    
    public String getHqaInfo() {
        return this._hqaInfo;
    }
    
    public String getID() {
        return this._ID;
    }
    
    public String getName() {
        return this._name;
    }
    
    /**
     * Returns the stored list itself, so callers that edit it or its questions are editing this
     * questionnaire.
     */
    public ArrayList<LabQuestion> getQuestions() {
        return this._questions;
    }
    
    public void setAnswerID(String value) {
        this._answerID = value;
    }
    
    public void setAnswerUpdateInstant(String value) {
        this._answerUpdateInstant = value;
    }
    
    public void setCommentDisplay(CommentDisplayMode value) {
        this._commentDisplay = value;
    }
    
    public void setContexts(String value) {
        this._contexts = value;
    }
    
    public void setDat(String value) {
        this._Dat = value;
    }
    
    public void setHqaInfo(String value) {
        this._hqaInfo = value;
    }
    
    public void setID(String value) {
        this._ID = value;
    }
    
    public void setName(String value) {
        this._name = value;
    }
    
    /**
     * Stores the list by reference; no copy is made and null is accepted.
     */
    public void setQuestions(ArrayList<LabQuestion> value) {
        this._questions = value;
    }
    
    /**
     * Each constant carries a fixed integer from 0 to 3 in declaration order, exposed through
     * getValue.
     */
    public static enum CommentDisplayMode implements ValueHolder<Integer>, Serializable {
        DisplayDefault(0),
        DisplayNone(1),
        DisplayField(2),
        DisplayIcon(3);
        
        private Integer _value;
        
        private CommentDisplayMode(Integer value) {
            this._value = value;
        }
        
        @Override
        public Integer getValue() {
            return _value;
        }
    }
}
