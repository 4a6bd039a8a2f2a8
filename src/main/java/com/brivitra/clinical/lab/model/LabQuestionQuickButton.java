/*
 * Serializable pair of a value and a caption for one quick button on a lab question;
 * LabQuestion.duplicateQuestionWithoutAnswers copies buttons through the two-argument constructor.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.mapping.ServerType;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;

/**
* Custom quick buttons for a lab question
*/
@ServerType(name="Epic.Mobile.Clinical.QuestionQuickButton")
@TransportType(transportName="QuestionQuickButton")
public final class LabQuestionQuickButton implements Serializable {
    
    private String _value;
    private String _caption;
    
    /**
     * Leaves both fields null until the setters are called.
     */
    public LabQuestionQuickButton() {}
    
    /**
     * Stores both strings as given; nulls are accepted.
     */
    public LabQuestionQuickButton(String value, String caption){
        _value = value;
        _caption = caption;
    }
    
    public String getCaption() {
        return this._caption;
    }
    
    public String getValue() {
        return this._value;
    }
    
    public void setCaption(String value) {
        this._caption = value;
    }
    
    public void setValue(String value) {
        this._value = value;
    }
}
