/*
 * Models one lab order as a serializable bean with two integer-valued status enums. Most members
 * just store mapped values, but a few derive results. getIsPanel and getPanelKey read the
 * dash-separated order key, getMostRecentRedraw scans the redraw list for the latest instant, and
 * getQuestionStatusString turns the question status into localized text. An ID of "0"
 * short-circuits both panel checks.
 */
package com.brivitra.clinical.lab.model;

import android.content.Context;

import com.brivitra.communication.mapping.ServerTypeName;
import com.brivitra.util.ValueHolder;

import app.resource.ids.AppStrings;
import domain.base.codec.annotation.LocalOnly;
import data.binding.core.api.TransportName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@ServerTypeName(name = "Epic.Mobile.Lab.LabOrder")
@TransportName(transportName = "LabOrder")
public final class LabOrder implements Serializable {
	
	/**
	 * Each constant pairs with the integer that getValue returns, and None is -1, so that integer
	 * never equals the constant's ordinal.
	 */
	public static enum QuestionStatus implements ValueHolder<Integer>, Serializable {
		None(-1),
		Required(0),
		Unrequired(1),
		Answered(2);

		private java.lang.Integer _value;
		
		private QuestionStatus(java.lang.Integer value) {
			_value = value;
		}

		@Override
		public Integer getValue() {
			return _value;
		}
	}
	
	/**
	 * The integers are not contiguous: Collected is 2 and Standing jumps to 11. For Standing,
	 * getValue gives 11 while the ordinal is 4, so the two cannot be swapped.
	 */
	public static enum OrderStatus implements ValueHolder<Integer>, Serializable {
		Other(-1),
		Ordered(0),
		Accessioned(1),
		Collected(2),
		Standing(11),
		Future(12);

		private java.lang.Integer _value;
		
		private OrderStatus(java.lang.Integer value) {
			_value = value;
		}

		@Override
		public Integer getValue() {
			return _value;
		}
	}
	
	private boolean _canAccession;
	private boolean _canAddOn;
	private boolean _canRedraw;
	private String _cancelReason;
	private String _collectionInstructions;
	private Date _expectedDrawTime;
	private String _ID;
	private String _name;
	private String _note;
	private String _orderComment;
	private OrderStatus _status;
	private ArrayList<String> _specimenIDs;
	private String _orderInstant;
	private String _orderSpecimenSource;
	private String _panelName;
	private String _priority;
	/**
	 * Both lists are stored and returned by reference through their accessors, and nothing here
	 * copies them.
	 */
	private ArrayList<LabQuestionnaire> _questionnaires;
	private QuestionStatus _questions;
	private String _providerName;
	private ArrayList<LabRedraw> _redraws;
	private String _recommendedAddonSpecimen;
	
	private String _orderKey;
	private String _error;
	private String _lastRedrawReason;
	
	/**
	 * True only when the ID is exactly "0"; a null ID gives false because equals is called on the
	 * literal.
	 */
	private boolean isAutoOrder() {
		return "0".equals(_ID);
	}
	
	public boolean getCanAccession() {
		return _canAccession;
	}
	
	public boolean getCanAddOn() {
		return _canAddOn;
	}
	
	public boolean getCanRedraw() {
		return _canRedraw;
	}
	
	@LocalOnly(local = true)
	public String getCancelReason() {
		return _cancelReason;
	}
	
	public String getCollectionInstructions() {
		return _collectionInstructions;
	}
	
	@LocalOnly(local = true)
	public String getError() {
		return _error;
	}
	
	public Date getExpectedDrawTime() {
		return _expectedDrawTime;
	}
	
	public String getID() {
		return _ID;
	}
	
	/**
	 * Any order whose ID is not "0" needs a non-null order key, because contains is called on it
	 * directly. For example, the key "12-3" is a panel and "123" is not.
	 */
	public boolean getIsPanel() {
		if (isAutoOrder()) return false;
		return _orderKey.contains("-");
	}
	
	@LocalOnly(local = true)
	public String getLastRedrawReason() {
		return _lastRedrawReason;
	}
	
	/**
	 * Returns the redraw with the latest instant, or null when the list is null or empty. The test
	 * is strictly before, so when two redraws share an instant the earlier one in the list is
	 * kept. A redraw with a null instant leaves the running instant null, so the next redraw
	 * replaces it.
	 */
	@LocalOnly(local = true)
	public LabRedraw getMostRecentRedraw() {
		
		LabRedraw rdrw = null;
		Date rdrwInstant = null;
		
		if (_redraws != null) {
			for (LabRedraw redraw : _redraws) {
				Date currInstant = redraw.getRedrawInstant();
				if (rdrwInstant == null || (currInstant != null && rdrwInstant.before(currInstant))) {
					rdrw = redraw;
					rdrwInstant = currInstant;
				}
			}
		}
		
		return rdrw;
	}
	
