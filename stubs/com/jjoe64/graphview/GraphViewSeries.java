// Stand-in for the GraphView 3 library (com.jjoe64.graphview): a series of points with its
// description and style, written from the calls of this app's two screens.
package com.jjoe64.graphview;

import android.graphics.Color;

import java.util.Arrays;

public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        public int color;
        public int thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    private final String description;
    private final GraphViewSeriesStyle style;
    private GraphView.GraphViewData[] values;

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        // The default series colour is black here, where GraphView's default series style is blue.
        this(null, new GraphViewSeriesStyle(Color.BLACK, 3), values);
    }

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style;
        this.values = values;
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

    String getDescription() {
        return description;
    }

    GraphView.GraphViewData[] getValues() {
        return values;
    }

    /**
     * Adds a point at the end and keeps only the newest maxDataCount points. The stand-in always
     * shows all points, so scrollToEnd changes nothing.
     */
    public void appendData(GraphView.GraphViewData value, boolean scrollToEnd, int maxDataCount) {
        GraphView.GraphViewData[] longer = Arrays.copyOf(values, values.length + 1);
        longer[values.length] = value;
        values = Arrays.copyOfRange(longer, Math.max(0, longer.length - maxDataCount), longer.length);
    }
}
