/*
 * One freehand stroke: a color and width fixed at construction plus the ordered points
 * HandViewModify joins with segments.
 */
package jp.co.ixterex.memo.android;

import android.graphics.Point;

import java.util.ArrayList;

public class Line {
	private int color;
	private int lineWidth;
	private ArrayList<Point> points =new ArrayList<Point>();
    public Line(int color ,int width)
    {
    	this.color = color;
    	this.lineWidth = width;
    }
    public int getColor()
    {
    	return this.color;
    	
    }
    public int getWidth()
    {
    	return this.lineWidth;
    	
    }
    
    public void addPoint(Point p)
    {
    	points.add(p);
    	
    }
    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Point> getPoints()
    {
    	return this.points;
    	
    }
    
}