	public String getName() {
		return _name;
	}
	
	@LocalOnly(local = true)
	public String getNote() {
		return _note;
	}
	
	public String getOrderComment() {
		return _orderComment;
	}
	
	public String getOrderInstant() {
		return _orderInstant;
	}
	
	@LocalOnly(local = true)
	public String getOrderKey() {
		return _orderKey;
	}
	
	public String getOrderSpecimenSource() {
		return _orderSpecimenSource;
	}
	
	/**
	 * Drops everything from the last dash onward, so the key "12-34-5" gives "12-34". Non-panels,
	 * including ID "0", give empty text.
	 */
	public String getPanelKey() {
		
		if (!getIsPanel()) return "";
		return _orderKey.substring(0, _orderKey.lastIndexOf("-"));
	}
	
	@LocalOnly(local = true)
	public String getPanelName() {
		return _panelName;
	}
	
	public String getPriority() {
		return _priority;
	}
	
	public String getProviderName() {
		return _providerName;
	}
	
	/**
	 * Resolves each status to a localized string through the context; None or a null status gives
	 * empty text.
	 */
	@LocalOnly(local = true)
	public String getQuestionStatusString(Context c) {
		
		if (_questions == QuestionStatus.Answered) return c.getString(AppStrings.lab_question_status_answered);
		if (_questions == QuestionStatus.Required) return c.getString(AppStrings.lab_question_status_required);
		if (_questions == QuestionStatus.Unrequired) return c.getString(AppStrings.lab_question_status_unrequired);
		return "";
	}
	
	@LocalOnly(local = true)
	public ArrayList<LabQuestionnaire> getQuestionnaires() {
		return _questionnaires;
	}
	
	public QuestionStatus getQuestions() {
		return _questions;
	}
	
	public String getRecommendedAddonSpecimen() {
		return _recommendedAddonSpecimen;
	}
	
	public ArrayList<LabRedraw> getRedraws() {
		return _redraws;
	}
	
	public ArrayList<String> getSpecimenIDs() {
		return _specimenIDs;
	}
	
	public OrderStatus getStatus() {
		return _status;
	}

	public void setCanAccession(boolean flag) {
		_canAccession = flag;
	}
	
	public void setCanAddOn(boolean flag) {
		_canAddOn = flag;
	}
	
	public void setCanRedraw(boolean flag) {
		_canRedraw = flag;
	}
	
	@LocalOnly(local = true)
	public void setCancelReason(String s) {
		_cancelReason = s;
	}
	
	public void setCollectionInstructions(String collectionInstructions) {
		_collectionInstructions = collectionInstructions;
	}
	
	@LocalOnly(local = true)
	public void setError(String s) {
		_error = s;
	}
	
	public void setExpectedDrawTime(Date d) {
		_expectedDrawTime = d;
	}
	
	public void setID(String s) {
		_ID = s;
	}

	@LocalOnly(local = true)
	public void setLastRedrawReason(String ritm) {
		_lastRedrawReason = ritm;
	}

	public void setName(String s) {
		_name = s;
	}
	
	@LocalOnly(local = true)
	public void setNote(String note) {
		_note = note;
	}
	
	public void setOrderComment(String comment) {
		_orderComment = comment;
	}
	
	public void setOrderInstant(String s) {
		_orderInstant = s;
	}
	
	@LocalOnly(local = true)
	public void setOrderKey(String s) {
		_orderKey = s;
	}
	
	public void setOrderSpecimenSource(String s) {
		_orderSpecimenSource = s;
	}
	
	@LocalOnly(local = true)
	public void setPanelName(String s) {
		_panelName = s;
	}
	
	public void setPriority(String priority) {
		_priority = priority;
	}
	
	public void setProviderName(String providerName) {
		_providerName = providerName;
	}
	
	@LocalOnly(local = true)
	public void setQuestionnaires(ArrayList<LabQuestionnaire> questionnaires) {
		_questionnaires = questionnaires;
	}
	
	public void setQuestions(QuestionStatus questions) {
		_questions = questions;
	}
	
	public void setRecommendedAddonSpecimen(String s) {
		_recommendedAddonSpecimen = s;
	}
	
	public void setRedraws(ArrayList<LabRedraw> redraws) {
		_redraws = redraws;
	}

	public void setSpecimenIDs(ArrayList<String> specimenIDs) {
		_specimenIDs = specimenIDs;
	}
	
	public void setStatus(OrderStatus s) {
		_status = s;
	}
}
