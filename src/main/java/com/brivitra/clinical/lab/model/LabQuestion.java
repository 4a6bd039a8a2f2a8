/*
 * Holds one lab question's definition together with its current answers, formatted answers and
 * comments, in a serializable bean whose getters and setters hand out and store references without
 * copying. Two helpers move data between instances. duplicateQuestionWithoutAnswers builds a fresh
 * question with the same definition and empty answer lists, and copyAnswersFromQuestion then pulls
 * another question's answers, formatted answers and comments into it. isQuestionAnswered and
 * hasComments read that answer state. The nested enums give each question type and duplicate
 * display mode a fixed integer through ValueHolder, and comment display reuses the mode defined on
 * LabQuestionnaire.
 */
package com.brivitra.clinical.lab.model;

import android.text.TextUtils;

import com.brivitra.communication.mapping.ServerType;
import com.brivitra.core.GenericCategory;
import com.brivitra.util.ValueHolder;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
* A collection of properties that define a lab question
*/
@ServerType(name="Epic.Mobile.Clinical.Question")
@TransportType(transportName="Question")
public final class LabQuestion implements Serializable {

    private String _ID;
    private String _Dat;
    private String _prompt;
    private QuestionType _type;
    private String _helpText;
    private boolean _multipleResponse;
    private boolean _required;
    private String _responseIni;
    private String _responseItem;
    private String _exclusionCode;
    private String _indexItem;
    private String _indexValue;
    private boolean _patientSpecific;
    /**
     * Map of string keys to string values; duplicateQuestionWithoutAnswers gives the copy its own
     * shallow clone of it, so adding or removing entries on one question does not affect the
     * other.
     */
    private HashMap<String, String> _customList;
    /**
     * Answers, formatted answers and comments are the only per-response state;
     * duplicateQuestionWithoutAnswers resets all three to empty lists while every other field is
     * carried over.
     */
    private ArrayList<String> _answers;
    private ArrayList<String> _formattedAnswers;
    private ArrayList<String> _comments;
    private int _gender;
    private DuplicateDisplayMode _duplicateDisplay;
    private int _decimals;
    private boolean _sortAnswersByName;
    private ArrayList<LabQuestionQuickButton> _quickButtons;
    private ArrayList<GenericCategory> _categoryList;
    private boolean _categoryUsesSearch;
    /**
     * Typed with the enum nested in LabQuestionnaire, so both classes share one set of comment
     * display values.
     */
    private LabQuestionnaire.CommentDisplayMode _commentDisplay;
    
    public LabQuestion() {}
    
    /**
     * Replaces this question's answers, formatted answers and comments with shallow copies of lq's
     * lists, copying each list on its own; a null list in lq leaves the matching list here
     * unchanged instead of clearing it. lq must not be null. Because the lists are cloned, later
     * adds or removes on either question stay separate, while the string elements are shared.
     */
    public void copyAnswersFromQuestion(LabQuestion lq) {
    	if (lq.getAnswers() != null){
    		this._answers = (ArrayList<String>)lq.getAnswers().clone();
    	}
    	if (lq.getFormattedAnswers() != null){
    		this._formattedAnswers = (ArrayList<String>)lq.getFormattedAnswers().clone();
    	}
    	if (lq.getComments() != null){
    		this._comments = (ArrayList<String>)lq.getComments().clone();
    	}
    }
    
