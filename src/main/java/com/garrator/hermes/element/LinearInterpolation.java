/*
 * Moves an element from one ControlPoint to another, interpolating position, angle and scale by
 * the fraction of the way from start time to end time. The two points are held by reference, so
 * edits here change those ControlPoint objects directly. With useControlPoints false the points
 * are named by id, written as mapping ids and looked up again in a list when parsed; with it true
 * they are written inline. The anchored edits moveAt, rotateAt and scaleAt change whichever
 * endpoint is nearer in time.
 */
package com.garrator.hermes.element;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.util.List;

import com.garrator.hermes.geom.CoordinateSource;
import com.garrator.hermes.geom.Point;
import com.garrator.hermes.xml.XmlTags;

/**
 * Timeline that moves linearly from start to end in position, angle and scale. It is active only
 * for times in [start.time, end.time].
 */
public final class LinearInterpolation implements Timeline {

    /**
     * Lower bound for scale: the copy constructor raises smaller scales to it, so 0.0 becomes
     * 0.01, and applyScale receives it on every scale change.
     */
    private float minScale = 0.01f;
    /**
     * Chooses the form toXml writes: false writes only the two point ids, true writes both points
     * in full.
     */
    boolean useControlPoints;
    ControlPoint start;
    ControlPoint end;

    @Override
    public final void setStart(ControlPoint start) {
        this.start = start;
    }

    /**
     * Used by copyTimeline. The time range's x is taken as the start time and its y as the end
     * time, which matches what getTimeRange returns.
     */
    private LinearInterpolation(final CoordinateSource timeRange,
                                final PointF sp,
                                final PointF ep,
                                final double startAngle,
                                final double endAngle,
                                final double startScale,
                                final double endScale,
                                final boolean startTimeModifiable,
                                final boolean endTimeModifiable,
                                final boolean startForceTimeSliding,
                                final boolean endForceTimeSliding) {

        // The points are always named start and end here, whatever ids the copied timeline had.
        start = new ControlPoint("start", timeRange.getX(), sp, startScale, startAngle, startTimeModifiable, startForceTimeSliding);
        end   = new ControlPoint("end",   timeRange.getY(), ep, endScale, endAngle, endTimeModifiable, endForceTimeSliding);
        start.scale = startScale < minScale ? minScale : startScale;
        end.scale   =   endScale < minScale ? minScale : endScale;
        // Always the embedded form, so toXml writes these points out in full rather than as
        // mapping ids.
        this.useControlPoints = true;
    }

    /**
     * Stores the given objects themselves, not copies; useControlPoints picks the toXml form.
     */
    public LinearInterpolation(final ControlPoint begin, final ControlPoint finish, final boolean useControlPoints) {
        start = begin;
        end   = finish;
        this.useControlPoints = useControlPoints;
    }

