/*
 * Works out what a row's sparkline draws from its points (each point: x, then one y per line):
 * how many points and lines, the average x step, the y range and the largest x; and sets the
 * warning bounds of each line.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.resources.flowsheets.SparklineEntity;

import java.util.ArrayList;
import java.util.List;

public final class Sparkline
{
    private Sparkline()
    {
    }

    public static void calculateSparklineProperties(SparklineEntity sparkline)
    {
        List<List<Double>> data = sparkline.data == null ? new ArrayList<List<Double>>() : sparkline.data;
        sparkline.numberOfPoints = data.size();
        sparkline.numberOfLines = data.isEmpty() ? 0 : data.get(0).size() - 1;
        sparkline.hasSufficientData = data.size() > 1;
        double smallest = Double.MAX_VALUE;
        double largest = -Double.MAX_VALUE;
        double largestX = -Double.MAX_VALUE;
        for (List<Double> point : data)
        {
            largestX = Math.max(largestX, point.get(0));
            for (int i = 1; i < point.size(); i++)
            {
                smallest = Math.min(smallest, point.get(i));
                largest = Math.max(largest, point.get(i));
            }
        }
        sparkline.smallestYValue = data.isEmpty() ? 0 : smallest;
        sparkline.largestYValue = data.isEmpty() ? 0 : largest;
        sparkline.largestXValue = data.isEmpty() ? 0 : largestX;
        sparkline.averageGap = data.size() < 2 ? 0
                : (data.get(data.size() - 1).get(0) - data.get(0).get(0)) / (data.size() - 1);
    }

    public static void setWarningMinsAndMaxes(SparklineEntity sparkline, List<Double> mins, List<Double> maxes)
    {
        sparkline.warningMins = mins;
        sparkline.warningMaxes = maxes;
    }
}
