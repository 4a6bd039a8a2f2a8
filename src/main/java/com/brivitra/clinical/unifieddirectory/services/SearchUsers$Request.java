/*
 * Carries the parameters of a user search: what to search for and how, optional patient and group
 * filters, whether the requesting user may appear, and a result offset. Fields are set and read
 * through plain accessors with no checks, so unset strings and lists stay null and numbers stay
 * zero. Lists are stored and returned by reference, so a caller that keeps changing a list after
 * setting it changes this request too.
 */
package com.brivitra.clinical.unifieddirectory.services;

import com.brivitra.communication.contract.ContractName;

import java.io.Serializable;
import java.util.ArrayList;

@ContractName(name = "Epic.Mobile.UnifiedDirectory.SearchUsers.Request")
public final class SearchUsers$Request implements Serializable {

	/**
	 * The type of search to be performed
	 */
	private String _searchType;
	/**
	 * The string to be used in the search
	 */
	private String _searchString;
	/**
	 * The ID of the patient for which this search is being made
	 */
	private String _patientID;
	/**
	 * A raw int with no range check, left at zero unless setSearchContext is called.
	 */
	private int _searchContext;
	/**
	 * Whether the results should contain the current user or not
	 */
	private boolean _allowCurrentUser;
	/**
	 * The number of search results to offset the search.
	 */
	private int _offset;

	/**
	 * A list of the groups for which the search is being performed
	 */
	private ArrayList<Integer> _groups;

	/**
	 * Both string lists are unset, and so null, by default, unlike an empty list.
	 */
	private ArrayList<String> _searchGroupTypes;
	private ArrayList<String> _searchINIs;

	/**
	 * Whether the results should contain the current user or not
	 */
	public boolean getAllowCurrentUser() {
		return _allowCurrentUser;
	}

	/**
	 * A list of groups to include in the search
	 */
	public ArrayList<Integer> getGroups() {
		return _groups;
	}

	/**
	 * The number of search results to offset the search.
	 */
	public int getOffset() {
		// Zero unless set, so a request that never calls setOffset carries no offset.
		return _offset;
	}

	/**
	 * The ID of the patient for which this search is being made
	 */
	public String getPatientID() {
		return _patientID;
	}

	public int getSearchContext() {
		return _searchContext;
	}

	public ArrayList<String> getSearchGroupTypes() {
		return _searchGroupTypes;
	}

	public ArrayList<String> getSearchINIs() {
		return _searchINIs;
	}

	/**
	 * The string to be used in the search
	 */
	public String getSearchString() {
		return _searchString;
	}

	/**
	 * The type of search to be performed
	 */
	public String getSearchType() {
		return _searchType;
	}

	/**
	 * Whether the results should contain the current user or not
	 */
	public void setAllowCurrentUser(boolean allowCurrentUser) {
		_allowCurrentUser = allowCurrentUser;
	}

	/**
	 * A list of groups to include in the search
	 */
	public void setGroups(ArrayList<Integer> groups) {
		// Keeps the caller's list itself rather than a copy.
		_groups = groups;
	}

	/**
	 * The number of search results to offset the search.
	 */
	public void setOffset(int offset) {
		_offset = offset;
	}

	/**
	 * The ID of the patient for which this search is being made
	 */
	public void setPatientID(String patientID) {
		_patientID = patientID;
	}

	public void setSearchContext(int searchContext) {
		_searchContext = searchContext;
	}

	public void setSearchGroupTypes(ArrayList<String> searchGroupTypes) {
		_searchGroupTypes = searchGroupTypes;
	}

	public void setSearchINIs(ArrayList<String> searchINIs) {
		_searchINIs = searchINIs;
	}

	/**
	 * The string to be used in the search
	 */
	public void setSearchString(String searchString) {
		_searchString = searchString;
	}

	/**
	 * The type of search to be performed
	 */
	public void setSearchType(String searchType) {
		// The value is stored as given; nothing here checks it against any fixed set of search
		// types.
		_searchType = searchType;
	}
}