    /**
     * Returns null unless the text begins exactly with the ElementInformationInTime tag, its type
     * is linearInterpolated and both points can be found or rebuilt. Mapping ids are resolved
     * against controlPoints, giving a timeline in id form; otherwise the inline points are parsed,
     * giving one in embedded form.
     */
    public static Timeline parse( String xmlInfo, List<ControlPoint> controlPoints) {
        LinearInterpolation linearInterpolation = null;

        if( xmlInfo != null && xmlInfo.startsWith("<ElementInformationInTime")) {
            String type = XmlTags.getAttribute(xmlInfo, "type");

            if( type != null && type.length() != 0 && type.equals("linearInterpolated") ) {
                String sourcePointId = XmlTags.getAttribute(xmlInfo, "startMappingId");
                String targetPointId = XmlTags.getAttribute(xmlInfo, "endMappingId");
                // Both ids must be non-empty for the id form; if only one is present the text is
                // read as the embedded form instead.
                if( sourcePointId != null && sourcePointId.length() > 0 &&
                    targetPointId != null && targetPointId.length() > 0 ) {

                    ControlPoint sourcePoint = ControlPoint.findById(controlPoints, sourcePointId);
                    ControlPoint targetPoint = ControlPoint.findById(controlPoints, targetPointId);

                    if (sourcePoint != null && targetPoint != null) {
                        linearInterpolation = new LinearInterpolation(sourcePoint, targetPoint, false);
                    }
                }
                else {
                    // Without mapping ids the control points are embedded in the element itself.
                    ControlPoint reconstructedStart = null;
                    ControlPoint reconstructedEnd = null;
                    // The same one-element array goes to both extractElement calls, so whatever
                    // position the first call records in it is where the second call starts.
                    int[] offset = { 0 };
                    ControlPoint firstPoint = ControlPoint.parse(XmlTags.extractElement(xmlInfo, "ControlPoint", offset));
                    ControlPoint secondPoint = ControlPoint.parse(XmlTags.extractElement(xmlInfo, "ControlPoint", offset));
                    Log.e("LIEIIT", "reconstructedStart: " + firstPoint );
                    Log.e("LIEIIT", "reconstructedEnd: " + secondPoint );
                    // Roles come from each point's id, not its order, so end then start still
                    // works; two points with the same id, or an unknown id, leave one role empty
                    // and the result null.
                    if( firstPoint != null && firstPoint.id.equals("start") ) {
                        reconstructedStart = firstPoint;
                    }
                    else if( firstPoint != null && firstPoint.id.equals("end") ) {
                        reconstructedEnd = firstPoint;
                    }

                    if( secondPoint != null && secondPoint.id.equals("start") ) {
                        reconstructedStart = secondPoint;
                    }
                    else if( secondPoint != null && secondPoint.id.equals("end") ) {
                        reconstructedEnd = secondPoint;
                    }
                    if( reconstructedStart != null && reconstructedEnd != null ) {
                        linearInterpolation = new LinearInterpolation(reconstructedStart, reconstructedEnd, true);
                    }
                }
            }
        }
        return linearInterpolation;
    }

    @Override
    public final double getTime(String label ) {
        // Any label other than the start id, null included, yields the end time.
        return label != null && label.equals(start.id) ? start.time : end.time;
    }

    @Override
    public final CoordinateSource getTimeRange() {
        // x carries the start time and y the end time, the order the private constructor reads
        // back.
        return new Point(start.time, end.time);
    }

    /**
     * Picks the endpoint at the anchor, or else the nearer one, ties going to end; with points at
     * 0 and 10 an anchor of 5 scales end. Unlike moveAt and rotateAt the size is passed on
     * unscaled, and an anchor outside the range does nothing.
     */
    @Override
    public final void scaleAt(double anchor, double size) {
        if( hasTime(anchor) ) {
            if (anchor == start.time)
                start.applyScale(size, minScale);

            else if (anchor == end.time)
                end.applyScale(size, minScale);
            else if (Math.abs(anchor - start.time) < Math.abs(anchor - end.time))
                start.applyScale(size, minScale);
            else
                end.applyScale(size, minScale);
        }
    }

    @Override
    public final void moveAt(double time, float x, float y) {
        if( hasTime(time) ) {
            if (time == start.time) {
                start.position.x += x;
                start.position.y += y;
            } else if (time == end.time) {
                end.position.x += x;
                end.position.y += y;
            } else if ((Math.abs(time - start.time) < Math.abs(time - end.time))) {
                // Moving only the start shifts the point at time t by x times (end - t) / (end -
                // start), so x is divided by that share to move the point under the anchor by
                // exactly x. With times 0 and 10 and t = 2, x = 4 moves start by 4 * 10 / 8 = 5.
                // The divisor cannot be zero here, since t equal to end.time was handled above.
                start.position.x += x * Math.abs(end.time - start.time) / Math.abs(end.time - time);
                start.position.y += y * Math.abs(end.time - start.time) / Math.abs(end.time - time);
            } else {
                // Mirror of the start case with the share (t - start) / (end - start); with t = 8
                // in 0..10, x = 4 moves end by 5.
                end.position.x += x * Math.abs(end.time - start.time) / Math.abs(time - start.time);
                end.position.y += y * Math.abs(end.time - start.time) / Math.abs(time - start.time);
            }
        }
    }

    @Override
    public final void rotateBy(double angle) {
        start.offsetAngle(angle);
        end.offsetAngle(angle);
    }

    @Override
    public final double[] getTimes() {
        return new double[] { start.time, end.time };
    }

    @Override
    public final boolean hasTime(final double time) {
        // Both ends are inclusive; if start.time exceeds end.time no time matches and the anchored
        // edits do nothing.
        return (time >= start.time) && (time <= end.time);
    }

