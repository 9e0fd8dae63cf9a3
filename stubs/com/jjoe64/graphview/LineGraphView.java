// Stand-in for the GraphView 3 library (com.jjoe64.graphview): joins each series' points with a
// line in the series colour.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, Paint paint) {
        for (int k = 1; k < values.length; k++) {
            canvas.drawLine(toX(values[k - 1].valueX), toY(values[k - 1].valueY),
                    toX(values[k].valueX), toY(values[k].valueY), paint);
        }
    }

    private float toX(double x) {
        return graphLeft + (float) ((x - minX) / (maxX - minX)) * graphWidth;
    }

    private float toY(double y) {
        return graphTop + (float) ((maxY - y) / (maxY - minY)) * graphHeight;
    }
}
