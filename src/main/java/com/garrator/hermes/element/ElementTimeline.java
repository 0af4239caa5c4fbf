/*
 * Models an element's motion over time as an ordered list of control points, with one sub-timeline
 * per gap between neighbouring points, so that segment i spans points i and i+1. Queries by time
 * find the first pair whose times enclose the value and delegate to that segment. Edits at an
 * exact point time change the point itself, while edits between points go to the segment. Lookups
 * and edits by name act on the first point with that id. onItemsLoaded merges an updated point
 * list by retiming, splitting and removing segments, and toXml and appendScript write everything
 * out as markup and script.
 */
package com.garrator.hermes.element;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.garrator.hermes.geom.CoordinateSource;
import com.garrator.hermes.geom.Point;

import java.util.ArrayList;
import java.util.List;

public final class ElementTimeline implements Timeline {

    /**
     * Kept in time order: start and end times come from the first and last entries, and the pair
     * searches assume neighbours ascend. The constructor replaces this initial list.
     */
    ArrayList<ControlPoint> controlPoints = new ArrayList<ControlPoint>();
    /**
     * Segment i sits between controlPoints i and i+1, so lookups index it with the lower point's
     * index.
     */
    ArrayList<Timeline> segments = new ArrayList<Timeline>();

    public ElementTimeline(List<ControlPoint> controlPoints, List<? extends Timeline> segments) {
        // Both lists are copied into new ArrayLists, so adds and removes here leave the caller's
        // lists alone; the ControlPoint and Timeline objects themselves are shared.
        this.controlPoints = new ArrayList<ControlPoint>(controlPoints);
        this.segments = new ArrayList<Timeline>(segments);
    }

    @Override
    public boolean hasTime(double time) {
        // Both ends are inclusive. With no points both ends are 0, so only time 0 counts as
        // covered.
        return time >= getStartTime() && time <= getEndTime();
    }

    private double getStartTime() {
        return controlPoints.size() > 0 ? controlPoints.get(0).time : 0;
    }

