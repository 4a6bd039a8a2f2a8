/*
 * What a result note command carries: the results message it notes and its folder's type
 * definition.
 */
package com.brivitra.inbasket.results.resultnote.model;

import com.brivitra.inbasket.results.ResultsMessage;

import java.io.Serializable;

public class ResultNoteParameters implements Serializable {
    private final ResultsMessage message;
    private final String messageTypeDef;

    public ResultNoteParameters(ResultsMessage message, String messageTypeDef) {
        this.message = message;
        this.messageTypeDef = messageTypeDef;
    }

    public ResultsMessage getMessage() {
        return message;
    }
}
