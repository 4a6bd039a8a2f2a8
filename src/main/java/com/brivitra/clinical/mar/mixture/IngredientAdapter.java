/*
 * Shows a mixture's ingredients as checkbox rows with optional dose and amount lines, and sends
 * every row tap or checkbox change to one selection listener rather than changing selection
 * itself. The adapter only reads isSelected from the shared Ingredient list; the listener decides
 * and writes the new state, and the rows show it after a rebind.
 */
package com.brivitra.clinical.mar.mixture;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.mar.Ingredient;

import java.util.List;

public class IngredientAdapter extends RecyclerView.Adapter<IngredientAdapter.IngredientViewHolder>
{
	/**
	 * The caller's list object itself, so selection changes the listener makes on its items appear
	 * on the next bind.
	 */
	private final List<Ingredient> ingredients;
	/**
	 * Optional; while null, taps do nothing and a checkbox change is reverted to the stored
	 * selection.
	 */
	private IngredientSelectionListener listener;

	public IngredientAdapter(List<Ingredient> ingredients)
	{
		this.ingredients = ingredients;
	}

	/**
	 * The click handler reads the holder's adapter position when tapped, not the position passed
	 * here.
	 */
	@Override
	public void onBindViewHolder(final IngredientViewHolder holder, int position)
	{
		(holder.itemView).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int adapterPosition = holder.getAdapterPosition();

				if(adapterPosition != RecyclerView.NO_POSITION)
				{
					toggleIngredient(adapterPosition);
				}
			}
		});

		Ingredient i = ingredients.get(position);

		holder.selectBox.setChecked(i.isSelected());
		holder.nameText.setText(i.getMedName());

		// Visibility is set in both branches so a rebound row never keeps the previous state; an
		// empty dose or amount hides its line.
		if(TextUtils.isEmpty(i.getAdminDose()))
		{
			holder.doseText.setVisibility(View.GONE);
		}
		else
		{
			holder.doseText.setVisibility(View.VISIBLE);
			holder.doseText.setText(String.format("%s: %s", holder.itemView.getContext().getString(MarStrings.adminDoseLabel), i.getAdminDose()));
		}

		if(TextUtils.isEmpty(i.getAdminAmount()))
		{
			holder.amountText.setVisibility(View.GONE);
		}
		else
		{
			holder.amountText.setVisibility(View.VISIBLE);
			holder.amountText.setText(String.format("%s: %s", holder.itemView.getContext().getString(MarStrings.adminAmountLabel),i.getAdminAmount()));
		}
	}

	/**
	 * Passes the ingredient at the given position to the listener, if set, and returns it so the
	 * caller can read its possibly changed selection.
	 */
	private Ingredient toggleIngredient(int containsCurrentScanIngredient)
	{
		Ingredient i = ingredients.get(containsCurrentScanIngredient);

		if(listener != null && containsCurrentScanIngredient < this.getItemCount())
		{
			listener.onIngredientSelected(i);
		}

		return i;
	}

	@Override
	public IngredientViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View row = inflater.inflate(MarLayouts.ingredientRow, parent, false);

		return new IngredientViewHolder(row);
	}

	public void setListener(IngredientSelectionListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getItemCount()
	{
		return this.ingredients.size();
	}

	protected class IngredientViewHolder extends RecyclerView.ViewHolder
	{
		public final CheckBox selectBox;
		public final TextView nameText, doseText, amountText;

		public IngredientViewHolder(View view)
		{
			super(view);

			selectBox = (CheckBox) view.findViewById(MarIds.ingredientCheckBox);
			selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean currentSelectedValue)
				{
					int adapterPosition = getAdapterPosition();
					if(adapterPosition == RecyclerView.NO_POSITION)
					{
						return;
					}
					Ingredient ingredientEvent = ingredients.get(adapterPosition);

					// Acts only when the box disagrees with the model; the setChecked below then
					// re-enters with matching values and stops, and it reverts the box when the
					// listener left the selection unchanged.
					if (currentSelectedValue != ingredientEvent.isSelected())
					{
						// Keep the checkbox in line with the selection stored in the MAR model.
						Ingredient ingredient = toggleIngredient(adapterPosition);
						compoundButton.setChecked(ingredient.isSelected());
					}
				}
			});

			nameText = (TextView) view.findViewById(MarIds.ingredientNameText);
			doseText = (TextView) view.findViewById(MarIds.ingredientDoseText);
			amountText = (TextView) view.findViewById(MarIds.ingredientAmountText);

			// Holders are never recycled, so each keeps the view it was created with.
			this.setIsRecyclable(false);
		}
	}

	public interface IngredientSelectionListener
	{
		void onIngredientSelected(Ingredient ingredient);
	}
}
