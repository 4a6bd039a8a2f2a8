/*
 * Hosts the procedure search screen and returns the user's pick as an activity result. Callers
 * start it through createIntent with patient ID and DAT extras, and on resume it attaches a
 * ProcedureSearchFragment built from those extras. Each selection callback packs its result into a
 * new intent: a Procedure under result code 1, or a PrefListItem under result code 2. Because the
 * extra keys are private, callers must branch on the result code and read the value with
 * getProcedureExtra or getPrefListItemExtra.
 */
package com.brivitra.chargecapture.procedures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.brivitra.chargecapture.IdResources;
import com.brivitra.chargecapture.StringResources;
import com.brivitra.chargecapture.base.BaseActivity;
import com.brivitra.chargecapture.model.PrefListItem;
import com.brivitra.chargecapture.model.Procedure;
import com.brivitra.haiku.android.infrastructure.dialogs.RemoveAdminsCallbackTag;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ProcedureSearchActivity extends BaseActivity implements ProcedureSearchController.ProcedureSelectionListener
{
	private static final String PATIENT_ID = "epic.chargecapture.procedures.searchactivity.PATIENT_ID";
	private static final String PATIENT_DAT = "epic.chargecapture.procedures.searchactivity.PATIENT_DAT";
	private static final String PROCEDURE = "epic.chargecapture.procedures.searchactivity.procedure";
	private static final String PREFERENCE_LIST_ITEM = "epic.chargecapture.procedures.searchactivity.preflistitem";
	
	/**
	 * Retrieves the {@link PrefListItem} object from the {@link Intent} response.
	 * 
	 * @param data The data from the intent issued by the search.
	 * @return The {@link PrefListItem} extracted from the result, or null if none could be found.
	 */
	public static PrefListItem getPrefListItemExtra(Intent data)
	{
		// getSerializableExtra returns null when the key is absent, so for a result delivered with
		// code 1 (a Procedure) this returns null.
		return (PrefListItem)data.getSerializableExtra(PREFERENCE_LIST_ITEM);
	}
	
	/**
	 * Retrieves the {@link Procedure} object from the {@link Intent} response.
	 * 
	 * @param data The data from the intent issued by the search.
	 * @return The {@link Procedure} extracted from the result, or null if none could be found.
	 */
	public static Procedure getProcedureExtra(Intent data)
	{
		// Likewise null for a code 2 result, which carries only a PrefListItem.
		return (Procedure)data.getSerializableExtra(PROCEDURE);
	}
	
	/**
	 * Creates an intent to start this activity, passing the patient ID and patient DAT.
	 * 
	 * @param packageContext A context useful for creating the instance.
	 * @param patId The patient ID.
	 * @param patDat The patient DAT.
	 * @return The intent for starting this activity.
	 */
	public static Intent createIntent(Context packageContext, String patId, String patDat)
	{
		Intent intent = new Intent(packageContext, ProcedureSearchActivity.class);
		// These two string extras are read back in onResume to build the search fragment.
		intent.putExtra(PATIENT_ID, patId);
		intent.putExtra(PATIENT_DAT, patDat);
		return intent;
	}
	
	@Override
	protected void onInitViews(Bundle savedInstanceState)
	{
		super.onInitViews(savedInstanceState);
		
		LinearLayout layout = this.getSearchLayout();
		// When the base class provides no search layout, the hint and accessibility description
		// are simply not set.
		if (layout != null)
		{
			// Both casts assume the search layout contains these IDs with these widget types;
			// otherwise they throw.
			TextInputEditText editText = (TextInputEditText) layout.findViewById(IdResources.edittext_common);
			editText.setContentDescription(this.getString(StringResources.procedure_search_description));

			TextInputLayout hintlayout = (TextInputLayout) layout.findViewById(IdResources.layout_edittext);
			hintlayout.setHint(this.getString(StringResources.procedure_search_hint));

		}
	}

	@Override
	public void onProcedureSelected(Procedure item) 
	{
		Intent intent = new Intent();
		intent.putExtra(PROCEDURE, item);
		// Code 1 marks a procedure result, distinct from the code 2 used for preference items, so
		// the caller can tell which getter to use.
		this.setResult(1, intent);
		androidx.core.app.ActivityCompat.finishAfterTransition(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		this.attachFragment(ProcedureSearchFragment.class, new RemoveAdminsCallbackTag.Initializer<ProcedureSearchFragment>() 
		{
			@Override
			public void initialize(RemoveAdminsCallbackTag<ProcedureSearchFragment> request) 
			{
				// The fragment's patient values always come from the intent that launched this
				// activity, not from any saved state.
				request.setFragment(ProcedureSearchFragment.newInstance(ProcedureSearchActivity.this.getIntent().getStringExtra(PATIENT_ID), ProcedureSearchActivity.this.getIntent().getStringExtra(PATIENT_DAT)));
				request.setTag("searchFragment");
			}
		});
	}

	@Override
	public void onPreferenceItemSelected(PrefListItem item) 
	{
		Intent intent = new Intent();
		intent.putExtra(PREFERENCE_LIST_ITEM, item);
		// Code 2 marks a preference-list result, read with getPrefListItemExtra.
		this.setResult(2, intent);
		androidx.core.app.ActivityCompat.finishAfterTransition(this);
	}
}
