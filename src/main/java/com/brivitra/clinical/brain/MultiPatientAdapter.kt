/*
 * Lists patients in a RecyclerView under a header that shows the current and next interval start
 * times. Each row is a multi-patient cell bound from a PatientCellViewModel. The owner supplies
 * the ShiftSchedule passed to each view model. The adapter adds a divider decoration while
 * attached and removes it on detach.
 */
package com.brivitra.clinical.brain

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.clinical.brain.model.ShiftSchedule
import com.brivitra.clinical.brain.view.ListDividerDecoration
import com.brivitra.clinical.brain.viewmodel.CellType
import com.brivitra.clinical.brain.viewmodel.PatientCellViewModel
import com.brivitra.clinical.brain.viewmodel.PatientViewHolder
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource
import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter
import com.brivitra.patientmanagement.patientlist.adapter.SimplePatientListAdapter
import com.brivitra.patientmanagement.patientlist.model.PatientListModel

internal class MultiPatientAdapter(
	owner: MultiPatientOwner,
	node: PatientListModel,
	readOnly: Boolean,
	private val currentIntervalStartTime: String,
	private val nextIntervalStartTime: String,
	openPatientSource: OpenPatientSource
) : SimplePatientListAdapter(owner, node, readOnly, openPatientSource) {

	/**
	 * If the owner does not implement this interface, getOwner returns null and rows are bound
	 * with a null schedule.
	 */
	interface MultiPatientOwner : PatientListAdapter.PatientListAdapterListener {
		fun getBrainContext(): ShiftSchedule
	}
	class MultiPatientViewHolder(
		val binding: PatientViewHolder
	) : RecyclerView.ViewHolder(binding.view)

	override fun getLayoutId(): Int =
		LayoutIds.multi_patient_list

	/**
	 * Kept so the same decoration instance added on attach can be removed on detach.
	 */
	private var itemDecoration: ListDividerDecoration? = null

	override fun getOwner(): MultiPatientOwner? {
		return super.getOwner() as? MultiPatientOwner
	}
	override fun bindHeader(header: View) {
		if (node == null)
			return

		header.findViewById<TextView>(IconIds.header_title)?.setText(StringIds.multi_patient_header)
		header.findViewById<TextView>(IconIds.current_interval)?.text = currentIntervalStartTime
		header.findViewById<TextView>(IconIds.next_interval)?.text = nextIntervalStartTime
	}

	/**
	 * Adding a decoration on each attach without removing it on detach would stack duplicate
	 * dividers.
	 */
	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)

		val decoration = ListDividerDecoration(context)
		recyclerView.addItemDecoration(decoration)
		itemDecoration = decoration
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		bindPatient(holder as MultiPatientViewHolder, position)
	}

	/**
	 * viewType is ignored because every row is a multi-patient cell, which is why onBindViewHolder
	 * can cast the holder.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(context)
		val viewHolder = CellType.create(CellType.MultiPatient, inflater, parent) as PatientViewHolder
		return MultiPatientViewHolder(viewHolder)
	}
	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		super.onDetachedFromRecyclerView(recyclerView)

		itemDecoration?.let { recyclerView.removeItemDecoration(it) }
		itemDecoration = null
	}
	/**
	 * setStatusIcons writes into the view model's tooltip builder first. A non-empty tooltipText
	 * then replaces that content, so the view model's text wins over the status-icon text.
	 */
	private fun bindPatient(holder: MultiPatientViewHolder, position: Int) {
		val node = node ?: return

		val patient = node.patients[position]
		val brainContext = getOwner()?.getBrainContext()
		val matchInfo = node.matchInfo
		val context = context
		val viewModel = PatientCellViewModel(patient, matchInfo, brainContext, context)
		setStatusIcons(patient, holder.binding.statusIcons, viewModel.tooltipBuilder)
		if (!TextUtils.isEmpty(viewModel.tooltipText)) {
			viewModel.tooltipBuilder.clear()
			viewModel.tooltipBuilder.append(viewModel.tooltipText)
		}
		setupHolderTooltip(holder, viewModel.tooltipBuilder)
		holder.binding.bind(viewModel)
	}
}
