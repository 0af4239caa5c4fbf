/*
 * Holds one keyframe of a motion timeline: a time, a position, a scale and an angle, plus a string
 * id, two flags and an edit state. Points round-trip through a one-line XML form that toXml writes
 * and parse reads back; parse needs each value to be followed by a quote and a space. The static
 * helpers work on raw Lists of points: they find a point by id, find its index by id, find the
 * nearest earlier time, or sort by time through ControlPointTimeComparator. equals and hashCode
 * use the numeric values and flags but not id or state, while the list helpers match by id.
 */
package com.garrator.hermes.element;

import android.graphics.PointF;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ControlPoint {

	double time;
	
	PointF position;
	
	double scale;
	
	double angle;
	
	String id;
	
	boolean timeModifiable;
	
	boolean forceTimeSliding;
	
	/**
	 * parse does not read this back, so a parsed point starts as NORMAL.
	 */
	ControlPointState state;

	public ControlPoint(ControlPoint other) {
		this.id = other.id;
		this.time = other.time;
		// A fresh PointF, so moving the copy leaves the original's position untouched.
		this.position = new PointF(other.position.x, other.position.y);
		this.scale = other.scale;
		this.angle = other.angle;
		this.timeModifiable = other.timeModifiable;
		this.forceTimeSliding = other.forceTimeSliding;
		this.state = other.state;
	}

	public ControlPoint(String id, double time, PointF position, double scale, double angle, boolean timeModifiable, boolean forceTimeSliding) {
		this(id,time,position,scale,angle,timeModifiable,forceTimeSliding,ControlPointState.NORMAL);	
	}
	public ControlPoint(String id, double time, PointF position, double scale, double angle, boolean timeModifiable, boolean forceTimeSliding, ControlPointState state) {
		this.id = id;
		this.time = time;
		// Copies the coordinates, so later changes to the caller's PointF do not move this point.
		this.position = new PointF(position.x,position.y);
		this.scale = scale;
		this.angle = angle;
		this.timeModifiable = timeModifiable;
		this.forceTimeSliding = forceTimeSliding;	
		this.state = state;
	}
	
	/**
	 * Returns null for null input, for input not starting with <ControlPoint, or when a required
	 * attribute is missing, empty or not a number. The required attributes are id, time,
	 * timeModifiable, scale, angle, positionX and positionY.
	 */
	public static ControlPoint parse(String xml ) {
		if( xml != null && xml.startsWith("<ControlPoint")) {
			
			String id = extractAttribute(xml,"id");
			if( id == null || id.length() == 0 ) {
				return null;
			}
			
			String tempTime = extractAttribute(xml,"time");
			if( tempTime == null || tempTime.length() == 0 ) {
				return null;
			}			
			double time = 0;
			try{
				time = Double.parseDouble(tempTime);
			}catch( Throwable t ) {
				return null;
			}
			
			String tempTimeModifiable = extractAttribute(xml, "timeModifiable");
			if( tempTimeModifiable == null || tempTimeModifiable.length() == 0 ) {
				return null;
			}			
			boolean timeModifiable;
			try{
				// parseBoolean gives true only for the text true in any letter case; anything else
				// gives false.
				timeModifiable = Boolean.parseBoolean(tempTimeModifiable);
			}catch( Throwable t ) {
				return null;
			}
			

			// forceTimeSliding is optional; a missing value reads as false
			String tempForceTimeSliding = extractAttribute(xml, "forceTimeSliding");
			boolean forceTimeSliding = false;
			try{
				forceTimeSliding = Boolean.parseBoolean(tempForceTimeSliding);
			}catch( Throwable t ) {
				return null;
			}		
			
			String tempScale = extractAttribute(xml, "scale");
			if( tempScale == null || tempScale.length() == 0 ) {
				return null;
			}			
			double scale;
			try{
				scale = Double.parseDouble(tempScale);
			}catch( Throwable t ) {
				return null;
			}	
			
			String tempAngle = extractAttribute(xml, "angle");
			if( tempAngle == null || tempAngle.length() == 0 ) {
				return null;
			}			
			double angle;
			try{
				angle = Double.parseDouble(tempAngle);
			}catch( Throwable t ) {
				return null;
			}
			
			
			String tempPositionX = extractAttribute(xml, "positionX");
			if( tempPositionX == null || tempPositionX.length() == 0 ) {
				return null;
			}			
			float positionX;
			try{
				positionX = Float.parseFloat(tempPositionX);
			}catch( Throwable t ) {
				return null;
			}		
			
			String tempPositionY = extractAttribute(xml, "positionY");
			if( tempPositionY == null || tempPositionY.length() == 0 ) {
				return null;
			}			
			float positionY;
			try{
				positionY = Float.parseFloat(tempPositionY);
			}catch( Throwable t ) {
				return null;
			}	
			
			// This constructor sets state to NORMAL, so a STATE attribute in the text has no
			// effect.
			return new ControlPoint(id, time, new PointF(positionX,positionY), scale, angle, timeModifiable,forceTimeSliding);
				
		}else {
			return null;
		}
	}
	
	/**
	 * Scans the whole list, so it need not be sorted, and returns the point with the greatest time
	 * strictly below point's time, or null if there is none. Among points tied at that time, the
	 * first in list order wins, because a later one replaces it only when it is strictly later.
	 * Example: times 1, 3, 3, 5 with point at 4 give the first point at 3.
	 */
	public static ControlPoint findPreviousPoint(List list, ControlPoint point) {
		ControlPoint result = null;
		
		for( Iterator i = list.iterator(); i.hasNext(); ) {
			ControlPoint p = (ControlPoint)i.next();
			if( p.time < point.time ) {
				if( result == null ) {
					result = p;
				}else if( result.time < p.time ) {
					result = p; 
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first point whose id equals id, or null for a null or empty list or when nothing
	 * matches; every element's id must be non-null.
	 */
	public static ControlPoint findById(List list, String id) {
		
		if( list == null || list.size() == 0 ) return null;
		for( Iterator i = list.iterator(); i.hasNext(); ) {
			ControlPoint point = (ControlPoint)i.next();
			if( point.id.equals(id)) {
				return point;
			}
		}
		
		return null;
	}

	// Returns the value of the first attribute named 'name', skipping the '="' after it.
	private static String extractAttribute(String xml, String name) {
		// indexOf finds the first occurrence of the name anywhere in the text, and the value
		// starts name.length() + 2 characters later. Example: if "time" is found at index 20,
		// first is 20 + 4 + 2 = 26, which is the position just after the opening quote.
		int index = xml.indexOf(name);
		String result = null;
		
		if( index >= 0) {
			int first = index + name.length() + 2;
			// The value ends at the next quote that is followed by a space, as toXml writes after
			// every value; if there is no such pair, the result is null.
			int last = xml.indexOf("\" ", first);
			if( last >= 0 ) {
				result = xml.substring(first,last);
			}
		}
		
		return result;
	}
	
	/**
	 * Collections.sort is stable, so points with equal times keep their relative order.
	 */
	public static void sortByTime(List list) {
		Collections.sort(list, new ControlPointTimeComparator());
	}
	
	/**
	 * Matches by id rather than by equals, so a point whose values changed is still found; returns
	 * -1 for a null list or when nothing matches.
	 */
	public static int indexOfPoint(List list, ControlPoint point) {
		if( list == null ) {
			return -1;
		}
		for( int i = 0; i < list.size(); ++i ) {
			ControlPoint p = (ControlPoint)list.get(i);
			if( p.id.equals(point.id)) {
				return i;
			}
		}
			
		return -1;
	}
	
	public final double getTime() {
		return this.time;
	}

	
	public final void setTime(double time) {
		this.time = time;
	}

	/**
	 * Multiplies the current scale, then raises it to minScale if it falls below. Example: a scale
	 * of 0.5 times 0.1 gives 0.05, which is raised to a minScale of 0.1.
	 */
	public final void applyScale(double scale, double minScale) {
		
		this.scale *= scale;
		
		if(this.scale < minScale) this.scale = minScale;
		
	}
	
	public final void setPosition(float x, float y) {
		if( this.position == null ) {
			this.position = new PointF(x,y);
		}else {
			this.position.x = x;
			this.position.y = y;
		}
	}
	
	/**
	 * Copies the values into the existing position object, which must be non-null; a null other
	 * leaves this point unchanged.
	 */
	public final void copyFrom(ControlPoint other) {
		if( other != null ) {
			this.id = other.id;
			this.time = other.time;
			this.position.x = other.position.x;
			this.position.y = other.position.y;
			this.scale = other.scale;
			this.angle = other.angle;
			this.timeModifiable = other.timeModifiable;
			this.forceTimeSliding = other.forceTimeSliding;
			this.state = other.state;
		}
	}

	public final void setState( ControlPointState state) {
		this.state = state;
	}
	
	public final void offsetTime(double delta) {
		this.time += delta;
	}

	/**
	 * With no position yet, the offset itself becomes the position, as if it were added to the
	 * origin.
	 */
	public final void offsetPosition(float x, float y) {
		if( this.position == null ) {
			this.position = new PointF(x,y);
		}else {
			this.position.x += x;
			this.position.y += y;
		}
	}

	public final boolean isTimeModifiable() {
		return timeModifiable;
	}

	public final void offsetAngle(double delta) {
		this.angle += delta;
	}

	public final boolean isForceTimeSliding() {
		return forceTimeSliding;
	}

	public final ControlPoint copy() {
		return new ControlPoint(this);
	}

	/**
	 * A null position is written as 0 and 0. Doubles use Java's default string form, such as 1.5,
	 * and every value is followed by a quote and a space so that parse can find where it ends.
	 */
	public final String toXml() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<ControlPoint ");
			sb.append("id=\"").append(id).append("\" ");
			sb.append("time=\"").append(time).append("\" ");
			sb.append("timeModifiable=\"").append(timeModifiable).append("\" ");
			sb.append("forceTimeSliding=\"").append(forceTimeSliding).append("\" ");
			sb.append("scale=\"").append(scale).append("\" ");
			sb.append("angle=\"").append(angle).append("\" ");
			sb.append("positionX=\"").append(position != null ? position.x: 0).append("\" ");
			sb.append("positionY=\"").append(position != null ? position.y: 0).append("\" ");
			// Writes the enum constant's name, or the text null when state is null.
			sb.append("STATE=\"").append(this.state).append("\" ");
		sb.append(">");
		sb.append("</").append("ControlPoint").append(">");
		return sb.toString();
	}

	/**
	 * Ignores id and state, so two points with different ids but the same values are equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ControlPoint other = (ControlPoint) obj;
		if (timeModifiable != other.timeModifiable)
			return false;
		if (forceTimeSliding != other.forceTimeSliding)
			return false;		
		if (Double.doubleToLongBits(angle) != Double
				.doubleToLongBits(other.angle))
			return false;
		if (position == null) {
			if (other.position != null)
				return false;
		} else if (!position.equals(other.position))
			return false;
		if (Double.doubleToLongBits(scale) != Double
				.doubleToLongBits(other.scale))
			return false;
		if (Double.doubleToLongBits(time) != Double
				.doubleToLongBits(other.time))
			return false;
		return true;
	}

	/**
	 * Hashes timeModifiable, angle, position, scale and time, a subset of the fields that equals
	 * compares, so equal points always hash alike.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		long temp;
		int result = 1;
		result = prime * result
				+ ((timeModifiable) ? 1231 : 1237);
		temp = Double.doubleToLongBits(angle);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((position == null) ? 0 : position.hashCode());
		temp = Double.doubleToLongBits(scale);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(time);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	
	
}
