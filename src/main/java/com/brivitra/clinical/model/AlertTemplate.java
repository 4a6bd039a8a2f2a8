/*
 * An alert the server asks the client to show before a save (a pre-save check's alerts, a
 * specimen pre-save check's error details): its kind (hard stop or soft stop, and the buttons),
 * its severity, title and message.
 */
package com.brivitra.clinical.model;

import java.io.Serializable;

public class AlertTemplate implements Serializable {
    private AlertTemplateType _type;
    private AlertTemplateSeverity _severity;
    private String _title;
    private String _message;

    public AlertTemplateType getType() {
        return _type;
    }

    public void setType(AlertTemplateType value) {
        _type = value;
    }

    public AlertTemplateSeverity getSeverity() {
        return _severity;
    }

    public void setSeverity(AlertTemplateSeverity value) {
        _severity = value;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String value) {
        _title = value;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String value) {
        _message = value;
    }
}
