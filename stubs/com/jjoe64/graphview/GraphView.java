// Stand-in for the GraphView 3 library (com.jjoe64.graphview), written from the calls of this
// app's two screens: it scales the series into the view, draws the grid, the labels, the legend,
// and hands each series to the subclass that draws it as lines or bars.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    public enum LegendAlign {
        TOP
    }

    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final GraphViewStyle style = new GraphViewStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showHorizontalLabels = true;
    private boolean showLegend;
    private float legendWidth = 120;

    /** The area the series are drawn in and the data range it shows, set on each draw. */
    protected float graphLeft, graphTop, graphWidth, graphHeight;
    protected double minX, maxX, minY, maxY;

    /**
     * The title is never drawn in this stub, unlike GraphView, which draws it above the graph.
     */
    public GraphView(Context context, String title) {
        super(context);
    }

    protected String formatLabel(double value, boolean isValueX) {
        return NumberFormat.getNumberInstance().format(value);
    }

    /** Draws one series in the graph area with a paint in the series colour and thickness. */
    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, Paint paint);

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void setShowHorizontalLabels(boolean showHorizontalLabels) {
        this.showHorizontalLabels = showHorizontalLabels;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    /** The legend always stands at the top, the only place the screens ask for. */
    public void setLegendAlign(LegendAlign legendAlign) {
    }

    public void setLegendWidth(float legendWidth) {
        this.legendWidth = legendWidth;
    }

    /** The stand-in always shows the whole data range, so there is nothing to zoom. */
    public void setScalable(boolean scalable) {
    }

    public void redrawAll() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = style.getTextSize();
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        minX = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        // The Y range always takes in zero here, while GraphView takes the lowest and highest
        // values of the data.
        minY = 0;
        maxY = 0;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.getValues()) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 0;
        }
        if (maxX == minX) {
            maxX = minX + 1;
        }
        if (maxY == minY) {
            maxY = minY + 1;
        }

        float legendHeight = 0;
        if (showLegend) {
            // The legend pushes the graph down here, where GraphView draws it over the graph on a
            // shaded box.
            legendHeight = drawLegend(canvas, textSize);
        }
        graphLeft = style.getVerticalLabelsWidth();
        graphTop = legendHeight + textSize / 2;
        graphWidth = getWidth() - graphLeft;
        graphHeight = getHeight() - graphTop - (showHorizontalLabels ? textSize * 2 : textSize / 2);

        // Counts below two become two, so zero does not mean an automatic count as it does in
        // GraphView.
        int verticalLabels = Math.max(2, style.getNumVerticalLabels());
        for (int k = 0; k < verticalLabels; k++) {
            float y = graphTop + k * graphHeight / (verticalLabels - 1);
            paint.setColor(style.getGridColor());
            canvas.drawLine(graphLeft, y, graphLeft + graphWidth, y, paint);
            // Labels are always black here, while GraphView takes their colour from its style,
            // white by default.
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            double value = maxY - k * (maxY - minY) / (verticalLabels - 1);
            canvas.drawText(formatLabel(value, false), 0, y + textSize / 3, paint);
        }

        int horizontalLabels = Math.max(2, style.getNumHorizontalLabels());
        for (int k = 0; k < horizontalLabels; k++) {
            float x = graphLeft + k * graphWidth / (horizontalLabels - 1);
            if (style.getGridStyle() == GraphViewStyle.GridStyle.BOTH) {
                paint.setColor(style.getGridColor());
                canvas.drawLine(x, graphTop, x, graphTop + graphHeight, paint);
            }
            if (showHorizontalLabels) {
                paint.setColor(Color.BLACK);
                paint.setTextAlign(k == 0 ? Paint.Align.LEFT : k == horizontalLabels - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                double value = minX + k * (maxX - minX) / (horizontalLabels - 1);
                canvas.drawText(formatLabel(value, true), x, graphTop + graphHeight + textSize * 1.5f, paint);
            }
        }

        for (GraphViewSeries s : series) {
            paint.setColor(s.getStyle().color);
            paint.setStrokeWidth(s.getStyle().thickness);
            drawSeries(canvas, s.getValues(), paint);
        }
    }

    /** Draws each described series' colour and description at the top right; returns its height. */
    private float drawLegend(Canvas canvas, float textSize) {
        float left = Math.max(0, getWidth() - legendWidth);
        float y = textSize / 2;
        paint.setTextAlign(Paint.Align.LEFT);
        for (GraphViewSeries s : series) {
            if (s.getDescription() == null) {
                continue;
            }
            paint.setColor(s.getStyle().color);
            canvas.drawRect(left, y, left + textSize, y + textSize, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(s.getDescription(), left + textSize * 1.5f, y + textSize * 0.85f, paint);
            y += textSize * 1.3f;
        }
        return y;
    }
}
