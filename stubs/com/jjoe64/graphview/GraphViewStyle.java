// Stand-in for the GraphView 3 library (com.jjoe64.graphview): the grid and label settings that
// this app's two screens set.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {

    /**
     * GraphView also has a VERTICAL grid style, which this stub lacks.
     */
    public enum GridStyle {
        HORIZONTAL, BOTH
    }

    private GridStyle gridStyle = GridStyle.BOTH;
    private int gridColor = Color.DKGRAY;
    private float textSize = 30;
    /**
     * This stub defaults to five labels and a width of 100, where GraphView uses zero to mean
     * automatic.
     */
    private int numVerticalLabels = 5;
    private int numHorizontalLabels = 5;
    private int verticalLabelsWidth = 100;

    public void setGridStyle(GridStyle gridStyle) {
        this.gridStyle = gridStyle;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setNumVerticalLabels(int numVerticalLabels) {
        this.numVerticalLabels = numVerticalLabels;
    }

    public void setNumHorizontalLabels(int numHorizontalLabels) {
        this.numHorizontalLabels = numHorizontalLabels;
    }

    public void setVerticalLabelsWidth(int verticalLabelsWidth) {
        this.verticalLabelsWidth = verticalLabelsWidth;
    }

    GridStyle getGridStyle() {
        return gridStyle;
    }

    int getGridColor() {
        return gridColor;
    }

    float getTextSize() {
        return textSize;
    }

    int getNumVerticalLabels() {
        return numVerticalLabels;
    }

    int getNumHorizontalLabels() {
        return numHorizontalLabels;
    }

    int getVerticalLabelsWidth() {
        return verticalLabelsWidth;
    }
}
