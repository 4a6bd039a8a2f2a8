/*
 * The results a results grid shows: the resultings loaded so far (each later load adds to them),
 * and the components they hold, in the order first seen. A cell is one component's value in one
 * resulting. A load that brings nothing means no older results are left.
 */
package com.brivitra.clinical.solberen.view.adapter;

import com.brivitra.clinical.solberen.command.ResultComponent;
import com.brivitra.clinical.solberen.command.ResultValueCell;
import com.brivitra.clinical.solberen.command.Results;

import java.util.ArrayList;
import java.util.List;

public class ResultsModel {
    private final List<Results> results = new ArrayList<>();
    private final List<ResultComponent> components = new ArrayList<>();
    private boolean moreData = true;

    public void setResults(List<Results> newResults) {
        moreData = !newResults.isEmpty();
        for (Results result : newResults) {
            results.add(result);
            for (ResultComponent component : result.getComponents()) {
                if (indexOfComponent(component.getComponentID()) < 0) {
                    components.add(component);
                }
            }
        }
    }

    private int indexOfComponent(String componentId) {
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i).getComponentID().equals(componentId)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasMoreData() {
        return moreData;
    }

    public int getResultCount() {
        return results.size();
    }

    /** The components are the grid's columns of values. */
    public int getColumnCount() {
        return components.size();
    }

    public Results getResults(int index) {
        return results.get(index);
    }

    public List<ResultComponent> getComponents() {
        return components;
    }

    public ResultComponent getComponent(int index) {
        return components.get(index);
    }

    /** The value of the component at the given index in the given resulting; null when it has none. */
    public ResultValueCell getCell(int componentIndex, int resultIndex) {
        final String componentId = components.get(componentIndex).getComponentID();
        for (ResultValueCell cell : results.get(resultIndex).getResultValueCells()) {
            if (componentId.equals(cell.getComponentID())) {
                return cell;
            }
        }
        return null;
    }
}
