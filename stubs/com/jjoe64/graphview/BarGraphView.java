// Stand-in for the GraphView 3 library (com.jjoe64.graphview): draws one bar per point, rising
// from the bottom of the graph, each x value in a slot of its own.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BarGraphView extends GraphView {

    public BarGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, Paint paint) {
        // Each whole x step gets one slot, so bars can overlap at fractional x; GraphView divides
        // the width by the number of points.
        float slot = graphWidth / (float) (maxX - minX + 1);
        float bottom = graphTop + graphHeight;
        for (GraphViewData d : values) {
            float left = graphLeft + (float) (d.valueX - minX) * slot;
            float top = graphTop + (float) ((maxY - d.valueY) / (maxY - minY)) * graphHeight;
            canvas.drawRect(left, top, left + slot, bottom, paint);
        }
    }
}
