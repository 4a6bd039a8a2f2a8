/*
 * Shows one sparkline chart with its value labels and a cursor that marks the current column's
 * time. bindSparkline sets up a SparklineRenderTask with a value range, colors, sizes and a time
 * range, runs it, and puts the finished bitmap into the image view. It then places the cursor over
 * that same time range. Because the cursor is placed only while binding, setCurrentColumnInstant
 * must come before bindSparkline for the cursor to appear.
 */
package com.brivitra.clinical.flowsheets.templateview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.infrastructure.DateUtils2;
import com.brivitra.haiku.resources.flowsheets.SparklineEntity;

import java.util.Calendar;
import java.util.Date;

import app.core.graphics.ColorUtils;

public class SparklinesView extends LinearLayout {

    private TextView primaryLabel;
    private View cursorView;
    private TextView singleLabel;
    private TextView secondaryLabel;
    private ImageView chartImage;
    /**
     * -1 means unset; positionCursor hides the cursor for any value that is not above zero.
     */
    private double currentColumnTime = -1;
    private int chartWidth;
    private float plotWidth;
    private float padding;
    private int cursorWidth;

    public SparklinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds2.sparklinesView, this);
        primaryLabel = findViewById(ViewIds.sparklineLowLabel);
        secondaryLabel = findViewById(ViewIds.sparklineHighLabel);
        singleLabel = findViewById(ViewIds.sparklineSingleLabel);
        chartImage = findViewById(ViewIds.sparklineImage);
        cursorView = findViewById(ViewIds.sparklineCursor);

        chartWidth = getResources().getDimensionPixelSize(DimenRes.sparklineWidth);
        cursorWidth = getResources().getDimensionPixelSize(DimenRes.sparklineCursorWidth);

        // plot area is inset by half a point on each side
        padding = getResources().getDimensionPixelSize(DimenRes.sparklinePointSize)/2;
        // The point size is halved with integer division before widening; e.g. a 9 px point gives
        // a padding of 4 and a plotWidth of chartWidth minus 8.
        plotWidth = chartWidth - 2*padding;
    }

    private void positionCursor(double minVal, double maxVal) {
        if (currentColumnTime > 0) {
            // Maps the time linearly onto the plot area, then centers the cursor on it; e.g. range
            // 0–100, plotWidth 200, padding 4 and cursorWidth 6 put time 50 at pos 104 and x 101.
            float pos = (float) ((currentColumnTime - minVal) * plotWidth / (maxVal - minVal));
            pos += padding ;
            // A time outside the range lands outside the padded plot area and hides the cursor
            // rather than drawing it past the chart's edge.
            if (pos >= padding && pos <= chartWidth - padding) {
                cursorView.setX(Math.round(pos - cursorWidth / 2));
                cursorView.setVisibility(VISIBLE);
            } else {
                cursorView.setVisibility(GONE);
            }
        } else {
            cursorView.setVisibility(GONE);
        }
    }

    private static double toTimeKey( Date d ) {
        Calendar time = Calendar.getInstance();
        time.setTime( d );
        // The formatted key is parsed as a number so times can be scaled along the x axis; a key
        // that is not numeric throws NumberFormatException.
        String key = DateUtils2.formatTimeKey( time );
        return Double.parseDouble( key );
    }

    public void bindSparkline( SparklineEntity sparkline ) {
        SparklineRenderTask renderTask = new SparklineRenderTask() {

            @Override
            protected void onPostExecute(Bitmap result) {
                chartImage.setImageBitmap(result);
            }

        };

        // Without enough data nothing is rendered, and the image and cursor keep whatever they
        // showed before.
        if (sparkline.hasSufficientData) {
            renderTask.setYRange(sparkline.smallestYValue,
                    sparkline.largestYValue);
            renderTask.setBandTexture(getContext().getResources(),
                    FlowsheetResourceIds2.sparklineMarker);
            renderTask.setLineColors(
                    getResources().getColor(
                            ColorHighlightRes.sparklineLine),
                    ColorUtils.resolveColor(getContext(),
                            ColorRes.sparklineAccent));
            renderTask.setStrokeWidths(
                    getResources().getDimensionPixelSize(DimenRes.sparklineStrokeWidth),
                    getResources().getDimensionPixelSize(DimenRes.sparklinePointSize));

            // The range ends at the start time's key, pushed out to the largest x value when the
            // data runs past it.
            double endTime = toTimeKey( sparkline.startTime );
            if (endTime < sparkline.largestXValue) {
                endTime = sparkline.largestXValue;
            }

            // The range starts a fixed offset before the same key; this one range drives both
            // rendering and cursor placement.
            double startTime = toTimeKey( sparkline.startTime ) - 129600.0;
            renderTask.setXRange(startTime, endTime);
            int chartHeight = getResources().getDimensionPixelSize(DimenRes.sparklineHeight);
            renderTask.setSize(chartWidth, chartHeight);
            renderTask.execute(sparkline);

            positionCursor(startTime, endTime);
        }
    }

    public void setLabels(String lowerLabel, String higherLabel) {
        // Equal labels collapse into the single label; otherwise both labels show and the single
        // label is cleared and hidden.
        boolean areEqual = lowerLabel.equals(higherLabel);
        if (areEqual) {
            singleLabel.setText(lowerLabel);
            singleLabel.setVisibility(VISIBLE);
            primaryLabel.setText("");
            secondaryLabel.setText("");
            primaryLabel.setVisibility(GONE);
            secondaryLabel.setVisibility(GONE);
        } else {
            primaryLabel.setText(lowerLabel);
            secondaryLabel.setText(higherLabel);
            primaryLabel.setVisibility(VISIBLE);
            secondaryLabel.setVisibility(VISIBLE);
            singleLabel.setText("");
            singleLabel.setVisibility(GONE);
        }
    }

    public void setCurrentColumnInstant(double currentTime) {
        currentColumnTime = currentTime;
    }
}