    @Override
    public final void moveBy(float x, float y) {
        start.offsetPosition(x, y);
        end.offsetPosition(x, y);
    }

    @Override
    public final String toXml() {
        // The id form writes an empty element carrying only the two mapping ids; the embedded form
        // nests both points' XML inside a ControlPoints element, which parse reads back through
        // its ControlPoint elements.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<ElementInformationInTime ");
        buffer.append("type=\"linearInterpolated\" ");
        if( !useControlPoints) {
            buffer.append("startMappingId=\"").append(start.id).append("\" ");
            buffer.append("endMappingId=\"").append(end.id).append("\" ");
            buffer.append(">");
            buffer.append("</ElementInformationInTime>");
        }
        else {
            buffer.append(">");
            buffer.append("<ControlPoints>");
            buffer.append(start.toXml());
            buffer.append(end.toXml());
            buffer.append("</ControlPoints>");
            buffer.append("</ElementInformationInTime>");
        }
        return buffer.toString();
    }

    @Override
    public final String[] getNames() {
        return new String[] { start.id, end.id };
    }

    @Override
    public final ControlPoint[] getControlPoints() {
        return new ControlPoint[] { start, end };
    }

    @Override
    public final PointF getPoint(final String label) {
        // Returns a new PointF, so changing it does not move the control point; unknown or null
        // labels give null.
        if (label != null) {
            if (label.equals(start.id))
                return new PointF(start.position.x, start.position.y);
            else if (label.equals(end.id))
                return new PointF(end.position.x, end.position.y);
        }
        return null;
    }

    @Override
    public final void setAngle(final String label, final double value) {
        if (label != null) {
            if (label.equals(start.id))
                start.angle = value;
            else if (label.equals(end.id))
                end.angle = value;
        }
    }

    @Override
    public final PointF getPointAtTime(final double time) {
        if ((time >= start.time) && (time <= end.time)) {
            // With start (0, 0) at time 0 and end (100, 50) at time 10, time 4 gives tgoal 0.4 and
            // the point (40, 20).
            final double tgoal = (time - start.time) / (end.time - start.time);
            final double x = start.position.x + (end.position.x - start.position.x) * tgoal;
            final double y = start.position.y + (end.position.y - start.position.y) * tgoal;
            return new PointF((float)x, (float)y);
        }
        // Outside the range this returns null, while getScaleAtTime and getAngleAtTime return 0.
        return null;
    }

    @Override
    public final void onCleared() {

    }

    @Override
    public final void setNamedPoint(String label, float x, float y) {
        if (label != null) {
            if (label.equals(start.id)) {
                start.setPosition(x, y);
            } else if (label.equals(end.id)) {
                end.setPosition(x, y);
            }
        }
    }

    @Override
    public final void onItemsLoaded(List<ControlPoint> points) {
        // Copies loaded values into the held points by matching ids; points whose id matches
        // neither are skipped, and a later duplicate overwrites an earlier one.
        for (ControlPoint point : points) {
            if (point.id.equals(start.id)) {
                start.copyFrom(point);
            }
            else if( point.id.equals(end.id) ) {
                end.copyFrom(point);
            }
        }
    }

    @Override
    public final void appendScript(StringBuffer buffer) {
        buffer.append("  elementInformationInTime[i] = new Object();\n");
        // Times are multiplied by 1000 before being written, so 1.5 becomes 1500.0; endpoint
        // values are spliced in as Java's text form of each number.
        buffer.append("  elementInformationInTime[i].startTime = " + start.time*1000.0 + ";\n");
        buffer.append("  elementInformationInTime[i].endTime = " + end.time*1000.0 + ";\n");
        buffer.append("  elementInformationInTime[i].xFunction = function(time) {return linearlyInterpolate(" + start.position.x + ", " + end.position.x + ", elementInformationInTime[i].startTime, elementInformationInTime[i].endTime, time);}\n");
        buffer.append("  elementInformationInTime[i].yFunction = function(time) {return linearlyInterpolate(" + start.position.y + ", " + end.position.y + ", elementInformationInTime[i].startTime, elementInformationInTime[i].endTime, time);}\n");
        buffer.append("  elementInformationInTime[i].rotateFunction = function(time) {return linearlyInterpolate(" + start.angle + ", " + end.angle + ", elementInformationInTime[i].startTime, elementInformationInTime[i].endTime, time);}\n");
        buffer.append("  elementInformationInTime[i].scaleFunction = function(time) {return linearlyInterpolate(" + start.scale + ", " + end.scale + ", elementInformationInTime[i].startTime, elementInformationInTime[i].endTime, time);}\n");
    }