    private double getEndTime() {
        return controlPoints.size() > 0 ? controlPoints.get(controlPoints.size()-1).time : 0;
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void scaleAt(double point, double range) {
        // Example with point times 0, 2 and 5: scaleAt(3, 2.0) skips index 0, since 3 is outside
        // 0..2, and at index 1 sends the call to segments[1]. scaleAt(2, 2.0) matches nextP at
        // index 0, doubles the middle point's scale and stops. Boundary matches use exact double
        // equality.
        int index = 0;
        for (ControlPoint thisP : controlPoints) {
            if (index >= controlPoints.size() - 1) {
                break; // finished iterating over children
            }
            ControlPoint nextP = controlPoints.get(index + 1);
            if (point == thisP.time) {
                thisP.scale = (float) (thisP.scale * range);
                break;
            } else if (point == nextP.time) {
                nextP.scale = (float) (nextP.scale * range);
                break;
            } else if (point >= thisP.time && point <= nextP.time) {
                // The loop goes on without a break, but later pairs start at or after nextP.time,
                // which point is below, so none match again.
                segments.get(index).scaleAt(point, range);
            }
            index++;
        }
    }

    @Override
    public void moveAt(double point, float dx, float dy) {
        // This uses the same dispatch as scaleAt: a boundary hit moves that point by dx/dy, and
        // an interior time goes to its segment.
        int index = 0;
        for (ControlPoint thisP : controlPoints) {
            if (index >= controlPoints.size() - 1) {
                break; // finished iterating over children
            }
            ControlPoint nextP = controlPoints.get(index + 1);
            if (point == thisP.time) {
                thisP.position.set(thisP.position.x + dx, thisP.position.y + dy);
                break;
            } else if (point == nextP.time) {
                nextP.position.set(nextP.position.x + dx, nextP.position.y + dy);
                break;
            } else if (point >= thisP.time && point <= nextP.time) {
                segments.get(index).moveAt(point, dx, dy);
            }
            index++;
        }
    }

    @Override
    public void moveBy(float dx, float dy) {
        // Every point shifts by the same offset; no segment is called.
        for (ControlPoint thisP : controlPoints) {
            thisP.position.set(thisP.position.x + dx, thisP.position.y + dy);
        }
    }

    @Override
    public void setNamedPoint(String name, float x, float y) {
        // A null or unknown name changes nothing; only the first point with the id moves.
        if (name == null) {
            return;
        }
        for (int index = 0; index < controlPoints.size(); index++) {
            String itemName = controlPoints.get(index).id;
            if (name.equals(itemName)){
                controlPoints.get(index).position.set(x, y);
                break;
            }
        }

    }

    @Override
    public double[] getTimes() {
        // Both arrays follow list order, so index k in getTimes and getNames describes the same
        // point.
        double[] times = new double[controlPoints.size()];
        for (int index = 0; index < times.length; index++) {
            times[index] = controlPoints.get(index).time;
        }
        return times;
    }

    @Override
    public String[] getNames() {
        String[] ids = new String[controlPoints.size()];
        for (int index = 0; index < ids.length; index++) {
            ids[index] = controlPoints.get(index).id;
        }
        return ids;
    }

    @Override
    public void scaleBy(double factor) {
        for (ControlPoint thisP : controlPoints) {
            thisP.scale = (float) (thisP.scale * factor);
        }
    }

    @Override
    public void rotateBy(double amount) {
        for (ControlPoint thisP : controlPoints) {
            // Angles are added to rather than multiplied, so rotateBy(a) then rotateBy(-a)
            // restores them up to float rounding.
            thisP.angle = (float) (thisP.angle + amount);
        }
    }

    @Override
    public void setAngle(String name, double value) {
        if (name == null) {
            return;
        }
        for (int index = 0; index < controlPoints.size(); index++) {
            String itemName = controlPoints.get(index).id;
            if (name.equals(itemName)){
                controlPoints.get(index).angle = value;
                break;
            }
        }

    }

    @Override
    public double getAngleAtTime(double time) {
        // Fewer than two points means no segment, so the result is 0; a time outside every pair
        // also falls through to 0. At a shared point time the earlier segment answers, since the
        // first enclosing pair wins.
        if (controlPoints.size() >= 2) {
            int index = 0;
            for (ControlPoint thisP : controlPoints) {
                if (index >= controlPoints.size() - 1) {
                    break; // finished iterating over children
                } else {
                    ControlPoint nextP = controlPoints.get(index + 1);
                    if (time >= thisP.time && time <= nextP.time) {
                        return segments.get(index).getAngleAtTime(time);
                    }
                }
                index++;
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public double getTime(String name) {
        if (name == null) {
            return 0;
        }
        for (int index = 0; index < controlPoints.size(); index++) {
            String itemName = controlPoints.get(index).id;
            if (name.equals(itemName)){
                // This returns the matching point's time. getAngle returns its angle
                // instead. Only the first point with the id counts.
                return controlPoints.get(index).time;
            }
        }
        return 0;
    }

    @Override
    public double getAngle(String name) {
        if (name == null) {
            return 0;
        }
        for (int index = 0; index < controlPoints.size(); index++) {
            String itemName = controlPoints.get(index).id;
            if (name.equals(itemName)){
                return controlPoints.get(index).angle;
            }
        }
        return 0;
    }

    @Override
    public PointF getPointAtTime(double time) {
        // Same pair search as getAngleAtTime, but an uncovered time gives null while fewer than
        // two points give a new point at the origin.
        if (controlPoints.size() >= 2) {
            int index = 0;
            for (ControlPoint thisP : controlPoints) {
                if (index >= controlPoints.size() - 1) {
                    break; // finished iterating over children
                } else {
                    ControlPoint nextP = controlPoints.get(index + 1);
                    if (time >= thisP.time && time <= nextP.time) {
                        return segments.get(index).getPointAtTime(time);
                    }

                }
                index++;
            }
            return null;
        } else {
            return new PointF(0,0);
        }
    }

    @Override
    public PointF getPoint(String name) {
        if (name == null) {
            return null;
        }
        for (int index = 0; index < controlPoints.size(); index++) {
            String itemName = controlPoints.get(index).id;
            if (name.equals(itemName)){
                // The stored PointF itself is returned, so changing it moves the control point.
                return controlPoints.get(index).position;
            }
        }
        return null;
    }

    @Override
    public ControlPoint[] getControlPoints() {
        // A new array on each call, holding the same ControlPoint objects as the list.
        return controlPoints.toArray(new ControlPoint[0]);
    }

    @Override
    public double getScaleAtTime(double time) {
        // Returns 0 both for fewer than two points and for an uncovered time, the same value as a
        // real zero scale.
        if (controlPoints.size() >= 2) {
            int index = 0;
            for (ControlPoint thisP : controlPoints) {
                if (index >= controlPoints.size() - 1) {
                    break; // finished iterating over children
                } else {
                    ControlPoint nextP = controlPoints.get(index + 1);
                    if (time >= thisP.time && time <= nextP.time) {
                        return segments.get(index).getScaleAtTime(time);
                    }

                }
                index++;
            }
            return 0;
        } else {
            return 0;
        } 
    }
    @Override
    public Path getPath() {
        // Segment paths are joined in order, null and empty ones are skipped, and the result is
        // null rather than an empty Path when nothing was added.
        Path path = new Path();
        boolean isEmpty = true;
        for (Timeline thisTimeline : segments) {
            Path thisPath = thisTimeline.getPath();
            if (thisPath != null && !thisPath.isEmpty()) {
                path.addPath(thisPath);
                isEmpty = false;
            }
        }
        if (isEmpty || path.isEmpty()) {
            path = null;
        }
        return path;
    }

    @Override
    public Timeline copyTimeline() {
        // Points are copied first, then each segment is rebuilt with withPoints on the copied
        // list, so the new timeline's list holds the copies rather than these points.
        ArrayList<ControlPoint> copiedPoints = new ArrayList<ControlPoint>();
        for (ControlPoint thisP : controlPoints) {
            copiedPoints.add(thisP.copy());
        }
        ArrayList<Timeline> copiedSegments = new ArrayList<Timeline>();
        for (Timeline thisT : segments) {
            copiedSegments.add(thisT.withPoints(copiedPoints));
        }
        return new ElementTimeline(copiedPoints, copiedSegments);
    }

    @Override
    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<ElementInformationInTime ");
        buffer.append("type=\"compound\" ");
        buffer.append(" >");
        buffer.append("<ControlPoints ");
        buffer.append(" >");
        for (int index = 0; index < controlPoints.size(); index++) {
            buffer.append(controlPoints.get(index).toXml());
        }
        buffer.append("</ControlPoints>");
        buffer.append("<Segments ");
        buffer.append(" >");
        for (int index = 0; index < segments.size(); index++) {
            buffer.append(segments.get(index).toXml());
        }
        buffer.append("</Segments>");
        buffer.append("</ElementInformationInTime>");
        return buffer.toString();
    }

    @Override
    public Timeline withPoints(List<ControlPoint> points) {
        // Ignores the given points and returns a full copy of this timeline.
        return copyTimeline();
    }

    @Override
    public Timeline withEndPoints(List<ControlPoint> points) {
        return null;
    }

    @Override
    public CoordinateSource getTimeRange() {
        // Gives (0, 0) when there are no points.
        return new Point(getStartTime(), getEndTime());
    }

    @Override
    public void rotateAt(double time, double offset) {
        // This uses the same dispatch as scaleAt, but adds offset to an angle.
        int index = 0;
        for (ControlPoint thisP : controlPoints) {
            if (index >= controlPoints.size() - 1) {
                break; // finished iterating over children
            }
            ControlPoint nextP = controlPoints.get(index + 1);
            if (time == thisP.time) {
                thisP.angle = (float) (thisP.angle + offset);
                break;
            } else if (time == nextP.time) {
                nextP.angle = (float) (nextP.angle + offset);
                break;
            } else if (time >= thisP.time && time <= nextP.time) {
                segments.get(index).rotateAt(time, offset);
            }
            index++;
        }
    }

    @Override
    public void appendScript(StringBuffer buffer) {
        // The script assigns to elementInformationInTime[i], with i taken from the surrounding
        // script. Times are multiplied by 1000: for point times 0, 1.5 and 4 it writes startTimes
        // [0.0, 1500.0] and endTimes [1500.0, 4000.0].
        buffer.append("  elementInformationInTime[i] = new Object();\n");
        buffer.append("  elementInformationInTime[i].startTime = " + getStartTime()*1000 + ";\n");
        buffer.append("  elementInformationInTime[i].endTime = " + getEndTime()*1000 + ";\n");
        // arraySize is the segment count, while each array below has one entry per neighbouring
        // pair of points.
        buffer.append("  elementInformationInTime[i].arraySize = new Number(" + segments.size() + ");\n");
        buffer.append("  elementInformationInTime[i].startTimes = [");
        // Each start array reads point index and each end array point index + 1, over
        // controlPoints.size() - 1 entries, so with one point or none every array is empty.
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index).time*1000));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].endTimes = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index + 1).time*1000));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].startPositionX = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index).position.x));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].endPositionX = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index + 1).position.x));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].startPositionY = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index).position.y));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].endPositionY = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index + 1).position.y));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].startRotation = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index).angle));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].endRotation = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index + 1).angle));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].startScale = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index).scale));
        }
        buffer.append("];\n");
        buffer.append("  elementInformationInTime[i].endScale = [");
        for (int index = 0; index < controlPoints.size() - 1; index++) {
            if (index > 0) {
                buffer.append(", ");
            }
            buffer.append("" + (controlPoints.get(index + 1).scale));
        }
        buffer.append("];\n");
        // Each function passes its start and end arrays, the time arrays, arraySize and its time
        // argument to linearlyInterpolateMultipoint.
        buffer.append("  elementInformationInTime[i].xFunction = function(time) {return linearlyInterpolateMultipoint(elementInformationInTime[i].startPositionX, elementInformationInTime[i].endPositionX, elementInformationInTime[i].startTimes, elementInformationInTime[i].endTimes, elementInformationInTime[i].arraySize, time);}\n");
        buffer.append("  elementInformationInTime[i].yFunction = function(time) {return linearlyInterpolateMultipoint(elementInformationInTime[i].startPositionY, elementInformationInTime[i].endPositionY, elementInformationInTime[i].startTimes, elementInformationInTime[i].endTimes, elementInformationInTime[i].arraySize, time);}\n");
        buffer.append("  elementInformationInTime[i].rotateFunction = function(time) {return linearlyInterpolateMultipoint(elementInformationInTime[i].startRotation, elementInformationInTime[i].endRotation, elementInformationInTime[i].startTimes, elementInformationInTime[i].endTimes, elementInformationInTime[i].arraySize, time);}\n");
        buffer.append("  elementInformationInTime[i].scaleFunction = function(time) {return linearlyInterpolateMultipoint(elementInformationInTime[i].startScale, elementInformationInTime[i].endScale, elementInformationInTime[i].startTimes, elementInformationInTime[i].endTimes, elementInformationInTime[i].arraySize, time);}\n");
    }

    @Override
    public void setStart(ControlPoint thisCP) {

    }

    /**
     * Applies an updated point list in three passes over it: retime existing points, insert new
     * ones, then delete. Inserts come after retiming, so sampling and the search for the previous
     * point see the new times.
     */
    @Override
    public void onItemsLoaded(List<ControlPoint> controlPoints) {
        Log.e("CEIIT", "onTimelineControlPointsChanged(), 1");
        for (ControlPoint thisNewCP : controlPoints) {
            // Only time and its two flags are copied; the existing point keeps its position, angle
            // and scale, and ids with no match are ignored.
            if (thisNewCP.state == ControlPointState.NORMAL){
                ControlPoint foundPoint = ControlPoint.findById(this.controlPoints, thisNewCP.id);
                if (foundPoint != null) {
                    foundPoint.time = thisNewCP.time;
                    foundPoint.timeModifiable = thisNewCP.timeModifiable;
                    foundPoint.forceTimeSliding = thisNewCP.forceTimeSliding;
                }
            }
        }
        Log.e("CEIIT", "onTimelineControlPointsChanged(), 2");
        for (ControlPoint thisNewCP : controlPoints) {
            Log.e("CEIIT", "onTimelineControlPointsChanged(), 3");
            // A point with no earlier point has no span to split, so it is not inserted.
            if (thisNewCP.state == ControlPointState.INSERTED_IN_PLACE
                    && ControlPoint.findPreviousPoint(this.controlPoints, thisNewCP) != null){
                Log.e("CEIIT", "onTimelineControlPointsChanged(), 4");
                // Position, angle and scale are sampled from the timeline before the point is
                // added, so the new point lies on the existing motion. copyFrom then writes these
                // resolved values back into the caller's point.
                ControlPoint newP = new ControlPoint(thisNewCP);
                newP.position = getPointAtTime(newP.time);
                newP.angle = getAngleAtTime(newP.time);
                newP.scale = getScaleAtTime(newP.time);
                newP.state = ControlPointState.NORMAL;
                thisNewCP.copyFrom(newP);
                ControlPoint previous = ControlPoint.findPreviousPoint(this.controlPoints, newP);
                Log.e("CEIIT", "onTimelineControlPointsChanged(), 5, previous: " + previous + ", " + (previous == null ? null : previous.toXml()));
                // Example: points A at 0 and B at 4 with segment AB. Inserting N at 1 finds A at i
                // = 0, adds a segment from A to N at index 0, makes the old segment start at N at
                // index 1, and puts N at index 1, giving A, N, B.
                for (int i = 0; i < this.controlPoints.size(); i++){
                    Log.e("CEIIT", "onTimelineControlPointsChanged(), 6, i: " + i);
                    ControlPoint blah = this.controlPoints.get(i);
                    if (blah.id.equals(previous.id)) {
                        Log.e("CEIIT", "onTimelineControlPointsChanged(), 7, blah: " + blah + ", " + (blah == null ? null : blah.toXml()));
                        ArrayList<ControlPoint> previousNewNext = new ArrayList<ControlPoint>();
                        previousNewNext.add(previous);
                        previousNewNext.add(newP);
                        Timeline previousSegment = segments.get(i);
                        Timeline newSegment = previousSegment.withEndPoints(previousNewNext);
                        previousSegment.setStart(newP);
                        segments.add(i, newSegment);
                        this.controlPoints.add(i + 1, newP);
                        break;
                    }
                }
            }
        }
        for (ControlPoint thisNewCP : controlPoints) {
            Log.e("CEIIT", "onTimelineControlPointsChanged(), 7.1");
            if (thisNewCP.state == ControlPointState.DELETE_EXTEND_RIGHT){
                ControlPoint foundPoint = ControlPoint.findPreviousPoint(this.controlPoints, thisNewCP);
                if (foundPoint != null) {
                    // The point is removed with the segment before it. The segment that followed,
                    // if the point is not the last, becomes index foundIndex - 1 and is told its
                    // start is now the previous point.
                    int foundIndex = ControlPoint.indexOfPoint(this.controlPoints, thisNewCP);
                    // With one segment per pair, this is false only for the last point, which has
                    // no following segment.
                    if (foundIndex < segments.size()) {
                        Timeline thisSegment = segments.get(foundIndex);
                        thisSegment.setStart(foundPoint);
                    }
                    this.controlPoints.remove(foundIndex);
                    // Example: points A, B, C with segments AB and BC. Deleting B gives foundIndex
                    // 1, so BC is restarted at A, then B and AB are removed, leaving A, C and one
                    // segment.
                    segments.remove(foundIndex - 1);
                }
            }
        }
        // Only logs the resulting points; nothing is changed.
        for (ControlPoint thisCP : this.controlPoints) {
            Log.e("CEIIT", "onTimelineControlPointsChanged(), 8, controlPoint: " + thisCP + ", " + (thisCP == null ? null : thisCP.toXml()));
        }
        Log.e("CEIIT", "onTimelineControlPointsChanged(), EXIT");
    }

}
