/*
 * Holds a heading string as a ProblemTypeHolder of the PROBLEM_PRIORITY_LABEL view type, so label
 * rows can sit among problem rows in one list.
 */
package app.careplan.fragments;

import com.brivitra.clinical.careplan.reusableUIcomponents.ProblemTypeHolder;
import com.brivitra.clinical.careplan.reusableUIcomponents.ProblemViewType;

public class PriorityLabelItem extends ProblemTypeHolder{

    private String label;

    public PriorityLabelItem(String label) {
        super(ProblemViewType.PROBLEM_PRIORITY_LABEL);
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
}
