/*
 * One component of a result (a lab value such as potassium): its ID, its title and the short
 * title the collapsed results grid shows.
 */
package com.brivitra.clinical.solberen.command;

public class ResultComponent {
    public String ComponentID;
    public String ComponentTitle;
    public String AlternativeTitle;

    public String getComponentID() {
        return ComponentID;
    }

    public String getComponentTitle() {
        return ComponentTitle;
    }

    public String getAlternativeTitle() {
        return AlternativeTitle;
    }
}
