/*
 * Describes a motion path through time made of ControlPoints; as an ItemsListener it can also
 * receive item notifications. Callers can sample position, angle and scale at a time, read or set
 * values by point id, and move, rotate or scale either at one time or along the whole path. It
 * writes itself as XML or as appended script text, and copyTimeline, withPoints and withEndPoints
 * each return a Timeline.
 */
package com.garrator.hermes.element;

import android.graphics.Path;
import android.graphics.PointF;

import com.garrator.hermes.geom.CoordinateSource;
import com.garrator.hermes.canvas.ItemsListener;

import java.util.List;

public interface Timeline extends ItemsListener {

    public void appendScript(StringBuffer sb);

    public PointF getPointAtTime(double time);

    public void rotateAt(double time, double angle);

    public double getAngleAtTime(double time);

    public Path getPath();

    public ControlPoint[] getControlPoints();

    public void scaleAt(double time, double factor);

    public double getAngle(String id);

    public void scaleBy(double factor);

    public void rotateBy(double angle);

    public double getScaleAtTime(double time);

    public void setAngle(String id, double angle);

    public void moveAt(double time, float dx, float dy);

    public void moveBy(float dx, float dy);

    public void setStart(ControlPoint start);

    public String[] getNames();

    public double[] getTimes();

    public void setNamedPoint(String id, float x, float y);

    public String toXml();

    public Timeline copyTimeline();

    public Timeline withPoints(List<ControlPoint> points);

    public Timeline withEndPoints(List<ControlPoint> points);

    public double getTime(String id);

    public PointF getPoint(String id);

    public boolean hasTime(double time);

    public CoordinateSource getTimeRange();
}
