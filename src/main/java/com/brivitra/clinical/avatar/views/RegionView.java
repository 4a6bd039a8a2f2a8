/*
 * Draws one avatar region's path as a filled shape that callers can shift and scale. The paints
 * are exposed so callers can recolor the shape, and the translation and scale setters invalidate
 * the view so onDraw applies them around the shape draw.
 */
package com.brivitra.clinical.avatar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

import app.avatar.icons.ResourceIntIds;
import app.avatar.model.parts.AvatarElement;

public class RegionView extends View
{
    private float translateX = 0.0f;
    private float translateY = 0.0f;

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private Paint fillPaint;
    private Paint strokePaint;
    private PathShape shape;
    private AvatarElement region;

    public RegionView(Context context, AvatarElement region, float width, float height)
    {
        super(context);
        // The path is laid out in a width-by-height box and resized to that same box, so it draws
        // at a scale of 1.
        shape = new PathShape(region.getPath(), width, height);
        shape.resize(width, height);

        this.region = region;

        // Set up paints
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(ResourceIntIds.secondId));

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is transparent, so only the fill shows until a caller changes the color of
        // getStrokePaint.
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(1);
    }

    public void setTranslation(float x, float y)
    {
        this.translateX = x;
        this.translateY = y;
        invalidate();
    }

    public void setScale(float x, float y)
    {
        this.scaleX = x;
        this.scaleY = y;
        invalidate();
    }

    public Paint getFillPaint()
    {
        return fillPaint;
    }

    public AvatarElement getRegion()
    {
        return region;
    }

    public Paint getStrokePaint()
    {
        return strokePaint;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        canvas.scale(scaleX, scaleY);
        // Dividing by the scale keeps translation in screen pixels: translateX 100 with scaleX 2
        // moves 50 scaled units, which is 100 pixels.
        canvas.translate(translateX / scaleX, translateY / scaleY);

        // Draw the shape
        shape.draw(canvas, fillPaint);
        shape.draw(canvas, strokePaint);

        // Restore pairs with save so the transform does not carry into super.onDraw or later
        // drawing.
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // resolveSize uses the shape's size unless the spec is exact or gives a smaller at-most
        // limit.
        int width = resolveSize((int)shape.getWidth(), widthMeasureSpec);
        int height = resolveSize((int)shape.getHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
