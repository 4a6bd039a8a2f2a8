/*
 * Reply of the flowsheet save service: its messages, the LDA a save created and a lock error.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import java.util.List;


public class SaveDataResponse {
    public List<SaveDataMessage> Messages;
    public String LdaID;
    public String LdaDescription;
    public String LockErr;
}
