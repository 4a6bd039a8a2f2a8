/*
 * The recent values of one flowsheet row for its sparkline: the points (each an x then one y per
 * line), their count and average x gap, the y range, each line's warning limits and the start
 * time; hasSufficientData says whether there is enough to draw.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

import java.util.Date;
import java.util.List;

public final class SparklineEntity extends Entity
{
    public boolean hasSufficientData;
    public List<List<Double>> data;
    public int numberOfPoints;
    public int numberOfLines;
    public double averageGap;
    public double smallestYValue;
    public double largestYValue;
    public double largestXValue;
    public List<Double> warningMins;
    public List<Double> warningMaxes;
    public Date startTime;
}
