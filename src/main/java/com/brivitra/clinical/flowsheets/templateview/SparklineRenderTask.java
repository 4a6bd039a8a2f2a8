/*
 * Draws one or more data lines as a sparkline bitmap on a background thread. Callers set size,
 * stroke widths, colors, band texture and x/y ranges through the setters, then execute with a
 * SparklineEntity. doInBackground splits its rows into segments wherever x jumps too far and turns
 * each line's y values into ValueStatus points. It classifies those points against that line's
 * warning bounds and inserts points where the line crosses a bound, then paints textured bands
 * over the gaps and draws each line. setLineColors replaces all paints, so call it before
 * setStrokeWidths; setSize and setStrokeWidths each recompute the plot area.
 */
package com.brivitra.clinical.flowsheets.templateview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;

import com.brivitra.haiku.resources.flowsheets.SparklineEntity;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SparklineRenderTask extends AsyncTask<SparklineEntity, Void, Bitmap>
{
    /**
     * Line paints stroke the pieces between points, and point paints draw segments that hold a
     * single point; abnormal paints are used for any piece outside a warning bound.
     */
    private Paint normalLinePaint;
    private Paint abnormalLinePaint;
    private Paint normalPointPaint;
    private Paint abnormalPointPaint;
    /**
     * Only created by setBandTexture, so that setter has to run before a render with sufficient
     * data reaches drawGapBands.
     */
    private Paint bandPaint;
    /**
     * The data ranges mapped onto the plot area by toCanvasX and toCanvasY; stored by setXRange
     * and setYRange.
     */
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private int width;
    private int height;
    /**
     * Inset on every side so half of the widest stroke at the plot edge still lands inside the
     * bitmap; plotHeight and plotWidth are the size minus twice this inset.
     */
    private float padding;
    private float plotHeight;
    private float plotWidth;

    /**
     * Default paints exist from the start so setStrokeWidths can be called before setLineColors
     * without a null paint; padding starts at zero until setStrokeWidths sets it.
     */
    public SparklineRenderTask ()
    {
        super();
        padding = 0;
        normalLinePaint = new Paint();
        abnormalLinePaint = new Paint();
        normalPointPaint = new Paint();
        abnormalPointPaint = new Paint();
    }

    //Returns a list of segments separated by gaps in the sparkline
    private List<List<List<Double>>> splitByGaps (SparklineEntity entity)
    {
        // A gap is any x step larger than four average steps; with averageGap 2 the threshold is
        // 8, so xs 0, 3, 5, 20, 22 split into [0, 3, 5] and [20, 22].
        double threshold = entity.averageGap * 4;
        List<List<List<Double>>> segments = new ArrayList<>();
        List<List<Double>> currentSegment = new ArrayList<>();

        // The first row is compared against x = 0; if that already counts as a gap, the
        // still-empty current segment is not added.
        List<Double> previousPoint = new ArrayList<>(Collections.nCopies(entity.numberOfLines + 1, 0.0));

        for (int i = 0; i < entity.numberOfPoints; i++)
        {
            List<Double> point = entity.data.get(i);

            // Only a forward step larger than the threshold splits; a step back in x gives a
            // negative difference and never does.
            if (point.get(0) - previousPoint.get(0) > threshold)
            {
                if (!currentSegment.isEmpty()) { segments.add(currentSegment); }
                currentSegment = new ArrayList<>();
            }
            currentSegment.add(point);

            previousPoint = point;
        }
        // Segments are added only when non-empty, which insertCrossings relies on when it reads
        // get(0) of every segment.
        if (!currentSegment.isEmpty()) { segments.add(currentSegment); }

        return segments;
    }

    //Classify a point as normal or abnormal
    private void classifyPoint (ValueStatus point, double max, double min)
    {
        // Compares the y value kept in limit; a value exactly equal to max or min counts as
        // NORMAL.
        if (point.limit > max)
        {
            point.status = ValueStatus.Level.ABNORMAL_HIGH;
        }
        else if (point.limit < min)
        {
            point.status = ValueStatus.Level.ABNORMAL_LOW;
        }
        else
        {
            point.status = ValueStatus.Level.NORMAL;
        }
    }

    //Adds intersection points between the segments and the warning lines
    private void insertCrossings (List<List<List<ValueStatus>>> pointSeries, SparklineEntity entity)
    {
        // Each line is checked against its own bounds, taken at the same index from warningMaxes
        // and warningMins.
        for (int lineNumber = 0; lineNumber < entity.numberOfLines; lineNumber++)
        {
            double max = entity.warningMaxes.get(lineNumber);
            double min = entity.warningMins.get(lineNumber);
            List<List<ValueStatus>> segments = pointSeries.get(lineNumber);

            for (int segmentNumber = 0; segmentNumber < segments.size(); segmentNumber++)
            {
                List<ValueStatus> segment = segments.get(segmentNumber);

                // classifyPoint writes into these same ValueStatus objects, so a segment with no
                // status change stays in place but still ends up classified.
                ValueStatus previousPoint = segment.get(0);
                boolean addCrossings = false;
                List<ValueStatus> newSegment = new ArrayList<>();

                classifyPoint(previousPoint, max, min);
                newSegment.add(previousPoint);

                for (int pointNumber = 1; pointNumber < segment.size(); pointNumber++)
                {
                    ValueStatus point = segment.get(pointNumber);
                    classifyPoint(point, max, min);

                    if (previousPoint.status != point.status)
                    {
                        // Both crossings are built for any status change. For example, from (x 0,
                        // y 10) to (x 2, y 20) with max 15 the upper crossing is at x 1, y 15.
                        // Crossings are marked NORMAL because they lie on a bound.
                        ValueStatus upperCrossing = new ValueStatus(interpolateX(previousPoint, point, max), max);
                        upperCrossing.status = ValueStatus.Level.NORMAL;
                        ValueStatus lowerCrossing = new ValueStatus(interpolateX(previousPoint, point, min), min);
                        lowerCrossing.status = ValueStatus.Level.NORMAL;

                        // Crossings are added in the order the line meets them: a fall from high
                        // to low passes max before min, and a rise from low to high passes min
                        // before max.
                        switch (previousPoint.status)
                        {
                            case ABNORMAL_HIGH:
                                // A crossing that equals an endpoint is not added, so a point
                                // already on the bound is not doubled.
                                if (!upperCrossing.equals(point) && !upperCrossing.equals(previousPoint))
                                {
                                    newSegment.add(upperCrossing);
                                }
                                if (point.status == ValueStatus.Level.ABNORMAL_LOW)
                                {
                                    if (!lowerCrossing.equals(point) && !lowerCrossing.equals(point))
                                    {
                                        newSegment.add(lowerCrossing);
                                    }
                                }
                                break;
                            case ABNORMAL_LOW:
                                if (!lowerCrossing.equals(point) && !lowerCrossing.equals(point))
                                {
                                    newSegment.add(lowerCrossing);
                                }
                                if (point.status == ValueStatus.Level.ABNORMAL_HIGH &&
                                    !upperCrossing.equals(point) && !upperCrossing.equals(previousPoint))
                                {
                                    newSegment.add(upperCrossing);
                                }
                                break;
                            // Here the previous point is NORMAL, so the current point must be
                            // either above max or below min.
                            default:
                                if (point.status == ValueStatus.Level.ABNORMAL_HIGH)
                                {
                                    if (!upperCrossing.equals(point) && !upperCrossing.equals(previousPoint))
                                    {
                                        newSegment.add(upperCrossing);
                                    }
                                }
                                else
                                {
                                    if (!lowerCrossing.equals(point) && !lowerCrossing.equals(previousPoint))
                                    {
                                        if (!lowerCrossing.equals(point))
                                        {
                                            newSegment.add(lowerCrossing);
                                        }
                                    }
                                }
                                break;
                        }
                        addCrossings = true;
                    }

                    newSegment.add(point);
                    previousPoint = point;
                }

                // The segment is replaced only when at least one status change was found.
                if (addCrossings)
                {
                    segments.set(segmentNumber, newSegment);
                }
            }
        }
    }

    private void drawSegments (Canvas canvas, List<List<ValueStatus>> segments)
    {
        // Each segment is drawn separately, so no line joins the last point of one segment to the
        // first point of the next.
        for (int i = 0; i < segments.size(); i++)
        {
            List<ValueStatus> segment = segments.get(i);

            if (segment.size() > 1)
            {
                for (int j = 1; j < segment.size(); j++)
                {
                    ValueStatus point = segment.get(j);
                    ValueStatus previousPoint = segment.get(j - 1);

                    // A pair with different statuses gets the abnormal paint, and so does a pair
                    // that is abnormal at both ends. With inserted crossings, high then crossing
                    // draws abnormal, and crossing then normal draws normal, so only the part
                    // beyond the bound is colored abnormal.
                    if (previousPoint.status != point.status)
                    {
                        canvas.drawLine(toCanvasX(previousPoint.value),
                                         toCanvasY(previousPoint.limit),
                                         toCanvasX(point.value),
                                         toCanvasY(point.limit),
                                         abnormalLinePaint);
                    }
                    else if (point.isNormal())
                    {
                        canvas.drawLine(toCanvasX(previousPoint.value),
                                         toCanvasY(previousPoint.limit),
                                         toCanvasX(point.value),
                                         toCanvasY(point.limit),
                                         normalLinePaint);
                    }
                    else
                    {
                        canvas.drawLine(toCanvasX(previousPoint.value),
                                         toCanvasY(previousPoint.limit),
                                         toCanvasX(point.value),
                                         toCanvasY(point.limit),
                                         abnormalLinePaint);
                    }
                }
            }
            else
            {
                // A segment with one point has no neighbor to join, so it is drawn as a dot whose
                // paint depends on that point's status.
                ValueStatus point = segment.get(0);
                if (point.isNormal())
                {
                    canvas.drawPoint((float)toCanvasX(point.value), toCanvasY(point.limit), normalPointPaint);
                }
                else
                {
                    canvas.drawPoint((float)toCanvasX(point.value), toCanvasY(point.limit), abnormalPointPaint);
                }
            }
        }
    }

    //Fills the gaps between multi-point segments with the band texture
    private void drawGapBands (Canvas canvas, List<List<List<Double>>> segments)
    {
        // Starts at the plot's left edge, so a first segment that begins after minX leaves a band
        // before it.
        float previousPosition = padding;
        for (int i = 0; i < segments.size(); i++)
        {
            List<List<Double>> segment = segments.get(i);
            float segmentStart = toCanvasX(segment.get(0).get(0));
            // Single-point segments do not move previousPosition, so they stay inside the
            // surrounding band.
            if (segment.size() > 1)
            {
                if (previousPosition != segmentStart)
                {
                    // Bands span the whole bitmap height, not just the plot area.
                    canvas.drawRect(previousPosition, 0, segmentStart, canvas.getHeight(), bandPaint);
                }
                previousPosition = toCanvasX(segment.get(segment.size() - 1).get(0));
            }
        }
        // A trailing band runs from the end of the last multi-point segment to maxX.
        float segmentEnd = toCanvasX(maxX);
        if (previousPosition != segmentEnd)
        {
            canvas.drawRect(previousPosition, 0, segmentEnd, canvas.getHeight(), bandPaint);
        }
    }

    /**
     * Solves the straight line through the two points for the x where it reaches y: slope from the
     * y difference over the x difference, intercept from point1, then x = (y − intercept) / slope.
     */
    private double interpolateX (ValueStatus point1, ValueStatus point2, double y)
    {
        double slope = (point2.limit - point1.limit) / (point2.value - point1.value);
        return (y - (point1.limit - slope * point1.value)) / slope;
    }

    //Transforms the list of segments into a list of lines
    private List<List<List<ValueStatus>>> toPointSeries (List<List<List<Double>>> segments, SparklineEntity entity)
    {
        List<List<List<ValueStatus>>> output = new ArrayList<>();

        // Starts at 1 because index 0 of each row holds x; line n of the data lands at output
        // index n − 1.
        for (int line = 1; line <= entity.numberOfLines; line++) {
            List<List<ValueStatus>> lineSegments = new ArrayList<>();

            for (int segment = 0; segment < segments.size(); segment++) {
                List<ValueStatus> lineSegment = new ArrayList<>();

                List<List<Double>> inputSegment = segments.get(segment);

                for (int point = 0; point < inputSegment.size(); point++) {
                    List<Double> inputPoint = inputSegment.get(point);

                    double x = inputPoint.get(0);
                    double y = inputPoint.get(line);
                    ValueStatus newPoint = new ValueStatus(x, y);

                    lineSegment.add(newPoint);
                }

                lineSegments.add(lineSegment);
            }

            output.add(lineSegments);
        }

        return output;
    }

    private float toCanvasX (double x)
    {
        // Linear map from [minX, maxX] onto the plot width: with minX 0, maxX 10, plotWidth 100
        // and padding 2, x 5 gives 52.
        return (float)(plotWidth * (x - minX) / (maxX - minX)) + padding;
    }

    private float toCanvasY (double y)
    {
        // Flipped because canvas y grows downward: with minY 0, maxY 10, plotHeight 100 and
        // padding 2, y 10 gives 2 and y 0 gives 102. A flat range puts every point at mid-height.
        return (maxY == minY) ? height / 2 : (float)(plotHeight - (y - minY) * plotHeight / (maxY - minY)) + padding;
    }

    @Override
    protected Bitmap doInBackground(SparklineEntity... sparklineEntities)
    {
        // Only the first entity passed to execute is rendered.
        SparklineEntity data = sparklineEntities[0];
        // The bitmap is always returned; without sufficient data it stays blank.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (data.hasSufficientData)
        {
            //Separate the data into gap-separated segments and convert y-values into warning values
            List<List<List<Double>>> segments = splitByGaps(data);
            List<List<List<ValueStatus>>> pointSeries = toPointSeries(segments, data);
            insertCrossings(pointSeries, data);

            Canvas canvas = new Canvas(bitmap);

            // Bands are painted first so the lines and dots are drawn over them.
            drawGapBands(canvas, segments);

            for (List<List<ValueStatus>> segmentedLine : pointSeries) {
                drawSegments(canvas, segmentedLine);
            }
        }
        return bitmap;
    }

    public void setLineColors (int normalColor, int abnormalColor)
    {
        normalLinePaint = new Paint();
        normalLinePaint.setColor(normalColor);
        normalLinePaint.setAntiAlias(true);
        // Round caps soften the joints between line pieces; the square caps below make a lone
        // point a square dot.
        normalLinePaint.setStrokeCap(Paint.Cap.ROUND);
        abnormalLinePaint = new Paint();
        abnormalLinePaint.setColor(abnormalColor);
        abnormalLinePaint.setAntiAlias(true);
        abnormalLinePaint.setStrokeCap(Paint.Cap.ROUND);
        normalPointPaint = new Paint();
        normalPointPaint.setColor(normalColor);
        normalPointPaint.setAntiAlias(true);
        normalPointPaint.setStrokeCap(Paint.Cap.SQUARE);
        abnormalPointPaint = new Paint();
        abnormalPointPaint.setColor(abnormalColor);
        abnormalPointPaint.setAntiAlias(true);
        abnormalPointPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void setBandTexture (Resources resources, int id)
    {
        Bitmap bandTexture = BitmapFactory.decodeResource(resources, id);
        // The texture repeats along both axes, so a band of any size is filled.
        BitmapShader bandShader = new BitmapShader(bandTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bandPaint = new Paint();
        bandPaint.setStyle(Paint.Style.FILL);
        bandPaint.setShader(bandShader);
    }

    public void setStrokeWidths(int normalWidth, int abnormalWidth)
    {
        normalLinePaint.setStrokeWidth(normalWidth);
        abnormalLinePaint.setStrokeWidth(normalWidth);
        normalPointPaint.setStrokeWidth(abnormalWidth);
        abnormalPointPaint.setStrokeWidth(abnormalWidth);
        // The widths are ints, so the division is integer division: widths 3 and 5 give padding 2.
        padding = Math.max(normalWidth, abnormalWidth) / 2;
        plotHeight = height - (2 * padding);
        plotWidth = width - (2 * padding);
    }

    public void setSize (int width, int height)
    {
        this.width = width;
        this.height = height;
        // Uses the current padding, so this works whether it is called before or after
        // setStrokeWidths.
        plotHeight = height - (2 * padding);
        plotWidth = width - (2 * padding);
    }

    public void setXRange (double minX, double maxX)
    {
        // The range must be strictly increasing, because toCanvasX divides by maxX − minX.
        if (minX >= maxX)
        {
            throw new InvalidParameterException("The minimum x value must be smaller than the maximum x value.");
        }
        this.minX = minX;
        this.maxX = maxX;
    }

    public void setYRange (double minY, double maxY)
    {
        // Equal bounds are accepted here, because toCanvasY handles a flat range by centering.
        if (minY > maxY)
        {
            throw new InvalidParameterException("The minimum y value must be smaller than the maximum y value.");
        }
        this.minY = minY;
        this.maxY = maxY;
    }
}