    /**
     * Builds a new question carrying this one's definition but no responses; scalars, strings and
     * enum values are assigned directly.
     */
    public LabQuestion duplicateQuestionWithoutAnswers(){
        LabQuestion lq = new LabQuestion();
        lq._ID = this._ID;
        lq._Dat = this._Dat;
        lq._prompt = this._prompt;
        lq._type = this._type;
        lq._helpText = this._helpText;
        lq._multipleResponse = this._multipleResponse;
        lq._required = this._required;
        lq._responseIni = this._responseIni;
        lq._responseItem = this._responseItem;
        lq._exclusionCode = this._exclusionCode;
        lq._indexItem = this._indexItem;
        lq._indexValue = this._indexValue;
        lq._patientSpecific = this._patientSpecific;
        if (this._customList != null){
        	lq._customList = (HashMap<String, String>)this._customList.clone();
        }
        // The copy always gets non-null empty lists here, even when this question's lists are
        // null, so isQuestionAnswered and hasComments both return false on it until answers or
        // comments are added.
        lq._answers = new ArrayList<String>();
        lq._formattedAnswers = new ArrayList<String>();
        lq._comments = new ArrayList<String>();
        lq._gender = this._gender;
        lq._duplicateDisplay = this._duplicateDisplay;
        lq._decimals = this._decimals;
        lq._sortAnswersByName = this._sortAnswersByName;
        
        // Each quick button is rebuilt from its value and caption, so the copy's list and its
        // button objects are not shared with this question; a null list stays null in the copy.
        if (this._quickButtons != null){
        	lq._quickButtons = new ArrayList<LabQuestionQuickButton>();
        	Iterator<LabQuestionQuickButton> it = this._quickButtons.iterator();
        	while (it.hasNext()){
        		LabQuestionQuickButton qb = it.next();
        		lq._quickButtons.add(new LabQuestionQuickButton(qb.getValue(), qb.getCaption()));
        	}
        }
        // Categories are rebuilt the same way from value, title and abbreviation only, so just
        // those three values reach the copy; a null category list stays null.
        if (this._categoryList != null){
        	lq._categoryList = new ArrayList<GenericCategory>();
        	Iterator<GenericCategory> it2 = this._categoryList.iterator();
        	while (it2.hasNext()){
        		GenericCategory c = it2.next();
        		lq._categoryList.add(new GenericCategory(c.getValue(), c.getTitle(), c.getAbbreviation()));
        	}
        }
        lq._categoryUsesSearch = this._categoryUsesSearch;
        lq._commentDisplay = this._commentDisplay;
        
        return lq;
    }

    /**
     * Returns the live list, not a copy; adding to it or clearing it changes this question
     * directly.
     */
    public ArrayList<String> getAnswers() {
        return this._answers;
    }
    
    public ArrayList<GenericCategory> getCategoryList() {
        return this._categoryList;
    }
    
    public boolean getCategoryUsesSearch() {
        return this._categoryUsesSearch;
    }
    
    public LabQuestionnaire.CommentDisplayMode getCommentDisplay() {
        return this._commentDisplay;
    }
    
    public ArrayList<String> getComments() {
        return this._comments;
    }
    
    public HashMap<String, String> getCustomList() {
        return this._customList;
    }
    
    public String getDat() {
        return this._Dat;
    }
    
    public int getDecimals() {
        return this._decimals;
    }
    
    public DuplicateDisplayMode getDuplicateDisplay() {
        return this._duplicateDisplay;
    }
    
    public String getExclusionCode() {
        return this._exclusionCode;
    }
    
    public ArrayList<String> getFormattedAnswers() {
        return this._formattedAnswers;
    }
    
    public int getGender() {
        return this._gender;
    }
    
    public String getHelpText() {
        return this._helpText;
    }
    
    public String getID() {
        return this._ID;
    }
    
    public String getIndexItem() {
        return this._indexItem;
    }
    
    public String getIndexValue() {
        return this._indexValue;
    }
    
    public boolean getMultipleResponse() {
        return this._multipleResponse;
    }
    
    public boolean getPatientSpecific() {
        return this._patientSpecific;
    }
    
    public String getPrompt() {
        return this._prompt;
    }
    
    public ArrayList<LabQuestionQuickButton> getQuickButtons() {
        return this._quickButtons;
    }
    
    public boolean getRequired() {
        return this._required;
    }
    
    public String getResponseIni() {
        return this._responseIni;
    }
    
    public String getResponseItem() {
        return this._responseItem;
    }
    
    public boolean getSortAnswersByName() {
        return this._sortAnswersByName;
    }
    
    public QuestionType getType() {
        return this._type;
    }
    
