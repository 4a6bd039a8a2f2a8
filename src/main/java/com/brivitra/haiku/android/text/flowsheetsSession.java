/*
 * The options a quick task opens the flowsheets page with: the task's flowsheet template, the
 * code and the instant the user chose (null for none).
 */
package com.brivitra.haiku.android.text;

import java.util.Date;

public class flowsheetsSession extends OpenPatientUriParser.Options {
    private String flowsheetTemplate;
    private String code;
    private Date instant;

    public void setFlowsheetTemplate(String flowsheetTemplate) {
        this.flowsheetTemplate = flowsheetTemplate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInstant(Date instant) {
        this.instant = instant;
    }
}
