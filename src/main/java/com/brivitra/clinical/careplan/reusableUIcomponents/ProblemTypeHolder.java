/*
 * Keeps only the integer value of a ProblemViewType; a null type throws at construction.
 */
package com.brivitra.clinical.careplan.reusableUIcomponents;

public class ProblemTypeHolder {
    int value;

    public ProblemTypeHolder(ProblemViewType type){
        this.value = type.getValue();
    }
    public int getValue() {
        return this.value;
    }
}
