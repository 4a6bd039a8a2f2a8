/*
 * Why a scanned product matches an ingredient only in part: another strength, or a match the
 * site set up (custom), which counts as a full selection.
 */
package com.brivitra.clinical.model.mar;

public enum PartialMatchReason {
    StrengthMismatch,
    Custom
}
