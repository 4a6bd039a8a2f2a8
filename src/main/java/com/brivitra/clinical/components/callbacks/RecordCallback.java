/*
 * Callback that accepts a Record and is also handed ProblemRequest updates through onUpdate.
 */
package com.brivitra.clinical.components.callbacks;

import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

public interface RecordCallback extends ValueCallback<Record> {

    void accept(Record record);

    void onUpdate(ProblemRequest problemRequest);
}
