/*
 * An entry of the patient's problem list, as a best practice advisory offers it for action.
 */
package com.brivitra.model.clinical.diagnosis;

import java.io.Serializable;

public class Problem implements Serializable {
}