    /**
     * True only for a non-null list holding at least one entry; entries are not inspected, so a
     * list holding just an empty string still counts.
     */
    public boolean hasComments(){
    	return (this._comments != null && this._comments.isEmpty() == false);
    }
    
    /**
     * Scans the answers for the first one that is neither null nor empty, using TextUtils.isEmpty.
     * For example ["", null, "7"] returns true at the third entry, while ["", null], an empty list
     * or a null list returns false.
     */
    public boolean isQuestionAnswered(){
    	if (this._answers != null && !this._answers.isEmpty()){
    		// find at least one answer with text
    		Iterator<String> it = this._answers.iterator();
    		while (it.hasNext()){
    			String a = it.next();
    			if (TextUtils.isEmpty(a) == false){
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Stores the given list by reference, so later changes by the caller show up here; null is
     * accepted, and isQuestionAnswered treats it as unanswered.
     */
    public void setAnswers(ArrayList<String> value) {
        this._answers = value;
    }
    
    public void setCategoryList(ArrayList<GenericCategory> value) {
        this._categoryList = value;
    }
    
    public void setCategoryUsesSearch(boolean value) {
        this._categoryUsesSearch = value;
    }
    
    public void setCommentDisplay(LabQuestionnaire.CommentDisplayMode value) {
        this._commentDisplay = value;
    }
    
    public void setComments(ArrayList<String> value) {
        this._comments = value;
    }
    
    public void setCustomList(HashMap<String, String> value) {
        this._customList = value;
    }
    
    public void setDat(String value) {
        this._Dat = value;
    }
    
    public void setDecimals(int value) {
        this._decimals = value;
    }
    
    public void setDuplicateDisplay(DuplicateDisplayMode value) {
        this._duplicateDisplay = value;
    }
    
    public void setExclusionCode(String value) {
        this._exclusionCode = value;
    }
    
    public void setFormattedAnswers(ArrayList<String> value) {
        this._formattedAnswers = value;
    }
    
    public void setGender(int value) {
        this._gender = value;
    }
    
    public void setHelpText(String value) {
        this._helpText = value;
    }
    
    public void setID(String value) {
        this._ID = value;
    }
    
    public void setIndexItem(String value) {
        this._indexItem = value;
    }
    
    public void setIndexValue(String value) {
        this._indexValue = value;
    }
    
    public void setMultipleResponse(boolean value) {
        this._multipleResponse = value;
    }
    
    public void setPatientSpecific(boolean value) {
        this._patientSpecific = value;
    }
    
    public void setPrompt(String value) {
        this._prompt = value;
    }
    
    public void setQuickButtons(ArrayList<LabQuestionQuickButton> value) {
        this._quickButtons = value;
    }
    
    public void setRequired(boolean value) {
        this._required = value;
    }
    
    public void setResponseIni(String value) {
        this._responseIni = value;
    }
    
    public void setResponseItem(String value) {
        this._responseItem = value;
    }
    
    public void setSortAnswersByName(boolean value) {
        this._sortAnswersByName = value;
    }
    
    public void setType(QuestionType value) {
        this._type = value;
    }
    
    /**
     * Each constant carries a fixed integer exposed by getValue, numbered from 0 in declaration
     * order.
     */
    public static enum DuplicateDisplayMode implements ValueHolder<Integer>, Serializable {
        AlwaysDisplay(0),
        DisplayAndCopy(1),
        MergeAndCopy(2);
        
        private Integer _value;
        
        private DuplicateDisplayMode(Integer value) {
            this._value = value;
        }
        
        @Override
        public Integer getValue() {
            return _value;
        }
    }
    
    /**
     * Constants carry fixed integers from 1 to 8 in declaration order, exposed through getValue;
     * no constant uses 0.
     */
    public static enum QuestionType implements ValueHolder<Integer>, Serializable {
        FreeText(1),
        Date(2),
        Time(3),
        Numeric(4),
        Networked(5),
        CustomList(6),
        Category(7),
        YesNo(8); 
        
        private Integer _value;
        
        private QuestionType(Integer value) {
            this._value = value;
        }
        
        @Override
        public Integer getValue() {
            return _value;
        }
    }
}
