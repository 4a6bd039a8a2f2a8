/*
 * Serializable link in a chain of pre-save checks. checkFailed tests the session, due-time
 * defaults keyed by string and the pre-save response, and next returns the following step.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.mar.services.PreSaveCheck;
import com.brivitra.clinical.model.mar.MARSession;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public interface PreSaveCheckStep2 extends Serializable
{
    PreSaveCheckStep2 next();

    boolean checkFailed(MARSession session, Map<String, Date> dueDefaults, PreSaveCheck.Response result);
}
