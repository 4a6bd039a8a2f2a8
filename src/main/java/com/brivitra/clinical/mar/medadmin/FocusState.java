/*
 * Immutable value holding a focus value of any type plus a focusable-in-touch-mode flag, with
 * value-based equality so two states built from equal inputs compare and hash alike.
 */
package com.brivitra.clinical.mar.medadmin;

import kotlin.jvm.internal.Intrinsics;

public final class FocusState<T> {

	private final T focus;
	private final boolean focusableInTouchMode;

	public FocusState(T focus, boolean focusableInTouchMode) {
		this.focus = focus;
		this.focusableInTouchMode = focusableInTouchMode;
	}

	public final T getFocus() {
		return focus;
	}

	public final boolean getFocusableInTouchMode() {
		return focusableInTouchMode;
	}

	@Override
	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof FocusState) {
				FocusState otherState = (FocusState) other;
				// Intrinsics.areEqual treats two null focus values as equal and otherwise defers
				// to the focus value's equals().
				if (Intrinsics.areEqual(this.focus, otherState.focus) && this.focusableInTouchMode == otherState.focusableInTouchMode) {
					return true;
				}

				return false;
			}

			return false;
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
		T focusValue = this.focus;
		// A null focus hashes as 0; e.g. a focus hash of 7 with the flag set gives 7*31+1 = 218.
		int result = (focusValue != null ? focusValue.hashCode() : 0) * 31;
		int focusableHash = this.focusableInTouchMode ? 1 : 0;

		return result + focusableHash;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FocusState(focus=");
		builder.append(this.focus);
		builder.append(", isFocusableInTouchMode=");
		builder.append(this.focusableInTouchMode);
		builder.append(")");
		return builder.toString();
	}
}
