/*
 * Matches one scanned order's ingredient data against the mixture's ingredient list and marks
 * ingredients selected so that each is claimed only once. match tries its tiers in a fixed order:
 * exact ERX IDs, then strength-mismatch partial matches, then custom partial matches, all against
 * unselected ingredients. It then repeats those tiers against ingredients that are already
 * selected, to report AlreadySelected. The list passed to the constructor is kept rather than
 * copied, so selection flags set here stay on the Ingredient objects across calls and are seen by
 * anyone else holding them.
 */
package com.brivitra.clinical.mar.mixture;

import android.text.TextUtils;

import com.brivitra.clinical.model.mar.ComponentResultData;
import com.brivitra.clinical.model.mar.ComponentScanResult;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.PartialMatchIngredient;
import com.brivitra.clinical.model.mar.PartialMatchReason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComponentMatcher {

	/**
	 * Never null after construction, so the "*" loop in match can iterate without a check.
	 */
	private List<Ingredient> ingredients;
	
	public ComponentMatcher(List<Ingredient> ingredients) {
		// A null list becomes an empty one, so every later scan resolves to NotFound, or to
		// SelectedAll with an empty list.
		if(ingredients == null) {
			this.ingredients = new ArrayList<Ingredient>();
		} else {
			this.ingredients = ingredients;
		}
	}

	/** Filter the full list of partial matches based on the reason  */
	private List<PartialMatchIngredient> filterPartialMatches(List<PartialMatchIngredient> pmis, PartialMatchReason reason) {
		
		// Always returns a new list, empty when pmis is null, so callers can loop over it without
		// a null check; the input order is kept.
		List<PartialMatchIngredient> partialMatchResults = new ArrayList<>();
		
		if(pmis != null) {
			for(PartialMatchIngredient pmi : pmis) {
				
				if(pmi.getReason() == reason) {
					partialMatchResults.add(pmi);
				}
					
			}
		}
		
		return partialMatchResults;
	}
	
	/** Find an ingredient by ERX ID.
	 * 
	 * @param icERXID The ERX ID of the ingredient to find.
	 * @param alreadySelectedCheck If true, the match will be accepted if the ingredient is already selected.
	 * 								If false, the match will not be accepted if the ingredient is already selected.
	 * @return The matching ingredient record.
	 */
	private Ingredient findIngredient(String icERXID, boolean alreadySelectedCheck) {
		// The first ingredient in list order wins. Because selected ingredients are skipped when
		// alreadySelectedCheck is false, two ingredients sharing an ERX ID are claimed one after
		// the other: the first scan takes the first, the second scan takes the second, and a third
		// scan yields AlreadySelected.
		if(icERXID == null) return null;
		if(ingredients != null) {
			for(Ingredient i : ingredients) {
				if(icERXID.equals(i.getErxID()) && (alreadySelectedCheck || !i.isSelected())) {
					return i;
				}
			}
		}
		
		return null;
	}
	
	private ComponentResultData matchExactIngredients(OrderScanData orderScanData, boolean alreadySelectedCheck) {
	
		// Exact match
		String[] arrIcs = orderScanData.getIngredients() != null ? orderScanData.getIngredients().split(",") : null;
		// The ingredients string is a comma-separated list of ERX IDs tried in order. For example,
		// with "12,34" the code falls through to 34 only when no ingredient is found for 12; an
		// empty entry such as the middle of "12,,34" is skipped.
		if(arrIcs != null) {
			for(String icERXID : arrIcs) {
				if(!TextUtils.isEmpty(icERXID)) {
					Ingredient i = findIngredient(icERXID, alreadySelectedCheck);
					if(i != null) {
						ComponentScanResult res;
						// This pass runs only after the unselected pass failed for every ID, so
						// any hit here is an ingredient that was claimed earlier; it is reported
						// without changing it.
						if(alreadySelectedCheck) {
							res = ComponentScanResult.AlreadySelected;
						} else {
							res = ComponentScanResult.Selected;
							i.setSelected(true);
						}
						
						// The ID returned is the scanned entry that produced the match, not the
						// whole list.
						return new ComponentResultData(res, Collections.singletonList(i), icERXID);
					}
				}
			}
		}

		return null;
	}
	
	private ComponentResultData matchPartialIngredients(OrderScanData orderScanData, boolean alreadySelectedCheck, PartialMatchReason reason) {

		// Partial match : reason
		List<PartialMatchIngredient> strengthPartialMatches = filterPartialMatches(orderScanData.getPartialMatchIngredients(), reason);
		
		for(PartialMatchIngredient p : strengthPartialMatches) {
			
			// Always looks among unselected ingredients, even on the already-selected pass, so an
			// unclaimed partial match outranks a duplicate.
			Ingredient i = findIngredient(p.getErxID(),false);
			if(i != null) {
				// If the scanned product has a non-empty concentration, map the partial match to ConcentrationMismatch
				ComponentScanResult res = orderScanData.getAdditionalInfo() != null && !TextUtils.isEmpty(orderScanData.getAdditionalInfo().getConcentration()) ? 
											ComponentScanResult.ConcentrationMismatch 
											: ComponentScanResult.DoseMismatch;
				// A Custom partial match is treated as a full selection and claims the ingredient.
				if(reason == PartialMatchReason.Custom) {
					i.setSelected(true);
					res = ComponentScanResult.Selected;
				}
				
				return new ComponentResultData(res, Collections.singletonList(i), p.getErxID(), getProductFullName(orderScanData));
			}
		}
		
		// Runs only after no unselected ingredient matched any partial entry.
		if(alreadySelectedCheck) {
			// Unselected ingredients have been checked, now check for duplicates.
			
			for(PartialMatchIngredient p : strengthPartialMatches) {
				
				Ingredient i = findIngredient(p.getErxID(),true);
				if(i != null) {
					return new ComponentResultData(ComponentScanResult.AlreadySelected, Collections.singletonList(i), p.getErxID(), getProductFullName(orderScanData));
				}
			}
		
		}

		return null;
	}
	
	/**
	 * Returns null when the scan has no additional info; that null becomes the product name in the
	 * result.
	 */
	private String getProductFullName(OrderScanData orderScanData) {
		if(orderScanData.getAdditionalInfo() != null) {
			return orderScanData.getAdditionalInfo().getProductFullName();
		}
		
		return null;
	}
	
	/** Maps the scanned order data to a component scan result.
	 * 
	 * IMPORTANT NOTE - ingredients can only be selected once; a repeated scan yields AlreadySelected.
	 * 
	 * @param orderScanData The scanned data
	 * @return The component scan result.
	 */
	public ComponentResultData match(OrderScanData orderScanData) {		
		
		// A null scan gives NotFound and leaves every selection flag untouched.
		if(orderScanData == null) {
			return new ComponentResultData(ComponentScanResult.NotFound);
		}
		
		// "*" selects every ingredient
		if("*".equals(orderScanData.getIngredients())) {
			// Selects every ingredient, including ones already selected, and returns the whole
			// shared list.
			for(Ingredient i : ingredients) {
				i.setSelected(true);
			}
			return new ComponentResultData(ComponentScanResult.SelectedAll, ingredients);
		}
			
		// Exact match
		ComponentResultData res;
		
		// Every unselected tier runs before any already-selected tier. A scan that partly matches
		// an unselected ingredient and exactly matches a selected one therefore yields a mismatch
		// result rather than AlreadySelected.
		if( (res = matchExactIngredients (orderScanData, false)) != null ) return res;
			
		// Partial match : reason=strength
		if( (res = matchPartialIngredients(orderScanData, false, PartialMatchReason.StrengthMismatch)) != null ) return res;
		
		// Partial match : Reason = Custom
		if( (res = matchPartialIngredients(orderScanData, false, PartialMatchReason.Custom)) != null ) return res;
			
		// Return previously selected. 
		
		// Exact match
		if( (res = matchExactIngredients (orderScanData, true)) != null ) return res;
		
	
		// Partial match : reason=strength
		if( (res = matchPartialIngredients(orderScanData, true, PartialMatchReason.StrengthMismatch)) != null ) return res;
		
		// Partial match : Reason = Custom 
		if( (res = matchPartialIngredients(orderScanData, true, PartialMatchReason.Custom)) != null ) return res;
		// Not found

		return new ComponentResultData(ComponentScanResult.NotFound);
	}
	

}
