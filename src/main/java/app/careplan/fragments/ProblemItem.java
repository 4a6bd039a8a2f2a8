/*
 * Wraps a ProblemEntity as a list entry of the PROBLEM view type, so one list of ProblemTypeHolder
 * items can mix problem rows with other row kinds.
 */
package app.careplan.fragments;

import com.brivitra.clinical.careplan.reusableUIcomponents.ProblemTypeHolder;
import com.brivitra.clinical.careplan.reusableUIcomponents.ProblemViewType;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;

public class ProblemItem extends ProblemTypeHolder{

	private ProblemEntity problem;

	public ProblemItem(ProblemEntity problem) {
		super(ProblemViewType.PROBLEM);
		this.problem = problem;
	}

	public ProblemEntity getProblem() {
		return this.problem;
	}
}