    @Override
    public final double getScaleAtTime(double time) {
        if ((time >= start.time) && (time <= end.time)) {
            // Scale 1.0 at time 0 and 3.0 at time 10 give 2.0 at time 5; outside the range the
            // result is 0, not the nearer endpoint's scale.
            final double tgoal = (time - start.time) / (end.time - start.time);
            final double fromDist = start.scale;
            final double toDist = end.scale;
            return fromDist + ((toDist - fromDist) * tgoal);
        }
        return 0;
    }

    @Override
    public final double getAngleAtTime(final double time) {
        if ((time >= start.time) && (time <= end.time)) {
            final double tgoal = (time - start.time) / (end.time - start.time);
            final double fromAngle = start.angle;
            final double toAngle = end.angle;
            return fromAngle + ((toAngle - fromAngle) * tgoal);
        }
        return 0;
    }

    @Override
    public final double getAngle(String label ) {
        if (label != null) {
            if (label.equals(start.id))
                return start.angle;
            if (label.equals(end.id))
                return end.angle;
        }
        return 0;
    }

    @Override
    public final void rotateAt(double anchor, double angle) {
        // Uses the same point selection and scaling as moveAt, applied to the angle instead of
        // the position.
        if( hasTime(anchor) ) {
            // With points at 0 and 10, an anchor of 8 and an angle of 30 offsets end by 30 * 10 /
            // 8 = 37.5; an anchor of exactly 0 or 10 offsets that point by the full angle.
            if (anchor == start.time)
                start.offsetAngle(angle);
            else if (anchor == end.time)
                end.offsetAngle(angle);
            else if (Math.abs(anchor - start.time) < Math.abs(anchor - end.time))
                start.offsetAngle(angle * Math.abs(end.time - start.time) / Math.abs(end.time - anchor));
            else
                end.offsetAngle(angle * Math.abs(end.time - start.time) / Math.abs(anchor - start.time));
        }
    }

    @Override
    public final Path getPath() {
        // Coinciding start and end positions give no path at all rather than a zero-length line.
        if (start != null && end != null && ((start.position.x != end.position.x) || (start.position.y != end.position.y))) {
            final Path path = new Path();
            path.moveTo(start.position.x, start.position.y);
            path.lineTo(end.position.x, end.position.y);

            return path.isEmpty() != true ? path : null;
        }
        return null;
    }

    @Override
    public final Timeline withPoints(final List<ControlPoint> points) {
        // Looks up the current ids in the new list and returns an id-form timeline over the found
        // objects, or null if either id is missing.
        final ControlPoint s = ControlPoint.findById(points, start.id);
        final ControlPoint f = ControlPoint.findById(points, end.id);

        if (s != null && f != null)
            return new LinearInterpolation(s, f, false);

        return null;
    }

    @Override
    public final Timeline withEndPoints(final List<ControlPoint> points) {
        // Takes the first two entries in list order as start and end, ignoring the rest; null or
        // fewer than two gives null.
        if (points != null && points.size() >= 2) {
            return new LinearInterpolation(points.get(0), points.get(1), false);
        }
        return null;
    }

    @Override
    public final void scaleBy(double factor) {
        start.applyScale(factor, minScale);
        end.applyScale(factor, minScale);
    }

    @Override
    public final Timeline copyTimeline() {
        // Builds fresh ControlPoint objects through the private constructor, so edits to the copy
        // leave this timeline's points alone; the copy is always in embedded form.
        return new LinearInterpolation(
            getTimeRange(),
            new PointF(start.position.x, start.position.y),
            new PointF(end.position.x, end.position.y),
            start.angle, end.angle,
            start.scale, end.scale,
            start.timeModifiable, end.timeModifiable,
            start.forceTimeSliding, end.forceTimeSliding
        );
    }
}
