/*
 * Contract for any widget that can show and edit a bound DataEntry.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.mar.dataentry.DataEntry;

public interface QuestionInputView {
    <T extends DataEntry> void bind(T t);
}
