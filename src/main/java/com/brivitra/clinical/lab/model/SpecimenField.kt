/*
 * Names the fields of specimen info and maps each one to the string resource id of its label, with
 * an optional longer form.
 */
package com.brivitra.clinical.lab.model

import app.resource.ids.AppStrings
import java.io.Serializable

/**
 * Denotes the identity for a specimen info field.
 */
enum class SpecimenField : Serializable {
    DateTime,
    User,
    Department,
    DrawType,
    Source,
    Container,
    Comment;

    /**
     * The full flag only changes DateTime, User and Source; the other fields ignore it, and
     * Comment yields 0 instead of an AppStrings id.
     */
    fun getFieldName(full: Boolean = false): Int {
        return when (this) {
            DateTime -> if (full) AppStrings.dateTimeFullLabel else AppStrings.dateTimeLabel
            User -> if (full) AppStrings.userFullLabel else AppStrings.userLabel
            Department -> AppStrings.departmentLabel
            DrawType -> AppStrings.drawTypeLabel
            Source -> if (full) AppStrings.sourceFullLabel else AppStrings.sourceLabel
            Container -> AppStrings.containerLabel
            Comment -> 0
        }
    }
}
