/*
 * Binds a category administration field as a wrap-around group of chips, one per spinner choice,
 * with the admin's current value preselected. A tap clears every chip's selection and reports
 * either the tapped choice or null to QuickDocListener.onFieldValueChanged. This holder marks a
 * chip selected again only when bindContent runs. applyInteractive pushes the enabled state down through
 * every chip, and the label, lock and requirement views are handed to the base class.
 */
package com.brivitra.clinical.mar.medhome

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivitra.clinical.controls.ripple.RippleFactory
import com.brivitra.clinical.mar.MarIds
import com.brivitra.clinical.mar.MarLayouts
import com.brivitra.clinical.mar.medadmin.adminDetails.CategoryAdminDetail
import com.brivitra.model.CategoryValue
import com.google.android.flexbox.FlexboxLayout

class CategoryChipViewHolder(view: View) : BaseAdminFieldViewHolder<AdministrationTabsAdapter.CategoryDetailItem>(view) {

    private val labelView = view.findViewById<TextView>(MarIds.cellLabel)!!
    private val disabledIcon = view.findViewById<ImageView>(MarIds.disabled_icon)!!
    private val requirementIcon = view.findViewById<ImageView>(MarIds.requirement_icon)!!
    private val chipGroup = view.findViewById<FlexboxLayout>(MarIds.chipGroup)!!

    /**
     * Each choice is compared with this value using equals.
     */
    private fun selectedChoice(adminDetail: CategoryAdminDetail): CategoryValue? =
            adminDetail.admin.getProperty(adminDetail.fieldType) as CategoryValue?

    private fun clearSelection(group: ViewGroup) {
        (0 until group.childCount)
                .asSequence()
                .map { group.getChildAt(it) }
                .forEach { it.isSelected = false }
    }

    /**
     * Recurses into nested groups. For example, a chip's FrameLayout becomes disabled and
     * unclickable, and its TextView becomes disabled.
     */
    private fun setChildrenEnabled(group: ViewGroup, enabled: Boolean) {
        (0 until group.childCount)
                .asSequence()
                .map { group.getChildAt(it) }
                .forEach {
                    it.isEnabled = enabled
                    if (it is ViewGroup) {
                        it.isClickable = enabled
                        setChildrenEnabled(it, enabled)
                    }
                }
    }

    private fun bindChoices(adminDetail: CategoryAdminDetail, listener: AdministrationTabsAdapter.QuickDocListener) {
        // Rebinding replaces every chip, so a recycled row never keeps chips from an earlier
        // detail.
        chipGroup.removeAllViews()

        //each chip's id is its index in the spinner choices
        adminDetail.options.forEachIndexed { index, categoryValue ->
            val chipContainer =
                    LayoutInflater.from(chipGroup.context)
                            .inflate(MarLayouts.chipLayout, chipGroup, false) as FrameLayout
            val chip = chipContainer.findViewById<TextView>(MarIds.chipView)!!

            // On API 22 and below, the chip's background is a ripple drawable from RippleFactory.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                chip.background = RippleFactory.instance.createRippleDrawable(chipContainer.context)
            }
            chipGroup.addView(chipContainer)

            chip.text = categoryValue.title
            // For example, the third choice gets id 2.
            chip.id = index

            // The current value is read again for each chip, so exactly the chips equal to it
            // start out selected.
            if (categoryValue == selectedChoice(adminDetail)) {
                chipContainer.isSelected = true
            }

            chipContainer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Read before clearSelection, which resets it.
                    val currentlySelected = chipContainer.isSelected
                    clearSelection(chipGroup)

                    // Tapping the selected chip reports null, which clears the value; tapping any
                    // other chip reports that chip's choice from spinnerChoices.
                    val property = if (currentlySelected) null else adminDetail.options[index]
                    listener.onFieldValueChanged(adminDetail.fieldType, property)
                }
            })
        }
    }

    override fun getLabelView(): TextView {
        return labelView
    }

    override fun getLockIcon(): ImageView {
        return disabledIcon
    }

    override fun getRequirementIcon(): ImageView {
        return requirementIcon
    }

    override fun applyInteractive(interactive: Boolean) {
        super.applyInteractive(interactive)
        // The chips follow the base class's interactive state.
        setChildrenEnabled(chipGroup, interactive)
    }

    override fun bindContent(model: AdministrationTabsAdapter.CategoryDetailItem, listener: AdministrationTabsAdapter.QuickDocListener) {
        // Only the adminDetail and listener are used here; the chips are rebuilt from the
        // adminDetail on every bind.
        bindChoices(model.adminDetail, listener)
    }
}
